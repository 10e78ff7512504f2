/*
 * Drives the role controller with JSON posts as the admin, then logs in as a user of a role to see
 * what that role grants. menuWithPages seeds the menus, pages and permissions; grant goes through
 * the menu-page key 901_950, and count reads the link tables directly. cleanUp empties the link,
 * menu and page tables and removes the roles that are not of TYPE 1.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.util.ISecurity;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.system.dao.AcwsRoleAuthDao;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Roles, their users, permissions and entry pages, as acwsadmin; then a user of a role.
 */
public class AcwsRoleControllerTest extends AcwsWebTestBase {
	private static final String URI = "/framework/system/role/";

	private final MockHttpSession session = new MockHttpSession();

	@Before
	public void logIn() throws Exception {
		login(session, "acwsadmin", ADMIN_PASSWORD);
	}

	@After
	public void cleanUp() {
		for (String table : new String[] { "WFO_ROLE_USER", "WFO_ROLE_AUTH", "WFO_ROLE_MENU_RES", "WFO_MENU_RES", "WFO_RESOURCE_AUTH", "WFO_MENU", "WFO_RESOURCE" }) {
			jdbc.update("DELETE FROM " + table);
		}
		// Roles made through saveRole are listed under TYPE 2 below, so this line removes them
		// while roles of TYPE 1 remain for the next test.
		jdbc.update("DELETE FROM WFO_ROLE WHERE TYPE <> 1");
	}

	private Map<String, Object> post(String action, String json) throws Exception {
		return postJson(session, URI + action, json);
	}

	private long roleId(String name) {
		return jdbc.queryForObject("SELECT ROLE_ID FROM WFO_ROLE WHERE ROLE_NAME = ?", Long.class, name);
	}

