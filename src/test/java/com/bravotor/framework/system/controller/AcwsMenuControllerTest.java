/*
 * Drives the menu controller with JSON posts on one logged-in admin session, then checks the
 * replies and the rows left in the menu tables. Each test seeds rows by SQL or creates them
 * through the controller, and cleanUp empties the tables afterwards so the next test starts bare.
 * The grid helper wraps the list calls so their XML rows can be matched as text.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravotor.framework.AcwsWebTestBase;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Menus and the pages of a menu, as acwsadmin.
 */
public class AcwsMenuControllerTest extends AcwsWebTestBase {
	private static final String URI = "/framework/system/menu/";

	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh session that logIn
	 * fills before the test runs.
	 */
	private final MockHttpSession session = new MockHttpSession();

	@Before
	public void logIn() throws Exception {
		login(session, "acwsadmin", ADMIN_PASSWORD);
	}

	@After
	public void cleanUp() {
		// Empties every table these tests write to, so fixed seed ids such as 900 can be inserted
		// again by the next test.
		for (String table : new String[] { "WFO_ROLE_AUTH", "WFO_ROLE_MENU_RES", "WFO_MENU_RES", "WFO_RESOURCE_AUTH", "WFO_MENU", "WFO_RESOURCE" }) {
			jdbc.update("DELETE FROM " + table);
		}
	}

	private Map<String, Object> post(String action, String json) throws Exception {
		return postJson(session, URI + action, json);
	}

	/**
	 * Spring's queryForObject fails when no row or more than one row matches, so menu names must
	 * be unique within a test.
	 */
	private long menuId(String name) {
		return jdbc.queryForObject("SELECT MENU_ID FROM WFO_MENU WHERE MENU_NAME = ?", Long.class, name);
	}

	/** a list as grid XML, one "ro" column per field */
	private String grid(String action, String json, String idField, String colFields) throws Exception {
		// Adds gridSettings by replacing every closing brace, so json must be a flat object with
		// exactly one. For example, colFields MENU_NAME,SEQNO becomes colTypes ro,ro.
		return (String) post(action, json.replace("}", ",\"gridSettings\":{\"idField\":\"" + idField + "\",\"colFields\":\""
				+ colFields + "\",\"colTypes\":\"" + colFields.replaceAll("[^,]+", "ro") + "\"}}")).get("dataList");
	}

	@Test
	public void menusAreCreatedEditedListedSwitchedAndSorted() throws Exception {
		// OP_TYPE 11 is sent with no parent and 12 with PARENT_MENU_ID, which creates the top menu
		// and two children; OP_TYPE 2 edits an existing MENU_ID.
		assertEquals(Boolean.TRUE, post("saveMenu.ajax", "{\"OP_TYPE\":\"11\",\"MENU_NAME\":\"系统\",\"ICON1\":\"icon-a\"}").get("success"));
		long top = menuId("系统");
		post("saveMenu.ajax", "{\"OP_TYPE\":\"12\",\"PARENT_MENU_ID\":\"" + top + "\",\"MENU_NAME\":\"用户\"}");
		post("saveMenu.ajax", "{\"OP_TYPE\":\"12\",\"PARENT_MENU_ID\":\"" + top + "\",\"MENU_NAME\":\"角色\"}");
		long users = menuId("用户"), roles = menuId("角色");
		assertEquals(Boolean.TRUE, post("saveMenu.ajax", "{\"OP_TYPE\":\"2\",\"MENU_ID\":\"" + roles + "\",\"MENU_NAME\":\"角色管理\",\"MEMO\":\"m\"}").get("success"));

		Map<?, ?> menu = (Map<?, ?>) post("getMenuById.ajax", "{\"menuId\":\"" + roles + "\"}").get("menu");
		assertEquals("角色管理", menu.get("MENU_NAME"));
		// The parent id comes back as a string, and a menu saved without a status reads STATUS 1;
		// an unknown id such as 0 answers success false.
		assertEquals(String.valueOf(top), menu.get("PARENT_MENU_ID"));
		assertEquals("1", menu.get("STATUS"));
		assertEquals(Boolean.FALSE, post("getMenuById.ajax", "{\"menuId\":\"0\"}").get("success"));

		String children = grid("menuList.ajax", "{\"PARENT_MENU_ID\":\"" + top + "\"}", "MENU_ID", "MENU_NAME,SEQNO");
		// Only the children of top are listed, in the order they were created, and the parent
		// itself is absent.
		assertTrue(children, children.contains("<row id=\"" + users + "\" ><cell>用户</cell>")
				&& children.indexOf("用户") < children.indexOf("角色管理") && !children.contains("系统"));

		// Sending the ids in the order roles, users makes the list come back in that order.
		post("sortMenu.ajax", "{\"menuIds\":\"" + roles + "," + users + "\"}");
		children = grid("menuList.ajax", "{\"PARENT_MENU_ID\":\"" + top + "\"}", "MENU_ID", "MENU_NAME");
		assertTrue(children, children.indexOf("角色管理") < children.indexOf("用户"));

		assertEquals("停用菜单成功", post("chgMenuStatus.ajax", "{\"MENU_ID\":\"" + users + "\",\"STATUS\":\"2\"}").get("msg"));
		// Once set to STATUS 2, the menu drops out of a list filtered on STATUS 1.
		String enabled = grid("menuList.ajax", "{\"STATUS\":\"1\"}", "MENU_ID", "MENU_NAME");
		assertTrue(enabled, enabled.contains("角色管理") && !enabled.contains("用户"));
	}

