/*
 * Drives the resource controller with JSON posts as the admin, covering pages, their place in
 * menus and their permissions. Rows are seeded by SQL with fixed ids or created through the
 * controller; the tests then check the replies and the XML grid text, and cleanUp empties the
 * tables after each test. resources lists page names for one menu id or for the pseudo ids all_0
 * and no_0, and grid builds the settings object that the list calls need.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravotor.framework.AcwsWebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Pages (resources) and their permissions, as acwsadmin.
 */
public class AcwsResourceControllerTest extends AcwsWebTestBase {
	private static final String URI = "/framework/system/res/";

	private final MockHttpSession session = new MockHttpSession();

	@Before
	public void logIn() throws Exception {
		login(session, "acwsadmin", ADMIN_PASSWORD);
	}

	@After
	public void cleanUp() {
		// Empties the tables these tests write to, so the fixed seed ids can be inserted again by
		// the next test.
		for (String table : new String[] { "WFO_ROLE_AUTH", "WFO_MENU_RES", "WFO_RESOURCE_AUTH", "WFO_MENU", "WFO_RESOURCE" }) {
			jdbc.update("DELETE FROM " + table);
		}
	}

	private Map<String, Object> post(String action, String json) throws Exception {
		return postJson(session, URI + action, json);
	}

	private static String grid(String idField, String colFields) {
		// Builds a single settings object with one read-only column type per field. For example,
		// RES_NAME,PATH gives colTypes ro,ro.
		return "{\"idField\":\"" + idField + "\",\"colFields\":\"" + colFields + "\",\"colTypes\":\"" + colFields.replaceAll("[^,]+", "ro") + "\"}";
	}

	private String resources(String menuId) throws Exception {
		return (String) post("resourceList.ajax", "{\"MENU_ID\":\"" + menuId + "\",\"gridSettings\":" + grid("RES_ID", "RES_NAME") + "}").get("dataList");
	}

