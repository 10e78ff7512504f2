/*
 * Drives the system controller through MockMvc, giving each scenario its own MockHttpSession:
 * captcha, login, main page menus, my info, password change, user search, opening a page by
 * resource id and logout. The session carries state between requests. yzm.do stores the expected
 * code under randCode, a successful login stores the user under KEY_SESSION_CURRENTUSER, and later
 * requests on that session run as that user. Menu tests insert menu, resource and role rows, and
 * the @After method empties those five tables after every test so the grants do not reach the next
 * test.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.bravotor.framework.AcwsWebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Log in, the main pages, my info, password, user search, opening a page, log out.
 */
public class AcwsSystemControllerTest extends AcwsWebTestBase {

	@After
	public void cleanUp() {
		// Link tables are emptied before the menus and resources they point to, so the deletes
		// succeed even where foreign keys join these tables.
		for (String table : new String[] { "WFO_ROLE_USER", "WFO_ROLE_MENU_RES", "WFO_MENU_RES", "WFO_MENU", "WFO_RESOURCE" }) {
			jdbc.update("DELETE FROM " + table);
		}
	}

	@Test
	public void captchaIsAJpegOfFourDigits() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The session is passed in so the code generated for the image is stored in the same
		// session the test then reads.
		MockHttpServletResponse res = mvc.perform(get("/acws/default/yzm.do").session(session)).andReturn().getResponse();
		byte[] jpeg = res.getContentAsByteArray();
		// The first two bytes, 0xFF then 0xD8, are the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The stored code must be exactly four digits, for example "0472".
		assertTrue(((String) session.getAttribute("randCode")).matches("\\d{4}"));
	}

	@Test
	public void adminAndStandInUserLogIn() throws Exception {
		// The map returned by login carries the user's row, and the admin is expected as USER_ID
		// 1.
		Map<String, Object> admin = login(new MockHttpSession(), "acwsadmin", ADMIN_PASSWORD);
		assertEquals("acwsadmin", admin.get("LOGIN_NAME"));
		assertEquals(1, admin.get("USER_ID"));

		MockHttpSession session = new MockHttpSession();
		Map<String, Object> user = login(session, "zhangsan", "zhangsan123");
		assertEquals(1001, user.get("USER_ID"));
		assertEquals("张三", user.get("USER_NAME"));
		// getMyinfo gets no user id in its body, so it can only find user 1001 through the session
		// that login filled.
		Map<String, Object> info = postJson(session, "/acws/myinfo/getMyinfo", "{}");
		assertEquals("zhangsan", info.get("USER_LOGINNAME"));
		assertEquals(1001, info.get("USER_ID"));
	}

	@Test
	public void badLoginsAreRefused() throws Exception {
		assertEquals(Boolean.FALSE, login(new MockHttpSession(), "acwsadmin", "wrong").get("success"));
		assertEquals(Boolean.FALSE, login(new MockHttpSession(), "zhangsan", "wrong").get("success"));
		// An empty user name is refused even when the password belongs to a real user.
		assertEquals(Boolean.FALSE, login(new MockHttpSession(), "", "zhangsan123").get("success"));

		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/acws/default/yzm.do").session(session));
		// Picks a code that cannot match: if the stored code is "0000", "1111" is sent, otherwise
		// "0000".
		String wrongCode = "0000".equals(session.getAttribute("randCode")) ? "1111" : "0000";
		// The credentials are correct, so the captcha alone is what makes this login fail.
		Map<String, Object> reply = postJson(session, "/acws/default/login.ajax",
				"{\"userName\":\"zhangsan\",\"password\":\"zhangsan123\",\"checkcode\":\"" + wrongCode + "\"}");
		assertEquals(Boolean.FALSE, reply.get("success"));
		// A failed login must not leave a user in the session.
		assertNull(session.getAttribute("KEY_SESSION_CURRENTUSER"));
	}

	@Test
	public void aCaptchaServesOneLoginAttemptAndLoggingInRenewsTheSessionId() throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(get("/acws/default/yzm.do").session(session));
		// The id is recorded before logging in so the last assertion can show that a successful
		// login replaces it.
		String preLoginId = session.getId();
		// The %s is filled with the password for each attempt, and both attempts send the code
		// that is stored at this point.
		String json = "{\"userName\":\"zhangsan\",\"password\":\"%s\",\"checkcode\":\"" + session.getAttribute("randCode") + "\"}";
		assertEquals(Boolean.FALSE, postJson(session, "/acws/default/login.ajax", String.format(json, "wrong")).get("success"));
		// The right password with the same code now fails, which shows the first attempt spent the
		// code even though it failed.
		assertEquals(Boolean.FALSE, postJson(session, "/acws/default/login.ajax", String.format(json, "zhangsan123")).get("success"));
		assertNull(session.getAttribute("KEY_SESSION_CURRENTUSER"));
		assertEquals("zhangsan", login(session, "zhangsan", "zhangsan123").get("LOGIN_NAME"));
		// A successful login on this session must leave it with a new id.
		assertNotEquals(preLoginId, session.getId());
	}

	/** a top menu 900 with a child 901 whose page 950 is granted to role 10001, which zhangsan holds */
	private void grantMenuToZhangsan() {
		// Menus whose parent is 0 are top menus. Menu 902 has no granted page, so the main page
		// must leave it out.
		jdbc.update("INSERT INTO WFO_MENU (MENU_ID, PARENT_MENU_ID, MENU_NAME, STATUS, SEQNO) VALUES (900, 0, '系统', 1, 1), (901, 900, '报表', 1, 1), (902, 0, '其他', 1, 2)");
		jdbc.update("INSERT INTO WFO_RESOURCE (RES_ID, RES_NAME, TYPE, PATH) VALUES (950, '报表页', 1, '/pages/report.html')");
		jdbc.update("INSERT INTO WFO_MENU_RES (ID, MENU_ID, RES_ID, IS_ENTER, SEQNO) VALUES (960, 901, 950, 1, 1)");
		jdbc.update("INSERT INTO WFO_ROLE_MENU_RES (ID, ROLE_ID, MENU_ID, RES_ID) VALUES (970, 10001, 901, 950)");
		// Role 10001 goes to user 1001 (zhangsan), which connects the user to page 950 through the
		// grant above.
		jdbc.update("INSERT INTO WFO_ROLE_USER (ID, ROLE_ID, USER_ID) VALUES (980, 10001, 1001)");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void mainPageShowsTheMenusOfTheUsersRoles() throws Exception {
		grantMenuToZhangsan();
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		Map<String, Object> main = postJson(session, "/acws/default/maininit.ajax", "{}");
		assertEquals("张三", main.get("userName"));
		assertEquals(1001, main.get("userId"));
		List<Map<String, Object>> menus = (List<Map<String, Object>>) main.get("menus");
		// Only menu 900 is listed, because 902 gives the user no page.
		assertEquals(1, menus.size());
		assertEquals("系统", menus.get(0).get("NAME"));
		Map<String, Object> child = ((List<Map<String, Object>>) menus.get(0).get("child")).get(0);
		assertEquals("报表", child.get("NAME"));
		// String.valueOf lets the check pass whether RID comes back as a number or as text.
		assertEquals("950", String.valueOf(child.get("RID")));

		// A session that has not logged in gets the guest name and no menus.
		Map<String, Object> guest = postJson(new MockHttpSession(), "/acws/default/maininit.ajax", "{}");
		assertEquals("游客(请登录)", guest.get("userName"));
		assertTrue(((List<?>) guest.get("menus")).isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void developerMainPageAddsTheDeveloperMenus() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "acwsadmin", ADMIN_PASSWORD);
		// The request runs twice, and both replies must hold a single developer tree with the same
		// five settings entries. This catches menus being added again on each call.
		for (int i = 0; i < 2; i++) {
			List<Map<String, Object>> menus = (List<Map<String, Object>>) postJson(session, "/acws/dev/maininit.ajax", "{}").get("menus");
			assertEquals(1, menus.size());
			Map<String, Object> dev = menus.get(0);
			assertEquals("研发后台", dev.get("NAME"));
			Map<String, Object> settings = ((List<Map<String, Object>>) dev.get("child")).get(0);
			assertEquals("系统设置", settings.get("NAME"));
			assertEquals(5, ((List<?>) settings.get("child")).size());
		}
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "wangwu", "wangwu123");
		// NEW_PWD and SUR_PWD differ ("a1" against "a2"), so the change is refused.
		assertEquals(Boolean.FALSE, postJson(session, "/acws/myinfo/updateUserPwd",
				"{\"OLD_PWD\":\"wangwu123\",\"NEW_PWD\":\"a1\",\"SUR_PWD\":\"a2\"}").get("success"));
		// A wrong OLD_PWD is refused even though the two new values match.
		assertEquals(Boolean.FALSE, postJson(session, "/acws/myinfo/updateUserPwd",
				"{\"OLD_PWD\":\"bad\",\"NEW_PWD\":\"a1\",\"SUR_PWD\":\"a1\"}").get("success"));
		// A successful change is answered without a success key, so null is what marks success
		// here.
		assertNull(postJson(session, "/acws/myinfo/updateUserPwd",
				"{\"OLD_PWD\":\"wangwu123\",\"NEW_PWD\":\"new456\",\"SUR_PWD\":\"new456\"}").get("success"));
		// A new session shows the old password has stopped working.
		assertEquals(Boolean.FALSE, login(new MockHttpSession(), "wangwu", "wangwu123").get("success"));
		assertEquals("wangwu", login(new MockHttpSession(), "wangwu", "new456").get("LOGIN_NAME"));
		// back to the password the other tests log in with
		postJson(session, "/acws/myinfo/updateUserPwd", "{\"OLD_PWD\":\"new456\",\"NEW_PWD\":\"wangwu123\",\"SUR_PWD\":\"wangwu123\"}");
	}

	@Test
	public void usersAreSearchedAndPaged() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "acwsadmin", ADMIN_PASSWORD);
		// NEED_COUNT "1" asks for TOTAL alongside the rows, and the grid spec decides which
		// columns appear in ROWS.
		String grid = "\"PAGED_GRID\":{\"idField\":\"USER_ID\",\"colFields\":\"LOGIN_NAME,USER_NAME\",\"colTypes\":\"ro,ro\"},\"NEED_COUNT\":\"1\"";
		// Page 2 with size 2 holds the third and fourth matches. With three users only the third
		// remains, which must be wangwu and not zhangsan.
		Map<String, Object> page2 = postJson(session, "/acws/security/queryusers.ajax",
				"{" + grid + ",\"PAGE_NUM\":\"2\",\"PAGE_SIZE\":\"2\"}");
		// TOTAL counts every match, not just the rows on this page.
		assertEquals(3, page2.get("TOTAL"));
		String rows = (String) page2.get("ROWS");
		assertTrue(rows, rows.contains("wangwu") && !rows.contains("zhangsan"));
		// A one-character USER_NAME filter matches only lisi out of the three users.
		Map<String, Object> byName = postJson(session, "/acws/security/queryusers.ajax",
				"{" + grid + ",\"PAGE_NUM\":\"1\",\"PAGE_SIZE\":\"10\",\"USER_NAME\":\"李\"}");
		assertEquals(1, byName.get("TOTAL"));
		assertTrue(((String) byName.get("ROWS")).contains("lisi"));
	}

	@Test
	public void pageIsOpenedByItsIdAndLogoutEndsTheSession() throws Exception {
		grantMenuToZhangsan();
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		// to.do forwards to the PATH stored for resource 950 instead of rendering a page.
		MockHttpServletResponse page = mvc.perform(get("/acws/default/to.do").param("id", "950").session(session)).andReturn().getResponse();
		assertEquals("/pages/report.html", page.getForwardedUrl());
		// An id with no resource row gets a 404.
		assertEquals(404, mvc.perform(get("/acws/default/to.do").param("id", "951").session(session)).andReturn().getResponse().getStatus());

		assertEquals(Boolean.TRUE, postJson(session, "/acws/default/logout.ajax", "{}").get("success"));
		// Logout answers success and invalidates the session itself.
		assertTrue(session.isInvalid());
	}
}