	@Test
	public void menuWithChildrenIsNotDeletedAndDeletingOneRemovesItsLinks() throws Exception {
		// Seeds menu 900 with child 901, which holds page 950 through link 960 and grants it to
		// role 10001 through row 970.
		jdbc.update("INSERT INTO WFO_MENU (MENU_ID, PARENT_MENU_ID, MENU_NAME, STATUS, SEQNO) VALUES (900, 0, '系统', 1, 1), (901, 900, '报表', 1, 1)");
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME) VALUES (950, '报表页')");
		jdbc.update("INSERT INTO WFO_MENU_RES (ID, MENU_ID, RES_ID, IS_ENTER, SEQNO) VALUES (960, 901, 950, 1, 1)");
		jdbc.update("INSERT INTO WFO_ROLE_MENU_RES (ID, ROLE_ID, MENU_ID, RES_ID) VALUES (970, 10001, 901, 950)");

		// Menu 900 still has child 901, so deletion is refused with this message.
		Map<String, Object> refused = post("deleteMenu.ajax", "{\"MENU_ID\":\"900\"}");
		assertEquals(Boolean.FALSE, refused.get("success"));
		assertEquals("删除失败。当前菜单下，存在未删除的子菜单", refused.get("msg"));

		assertEquals(Boolean.TRUE, post("deleteMenu.ajax", "{\"MENU_ID\":\"901\"}").get("success"));
		assertEquals(Boolean.TRUE, post("deleteMenu.ajax", "{\"MENU_ID\":\"900\"}").get("success"));
		// Deleting 901 removed its page link and its role grant but kept the page itself; deleting
		// 900 a second time fails once it is gone.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM WFO_MENU_RES", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM WFO_ROLE_MENU_RES", Integer.class));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM WFO_RESOURCE", Integer.class));
		assertEquals(Boolean.FALSE, post("deleteMenu.ajax", "{\"MENU_ID\":\"900\"}").get("success"));
	}

	@Test
	public void pagesOfAMenuAreAddedListedSortedSetAsEntryAndRemoved() throws Exception {
		jdbc.update("INSERT INTO WFO_MENU (MENU_ID, PARENT_MENU_ID, MENU_NAME, STATUS, SEQNO) VALUES (901, 0, '报表', 1, 1)");
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME) VALUES (950, '日报'), (951, '月报')");
		jdbc.update("INSERT INTO WFO_RESOURCE_AUTH (AUTH_ID, RES_ID, AUTH_NAME, TYPE, STATUS) VALUES (990, 950, '导出', 1, 1)");
		jdbc.update("INSERT INTO WFO_ROLE_AUTH (ID, ROLE_ID, AUTH_ID) VALUES (980, 10001, 990)");
		jdbc.update("INSERT INTO WFO_ROLE_MENU_RES (ID, ROLE_ID, MENU_ID, RES_ID) VALUES (970, 10001, 901, 950)");

		// Both pages are linked in one call; linking 950 to the same menu again is refused.
		assertEquals(Boolean.TRUE, post("saveMenuResource.ajax", "{\"MENU_ID\":\"901\",\"RESIDS\":\"950,951\"}").get("success"));
		assertEquals(Boolean.FALSE, post("saveMenuResource.ajax", "{\"MENU_ID\":\"901\",\"RESIDS\":\"950\"}").get("success"));
		long daily = jdbc.queryForObject("SELECT ID FROM WFO_MENU_RES WHERE RES_ID = 950", Long.class);
		long monthly = jdbc.queryForObject("SELECT ID FROM WFO_MENU_RES WHERE RES_ID = 951", Long.class);

		String list = grid("menuResourceList.ajax", "{\"MENU_ID\":\"901\"}", "ID", "RES_NAME,MENU_NAME,IS_ENTER");
		// Newly linked pages are listed in link order with IS_ENTER 0.
		assertTrue(list, list.contains("<row id=\"" + daily + "\" ><cell>日报</cell><cell>报表</cell><cell>0</cell></row>")
				&& list.indexOf("日报") < list.indexOf("月报"));

		// enterValue true sets IS_ENTER to 1 on the link row.
		assertEquals(Boolean.TRUE, post("updateMenuResEnter.ajax", "{\"menuResId\":\"" + daily + "\",\"enterValue\":true}").get("success"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT IS_ENTER FROM WFO_MENU_RES WHERE ID = " + daily, Integer.class));
		post("sortMenuRes.ajax", "{\"ids\":\"" + monthly + "," + daily + "\"}");
		list = grid("menuResourceList.ajax", "{\"MENU_ID\":\"901\"}", "ID", "RES_NAME");
		assertTrue(list, list.indexOf("月报") < list.indexOf("日报"));

		// removing the page from the menu takes the role grants of its permissions and the entry page with it
		assertEquals(Boolean.TRUE, post("deleteMenuRes.ajax", "{\"id\":\"" + daily + "\"}").get("success"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM WFO_ROLE_AUTH", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM WFO_ROLE_MENU_RES", Integer.class));
		list = grid("menuResourceList.ajax", "{\"MENU_ID\":\"901\"}", "ID", "RES_NAME");
		assertTrue(list, list.contains("月报") && !list.contains("日报"));
	}
}