	/** menus 900 > 901 > 902 and 903; page 950 in 902, 951 in 903, 952 in no menu */
	private void menusWithPages() {
		// Menu 903 sits at the top level, so listing by 900 reaches 902 two levels down but never
		// 903.
		jdbc.update("INSERT INTO WFO_MENU (MENU_ID, PARENT_MENU_ID, MENU_NAME, STATUS, SEQNO) VALUES (900, 0, '系统', 1, 1), (901, 900, '报表', 1, 1), (902, 901, '日常', 1, 1), (903, 0, '其他', 1, 2)");
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME, PATH) VALUES (950, '日报', '/d.html'), (951, '杂项', '/m.html'), (952, '孤页', '/o.html')");
		jdbc.update("INSERT INTO WFO_MENU_RES (ID, MENU_ID, RES_ID, IS_ENTER, SEQNO) VALUES (960, 902, 950, 1, 1), (961, 903, 951, 1, 1)");
	}

	@Test
	public void pageIsCreatedEditedAndReadButNotUnderATakenName() throws Exception {
		assertEquals(Boolean.TRUE, post("saveResource.ajax", "{\"OP_TYPE\":\"add\",\"RES_NAME\":\"日报\",\"TYPE\":\"1\",\"PATH\":\"/d.html\",\"MEMO_SETTINGS\":\"说明\"}").get("success"));
		post("saveResource.ajax", "{\"OP_TYPE\":\"add\",\"RES_NAME\":\"月报\",\"TYPE\":\"1\",\"PATH\":\"/m.html\"}");
		long daily = jdbc.queryForObject("SELECT RES_ID FROM WFO_RESOURCE WHERE RES_NAME = '日报'", Long.class);
		long monthly = jdbc.queryForObject("SELECT RES_ID FROM WFO_RESOURCE WHERE RES_NAME = '月报'", Long.class);

		// A page name already in use is refused, both on add and when another page is renamed to
		// it; saving a page again under its own name passes.
		Map<String, Object> taken = post("saveResource.ajax", "{\"OP_TYPE\":\"add\",\"RES_NAME\":\"日报\",\"PATH\":\"/x.html\"}");
		assertEquals(Boolean.FALSE, taken.get("success"));
		assertEquals("保存失败，已存在相同的资源名称", taken.get("msg"));
		assertEquals(Boolean.FALSE, post("saveResource.ajax", "{\"OP_TYPE\":\"edit\",\"RES_ID\":\"" + monthly + "\",\"RES_NAME\":\"日报\"}").get("success"));
		assertEquals(Boolean.TRUE, post("saveResource.ajax", "{\"OP_TYPE\":\"edit\",\"RES_ID\":\"" + daily + "\",\"RES_NAME\":\"日报\",\"MEMO\":\"m\"}").get("success"));

		Map<?, ?> res = (Map<?, ?>) post("getResourceById.ajax", "{\"resId\":\"" + daily + "\"}").get("resource");
		// PATH and MEMO_SETTINGS survive an edit that did not send them, and IS_DEV reads 2 even
		// though no save set it.
		assertEquals("/d.html", res.get("PATH"));
		assertEquals("m", res.get("MEMO"));
		assertEquals("说明", res.get("MEMO_SETTINGS"));
		assertEquals("2", res.get("IS_DEV"));
		// RES_NAME matches a fragment, so a one-character filter finds only the page whose name
		// contains that character.
		String byName = (String) post("resourceList.ajax", "{\"MENU_ID\":\"all_0\",\"RES_NAME\":\"月\",\"gridSettings\":" + grid("RES_ID", "RES_NAME,PATH") + "}").get("dataList");
		assertTrue(byName, byName.contains("<row id=\"" + monthly + "\" ><cell>月报</cell><cell>/m.html</cell></row>") && !byName.contains("日报"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pagesAreListedByMenuWithItsSubMenusAndMenusShowAsCrumbs() throws Exception {
		menusWithPages();
		// all_0 lists every page, no_0 only the page in no menu, 900 its pages through sub-menus
		// as well, and 903 only its own page.
		String all = resources("all_0"), none = resources("no_0"), system = resources("900"), other = resources("903");
		assertTrue(all, all.contains("日报") && all.contains("杂项") && all.contains("孤页"));
		assertTrue(none, none.contains("孤页") && !none.contains("日报") && !none.contains("杂项"));
		assertTrue(system, system.contains("日报") && !system.contains("杂项") && !system.contains("孤页"));
		assertTrue(other, other.contains("杂项") && !other.contains("日报"));

		List<Map<String, Object>> tree = (List<Map<String, Object>>) post("menuTreeDataList.ajax", "{}").get("dataList");
		// The list has six nodes, with the pseudo nodes all_0 and no_0 first; menu nodes carry
		// PARENT_MENU_ID, id and MENU_NAME, as node 902 shows.
		assertEquals(6, tree.size());
		assertEquals("all_0", tree.get(0).get("id"));
		assertEquals("no_0", tree.get(1).get("id"));
		assertTrue(tree.toString(), tree.toString().contains("{PARENT_MENU_ID=901, id=902, MENU_NAME=日常}"));

		// The menus holding page 950 come back as a path from the top down, with its separator
		// escaped in the XML as &gt;.
		String crumbs = (String) post("viewMenuResourceList.ajax", "{\"resId\":\"950\",\"gridSettings\":" + grid("ID", "MENU_NAME") + "}").get("dataList");
		assertTrue(crumbs, crumbs.contains("<cell>系统&gt;报表&gt;日常</cell>"));
	}

	@Test
	public void pageInAMenuIsNotDeletedAndDeletingOneRemovesItsPermissionsAndGrants() throws Exception {
		menusWithPages();
		// Page 952 and page 950 each get a permission, 990 and 991, and both are granted to role
		// 10001.
		jdbc.update("INSERT INTO WFO_RESOURCE_AUTH (AUTH_ID, RES_ID, AUTH_NAME, TYPE, STATUS) VALUES (990, 952, '导出', 1, 1), (991, 950, '导出', 1, 1)");
		jdbc.update("INSERT INTO WFO_ROLE_AUTH (ID, ROLE_ID, AUTH_ID) VALUES (980, 10001, 990), (981, 10001, 991)");

		// Page 950 is linked from menu 902, so both the check and the delete are refused; page 952
		// is in no menu.
		assertEquals(Boolean.FALSE, post("checkForDeleteResource.ajax", "{\"RES_ID\":\"950\"}").get("success"));
		assertEquals(Boolean.TRUE, post("checkForDeleteResource.ajax", "{\"RES_ID\":\"952\"}").get("success"));
		Map<String, Object> refused = post("deleteResource.ajax", "{\"resId\":\"950\"}");
		assertEquals("删除失败，已关联菜单的资源不能删除", refused.get("msg"));

		assertEquals(Boolean.TRUE, post("deleteResource.ajax", "{\"resId\":\"952\"}").get("success"));
		// Deleting 952 removed its permission 990 and grant 980, leaving only 991 in both tables.
		assertEquals("991", jdbc.queryForObject("SELECT GROUP_CONCAT(AUTH_ID) FROM WFO_RESOURCE_AUTH", String.class));
		assertEquals("991", jdbc.queryForObject("SELECT GROUP_CONCAT(AUTH_ID) FROM WFO_ROLE_AUTH", String.class));
		assertTrue(resources("all_0").contains("日报"));
	}

	@Test
	public void permissionsAreCreatedListedSortedAndDeleted() throws Exception {
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME) VALUES (950, '日报')");
		// Each save with this AUTH_ID text adds a new row, as the four saves below each create one
		// permission.
		String fresh = "{\"AUTH_ID\":\"(系统自动生成)\",\"RES_ID\":\"950\",";
		assertEquals(Boolean.TRUE, post("saveResourceAuth.ajax", fresh + "\"AUTH_NAME\":\"新增\",\"TYPE\":\"1\"}").get("success"));
		post("saveResourceAuth.ajax", fresh + "\"AUTH_NAME\":\"删除\",\"TYPE\":\"1\"}");
		// TYPE 1 saves are operation permissions; TYPE 2 saves are data permissions with a group
		// type and number.
		post("saveResourceAuth.ajax", fresh + "\"AUTH_NAME\":\"本部门\",\"TYPE\":\"2\",\"GROUP_TYPE\":\"1\",\"GROUP_NUM\":\"1\"}");
		post("saveResourceAuth.ajax", fresh + "\"AUTH_NAME\":\"可导出\",\"TYPE\":\"2\",\"GROUP_TYPE\":\"2\",\"GROUP_NUM\":\"2\"}");
		long add = jdbc.queryForObject("SELECT AUTH_ID FROM WFO_RESOURCE_AUTH WHERE AUTH_NAME = '新增'", Long.class);
		long del = jdbc.queryForObject("SELECT AUTH_ID FROM WFO_RESOURCE_AUTH WHERE AUTH_NAME = '删除'", Long.class);

		// gridSettings shapes the operation list and gridDataSettings shapes the data list of the
		// same reply.
		String lists = "{\"RES_ID\":\"950\",\"gridSettings\":" + grid("AUTH_ID", "AUTH_NAME,STATUS_SHOW")
				+ ",\"gridDataSettings\":" + grid("AUTH_ID", "AUTH_NAME,GROUPS_SHOW") + "}";
		Map<String, Object> auths = post("resourceAuthList.ajax", lists);
		String opr = (String) auths.get("oprAuthList"), data = (String) auths.get("dataAuthList");
		assertTrue(opr, opr.contains("<row id=\"" + add + "\" ><cell>新增</cell><cell>启用</cell></row>") && opr.indexOf("新增") < opr.indexOf("删除") && !opr.contains("本部门"));
		// Data permissions show their group as a type label and a number: GROUP_TYPE 1 with number
		// 1 gives 单选-1, and GROUP_TYPE 2 with number 2 gives 复选-2.
		assertTrue(data, data.contains("<cell>本部门</cell><cell>单选-1</cell>") && data.contains("<cell>可导出</cell><cell>复选-2</cell>"));

		post("sortResourceAuth.ajax", "{\"resAuthIds\":\"" + del + "," + add + "\"}");
		opr = (String) post("resourceAuthList.ajax", lists).get("oprAuthList");
		assertTrue(opr, opr.indexOf("删除") < opr.indexOf("新增"));
		assertEquals(Boolean.TRUE, post("deleteResourceAuth.ajax", "{\"authId\":\"" + del + "\"}").get("success"));
		opr = (String) post("resourceAuthList.ajax", lists).get("oprAuthList");
		assertTrue(opr, opr.contains("新增") && !opr.contains("删除"));
	}

	@Test
	public void permissionUnderATakenNameOrAGroupOfTheOtherTypeIsRefused() throws Exception {
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME) VALUES (950, '日报'), (951, '月报')");
		// Seeds permission 990 on page 950 as a data permission in group 1 of group type 1.
		jdbc.update("INSERT INTO WFO_RESOURCE_AUTH (AUTH_ID, RES_ID, AUTH_NAME, TYPE, STATUS, GROUP_TYPE, GROUP_NUM) VALUES (990, 950, '本部门', 2, 1, 1, 1)");
		String fresh = "{\"AUTH_ID\":\"(系统自动生成)\",\"RES_ID\":\"950\",";
		// The name is already taken on this page, so it is refused even with a different TYPE.
		assertEquals("保存失败，已存在相同的权限名称", post("saveResourceAuth.ajax", fresh + "\"AUTH_NAME\":\"本部门\",\"TYPE\":\"1\"}").get("msg"));
		// Group number 1 already belongs to group type 1, so type 2 cannot reuse it; joining it
		// with type 1 is accepted on the next save.
		assertEquals("保存失败，已存在相同的分组编号", post("saveResourceAuth.ajax",
				fresh + "\"AUTH_NAME\":\"可导出\",\"TYPE\":\"2\",\"GROUP_TYPE\":\"2\",\"GROUP_NUM\":\"1\"}").get("msg"));
		assertEquals(Boolean.TRUE, post("saveResourceAuth.ajax", fresh + "\"AUTH_NAME\":\"全公司\",\"TYPE\":\"2\",\"GROUP_TYPE\":\"1\",\"GROUP_NUM\":\"1\"}").get("success"));
		// AUTH_ID 990 makes this an update of that row, which may keep its own name; an empty
		// AUTH_ID on page 951 adds a new row under the same name, so the name check applies per
		// page.
		assertEquals(Boolean.TRUE, post("saveResourceAuth.ajax", "{\"AUTH_ID\":\"990\",\"RES_ID\":\"950\",\"AUTH_NAME\":\"本部门\",\"STATUS\":\"2\"}").get("success"));
		assertEquals(Boolean.TRUE, post("saveResourceAuth.ajax", "{\"AUTH_ID\":\"\",\"RES_ID\":\"951\",\"AUTH_NAME\":\"本部门\",\"TYPE\":\"1\"}").get("success"));
		assertEquals(2, (int) jdbc.queryForObject("SELECT STATUS FROM WFO_RESOURCE_AUTH WHERE AUTH_ID = 990", Integer.class));
	}
}