	private int count(String sql) {
		// The argument is pasted after FROM, so it must be a table name with an optional WHERE
		// clause.
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + sql, Integer.class);
	}

	/** menu 900 > 901 with the entry page 950 and the page 951; 950 has the operation 990 and the single-choice data group 991, 992 */
	private void menuWithPages() {
		jdbc.update("INSERT INTO WFO_MENU (MENU_ID, PARENT_MENU_ID, MENU_NAME, STATUS, SEQNO) VALUES (900, 0, '系统', 1, 1), (901, 900, '报表', 1, 1)");
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME, PATH, MEMO_SETTINGS) VALUES (950, '日报', '/d.html', '说明'), (951, '月报', '/m.html', '')");
		jdbc.update("INSERT INTO WFO_MENU_RES (ID, MENU_ID, RES_ID, IS_ENTER, SEQNO) VALUES (960, 901, 950, 1, 1), (961, 901, 951, 0, 2)");
		jdbc.update("INSERT INTO WFO_RESOURCE_AUTH (AUTH_ID, RES_ID, AUTH_NAME, TYPE, STATUS, GROUP_TYPE, GROUP_NUM) VALUES "
				+ "(990, 950, '导出', 1, 1, NULL, NULL), (991, 950, '本部门', 2, 1, 1, 1), (992, 950, '全公司', 2, 1, 1, 1)");
	}

	private Map<String, Object> grant(long roleId, int authId, boolean checked) throws Exception {
		// menuResId joins the menu and page ids, 901 and 950 here; isChecked true grants authId to
		// the role, and false revokes it.
		return post("updateRoleAuth.ajax", "{\"roleId\":\"" + roleId + "\",\"authId\":\"" + authId + "\",\"isChecked\":" + checked + ",\"menuResId\":\"901_950\"}");
	}

	@Test
	public void rolesAreCreatedCopiedListedSortedAndDeleted() throws Exception {
		menuWithPages();
		assertEquals(Boolean.TRUE, post("saveRole.ajax", "{\"ROLE_NAME\":\"审计员\",\"MEMO\":\"a\"}").get("success"));
		// A second role with a name already in use is refused with this message.
		assertEquals("保存失败，已存在相同角色名", post("saveRole.ajax", "{\"ROLE_NAME\":\"审计员\"}").get("msg"));
		long auditor = roleId("审计员");
		grant(auditor, 990, true);
		post("settingEnterPage.ajax", "{\"roleId\":\"" + auditor + "\",\"menuId\":\"901\",\"menuResId\":\"901_950\"}");

		// copyRoleId copies the source role's permissions and entry pages, so 990 is now held by
		// two roles and the copy has the 901/950 entry.
		assertEquals(Boolean.TRUE, post("saveRole.ajax", "{\"ROLE_NAME\":\"审计员二\",\"copyRoleId\":\"" + auditor + "\"}").get("success"));
		long copy = roleId("审计员二");
		assertEquals(2, count("WFO_ROLE_AUTH WHERE AUTH_ID = 990"));
		assertEquals(1, count("WFO_ROLE_MENU_RES WHERE ROLE_ID = " + copy + " AND MENU_ID = 901 AND RES_ID = 950"));

		assertEquals(Boolean.TRUE, post("sortRole.ajax", "{\"roleIds\":\"" + copy + "," + auditor + "\"}").get("success"));
		String list = (String) post("roleList.ajax", "{\"TYPE\":\"2\",\"gridSettings\":{\"idField\":\"ROLE_ID\",\"colFields\":\"ROLE_NAME\",\"colTypes\":\"ro\"}}").get("dataList");
		// After sorting, the copy is listed directly before the original, checked as two adjacent
		// rows.
		assertTrue(list, list.contains("<row id=\"" + copy + "\" ><cell>审计员二</cell></row><row id=\"" + auditor + "\" ><cell>审计员</cell></row>"));

		post("saveRole.ajax", "{\"ROLE_NAME\":\"空角色\"}");
		// The empty role answers success false, while the copy, with user 1001 and grants, answers
		// true.
		assertEquals(Boolean.FALSE, post("checkBeforDeleteRole.ajax", "{\"roleId\":\"" + roleId("空角色") + "\"}").get("success"));
		post("batchAddRoleUser.ajax", "{\"roleId\":\"" + copy + "\",\"userIds\":\"1001\"}");
		assertEquals(Boolean.TRUE, post("checkBeforDeleteRole.ajax", "{\"roleId\":\"" + copy + "\"}").get("success"));
		assertEquals(Boolean.TRUE, post("deleteRole.ajax", "{\"roleId\":\"" + copy + "\"}").get("success"));
		// Deleting the copy removes its role row, users, grants and entry pages, so the four
		// counts sum to zero; the original keeps its grant.
		assertEquals(0, count("WFO_ROLE WHERE ROLE_ID = " + copy) + count("WFO_ROLE_USER")
				+ count("WFO_ROLE_AUTH WHERE ROLE_ID = " + copy) + count("WFO_ROLE_MENU_RES WHERE ROLE_ID = " + copy));
		assertEquals(1, count("WFO_ROLE_AUTH WHERE ROLE_ID = " + auditor));
	}

	@Test
	public void cleanUpRemovesRowsLeftWithoutTheirRoleMenuOrPage() throws Exception {
		menuWithPages();
		// 777 names no role, permission, menu or page, so each row pointing at it has no target;
		// row 986 points at menu 900, which has no link to page 950.
		jdbc.update("INSERT INTO WFO_ROLE_AUTH (ID, ROLE_ID, AUTH_ID) VALUES (980, 10001, 990), (981, 777, 990), (982, 10001, 777)");
		jdbc.update("INSERT INTO WFO_ROLE_USER (ID, ROLE_ID, USER_ID) VALUES (983, 10001, 1001), (984, 777, 1001)");
		jdbc.update("INSERT INTO WFO_ROLE_MENU_RES (ID, ROLE_ID, MENU_ID, RES_ID) VALUES (985, 10001, 901, 950), (986, 10001, 900, 950)");
		jdbc.update("INSERT INTO WFO_MENU_RES (ID, MENU_ID, RES_ID, IS_ENTER) VALUES (987, 777, 950, 1), (988, 901, 777, 1)");
		jdbc.update("INSERT INTO WFO_RESOURCE_AUTH (AUTH_ID, RES_ID, AUTH_NAME, TYPE) VALUES (989, 777, '导出', 1)");

		assertEquals(Boolean.TRUE, post("cleanUp.ajax", "{}").get("success"));
		// The rows kept, in table order, are grant 980, user 983, entry 985, links 960 and 961,
		// and permissions 990 to 992; rows 981, 982, 984, 986, 987, 988 and 989 are gone.
		assertEquals("980,983,985,960,961,990,991,992", jdbc.queryForObject("SELECT CONCAT_WS(',', "
				+ "(SELECT GROUP_CONCAT(ID ORDER BY ID) FROM WFO_ROLE_AUTH), (SELECT GROUP_CONCAT(ID ORDER BY ID) FROM WFO_ROLE_USER), (SELECT GROUP_CONCAT(ID ORDER BY ID) FROM WFO_ROLE_MENU_RES),"
				+ "(SELECT GROUP_CONCAT(ID ORDER BY ID) FROM WFO_MENU_RES), (SELECT GROUP_CONCAT(AUTH_ID ORDER BY AUTH_ID) FROM WFO_RESOURCE_AUTH))", String.class));
	}

	@Test
	public void usersOfARoleAreAddedListedByNameAndRemoved() throws Exception {
		// Shared opening of the paged list request, left unclosed so each call appends its own row
		// range and filters.
		String page = "{\"ROLE_ID\":\"10001\",\"PAGED_GRID\":{\"idField\":\"USER_ID\",\"colFields\":\"LOGIN_NAME,USER_NAME\",\"colTypes\":\"ro,ro\"},\"NEED_COUNT\":\"1\",";
		assertEquals(Boolean.TRUE, post("batchAddRoleUser.ajax", "{\"roleId\":\"10001\",\"userIds\":\"1001,1002,1003\"}").get("success"));
		// Adding user 1001 again succeeds without creating a second row, so the count stays at 3.
		assertEquals(Boolean.TRUE, post("batchAddRoleUser.ajax", "{\"roleId\":\"10001\",\"userIds\":\"1001\"}").get("success"));
		assertEquals(3, count("WFO_ROLE_USER"));

		// Rows 3 to 4 of three users return only the third, while TOTAL still counts all three.
		Map<String, Object> second = post("roleUserList.ajax", page + "\"STARTROWNUM\":\"3\",\"ENDROWNUM\":\"4\"}");
		assertEquals(3, second.get("TOTAL"));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><rows><row id=\"1003\" ><cell>wangwu</cell><cell>王五</cell></row></rows>", second.get("ROWS"));
		Map<String, Object> byLogin = post("roleUserList.ajax", page + "\"STARTROWNUM\":\"1\",\"ENDROWNUM\":\"10\",\"LOGIN_NAME\":\"lisi\"}");
		assertEquals(1, byLogin.get("TOTAL"));
		assertTrue(((String) byLogin.get("ROWS")).contains("<cell>lisi</cell><cell>李四</cell>"));
		// USER_NAME matches a fragment of the name; a name that nobody has gives TOTAL 0 and an
		// XML reply with no rows.
		Map<String, Object> byName = post("roleUserList.ajax", page + "\"STARTROWNUM\":\"1\",\"ENDROWNUM\":\"10\",\"USER_NAME\":\"张\"}");
		assertTrue(((String) byName.get("ROWS")).contains("zhangsan") && !((String) byName.get("ROWS")).contains("lisi"));
		Map<String, Object> nobody = post("roleUserList.ajax", page + "\"STARTROWNUM\":\"1\",\"ENDROWNUM\":\"10\",\"USER_NAME\":\"赵\"}");
		assertEquals(0, nobody.get("TOTAL"));
		assertFalse((String) nobody.get("ROWS"), ((String) nobody.get("ROWS")).contains("<row "));

		assertEquals(Boolean.TRUE, post("batchDeleteRoleUser.ajax", "{\"roleId\":\"10001\",\"userIds\":\"1002,1003\"}").get("success"));
		assertEquals(1001L, (long) jdbc.queryForObject("SELECT USER_ID FROM WFO_ROLE_USER", Long.class));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void permissionsAndEntryPagesAreGrantedToARoleAndSeenForItsUsers() throws Exception {
		menuWithPages();
		jdbc.update("INSERT INTO WFO_ROLE_USER (ID, ROLE_ID, USER_ID) VALUES (983, 10001, 1001)");
		assertEquals(Boolean.TRUE, grant(10001, 990, true).get("success"));
		grant(10001, 991, true);
		// Permissions 991 and 992 share single-choice group 1, so granting 992 after 991 leaves
		// only 992 among the data permissions.
		grant(10001, 992, true);
		assertEquals(Boolean.TRUE, post("settingEnterPage.ajax", "{\"roleId\":\"10001\",\"menuId\":\"901\",\"menuResId\":\"901_950\"}").get("success"));

		String role = "{\"roleId\":\"10001\",\"menuResId\":\"901_950\"}";
		Map<String, Object> auths = post("initRoleMenuAuths.ajax", role);
		assertEquals("990", auths.get("initOprAuths"));
		assertEquals("992", auths.get("initDataAuths"));
		// authMemo carries the page's MEMO_SETTINGS text.
		assertEquals("说明", auths.get("authMemo"));
		// User 1001 holds only role 10001, so its permissions equal the role's; user 1002 holds
		// none and gets an empty string.
		assertEquals(auths, post("initUserMenuAuths.ajax", "{\"userId\":\"1001\",\"menuResId\":\"901_950\"}"));
		assertEquals("", post("initUserMenuAuths.ajax", "{\"userId\":\"1002\",\"menuResId\":\"901_950\"}").get("initOprAuths"));
		grant(10001, 990, false);
		assertEquals("", post("initRoleMenuAuths.ajax", role).get("initOprAuths"));

		List<Map<String, Object>> tree = (List<Map<String, Object>>) post("initRoleMenuTree.ajax", "{\"ROLE_ID\":\"10001\"}").get("menuTree");
		// The third node is page 950 under menu 901, checked for the role, and the fourth node
		// carries nocheck.
		assertEquals(4, tree.size());
		assertEquals("[901_950, 901, 日报, true]", List.of(tree.get(2).get("id"), tree.get(2).get("pid"), tree.get(2).get("name"), tree.get(2).get("checked")).toString());
		assertEquals(Boolean.TRUE, tree.get(3).get("nocheck"));
		tree = (List<Map<String, Object>>) post("initUserAuthMenuTree.ajax", "{\"USER_ID\":\"1001\"}").get("menuTree");
		assertEquals(Boolean.TRUE, tree.get(2).get("checked"));
		assertTrue(((List<?>) post("initUserAuthMenuTree.ajax", "{\"USER_ID\":\"1002\"}").get("menuTree")).isEmpty());

		// An empty menuResId clears the role's entry page for menu 901, which leaves no rows.
		post("settingEnterPage.ajax", "{\"roleId\":\"10001\",\"menuId\":\"901\",\"menuResId\":\"\"}");
		assertEquals(0, count("WFO_ROLE_MENU_RES"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void userOfARoleSeesItsMenuAndPermissionAndASuperUserEndsTheBootstrapLogin() throws Exception {
		menuWithPages();
		post("saveRole.ajax", "{\"ROLE_NAME\":\"审计员\"}");
		long auditor = roleId("审计员");
		post("batchAddRoleUser.ajax", "{\"roleId\":\"" + auditor + "\",\"userIds\":\"1001\"}");
		post("settingEnterPage.ajax", "{\"roleId\":\"" + auditor + "\",\"menuId\":\"901\",\"menuResId\":\"901_950\"}");
		grant(auditor, 990, true);

		MockHttpSession user = new MockHttpSession();
		login(user, "zhangsan", "zhangsan123");
		// Logged in as the user added to the role, the main page gets top menu 系统, whose child 报表
		// points at entry page 950.
		List<Map<String, Object>> menus = (List<Map<String, Object>>) postJson(user, "/acws/default/maininit.ajax", "{}").get("menus");
		assertEquals("系统", menus.get(0).get("NAME"));
		Map<String, Object> child = ((List<Map<String, Object>>) menus.get(0).get("child")).get(0);
		assertEquals("[报表, 950]", List.of(child.get("NAME"), child.get("RID")).toString());

		// a page's own code asks during the user's request
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(user);
		ISecurity security = (ISecurity) context.getBean("acwsSecurity");
		// Security.hasAuth is then answered for the user of this request; destroy runs in finally,
		// so it happens even when an assertion fails.
		security.init(request, new MockHttpServletResponse());
		try {
			assertTrue(Security.hasAuth(990L));
			assertFalse(Security.hasAuth(991L));
			AcwsRoleAuthDao roleAuthDao = context.getBean("acwsRoleAuthDao", AcwsRoleAuthDao.class);
			// The dao's hasAuth returns the matching permission ids among the given roles: [990]
			// for the granted one and an empty list for 991.
			assertEquals("[990]", roleAuthDao.hasAuth(List.of(String.valueOf(auditor)), 990L).toString());
			assertTrue(roleAuthDao.hasAuth(List.of(String.valueOf(auditor)), 991L).isEmpty());
		} finally {
			security.destroy();
		}

		// Once user 1003 joins role 10000, logging in as acwsadmin is refused with this message,
		// while wangwu, shown as user 1003 in the list test, can still log in.
		post("batchAddRoleUser.ajax", "{\"roleId\":\"10000\",\"userIds\":\"1003\"}");
		Map<String, Object> refused = login(new MockHttpSession(), "acwsadmin", ADMIN_PASSWORD);
		assertEquals(Boolean.FALSE, refused.get("success"));
		assertTrue((String) refused.get("msg"), ((String) refused.get("msg")).startsWith("超级管理员【acwsadmin】是初始管理员"));
		assertEquals("wangwu", login(new MockHttpSession(), "wangwu", "wangwu123").get("LOGIN_NAME"));
	}
}
