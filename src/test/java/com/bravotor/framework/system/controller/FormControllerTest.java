/*
 * Exercises the form controllers against the data source bean dsAcwsH2 through its own
 * JdbcTemplate, and one request also reads the store behind the inherited jdbc. Tests insert form,
 * version, field and base-data rows whose ids start with T-, and the @After method deletes only
 * rows with that prefix. A form is built for one status code at a time: one version gives
 * different field lists, element types and base data for D and for R, and an unknown code gets an
 * empty body.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.bravotor.framework.AcwsWebTestBase;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

/**
 * Forms on the second data source dsAcwsH2: search, build, save/get/delete, and a request on both data sources.
 */
public class FormControllerTest extends AcwsWebTestBase {

	/**
	 * Built again before every test from the context's dsAcwsH2 bean, and used for all direct
	 * setup and checks on the form tables.
	 */
	private JdbcTemplate h2;

	@Before
	public void setUpH2() {
		h2 = new JdbcTemplate(context.getBean("dsAcwsH2", DataSource.class));
	}

	@After
	public void cleanUp() {
		// The LIKE 'T-%' filter removes only rows the tests added and keeps every other row in
		// these tables.
		h2.update("DELETE FROM WFO_FORM WHERE WFO_FORM_ID LIKE 'T-%'");
		h2.update("DELETE FROM WFO_FORM_VER WHERE WFO_FORM_VER_ID LIKE 'T-%'");
		h2.update("DELETE FROM WFO_FORM_FIELD WHERE WFO_FORM_FIELD_ID LIKE 'T-%'");
		// Base data rows are matched on their set id, so the T-SEX and T-ROLE_TYPE sets go as a
		// whole.
		h2.update("DELETE FROM WFO_BASEDATA_DETAIL WHERE WFO_BASEDATA_ID LIKE 'T-%'");
	}

	/**
	 * verId may be null, giving a form with no current version.
	 */
	private void addForm(String id, String name, String verId) {
		h2.update("INSERT INTO WFO_FORM (WFO_FORM_ID, FORM_NAME, CURRENT_VER_ID) VALUES (?, ?, ?)", id, name, verId);
	}

	/**
	 * Every field belongs to version T-V1 and gets DT_NAME as key plus "名". parentId "0" makes the
	 * field top-level, any other value nests it under the field with that id, and stateCd is the
	 * status code it shows under.
	 */
	private void addField(String id, String parentId, String stateCd, String status, int seq, String key, String elType, String baseId, String val) {
		h2.update("INSERT INTO WFO_FORM_FIELD (WFO_FORM_FIELD_ID, WFO_FORM_VER_ID, PARENT_FIELD_ID, WFO_FORM_STATUS_CD, STATUS, SEQNO, DT_KEY, DT_NAME, EL_TYPE, BASEDATAID, VAL)"
				+ " VALUES (?, 'T-V1', ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, parentId, stateCd, status, seq, key, key + "名", elType, baseId, val);
	}

	@Test
	public void formsAreSearchedPagedWithACount() throws Exception {
		addForm("T-F1", "测试请假单", "T-V1");
		addForm("T-F2", "测试报销单", null);
		addForm("T-F3", "测试请假补录", null);
		// FORM_NAME matches by part of the name, so T-F1 and T-F3 match and T-F2 does not.
		// STARTROWNUM and ENDROWNUM of 2 ask for the second match only.
		String query = "{\"PAGED_GRID\":{\"idField\":\"WFO_FORM_ID\",\"colFields\":\"FORM_NAME,CURRENT_VER_ID\",\"colTypes\":\"ro,ro\"},"
				+ "\"NEED_COUNT\":\"1\",\"FORM_NAME\":\"测试请假\",\"STARTROWNUM\":\"2\",\"ENDROWNUM\":\"2\"}";
		Map<String, Object> page2 = postJson(new MockHttpSession(), "/framework/searchform.ajax", query);
		// TOTAL is 2, the count of all matches, even though only one row comes back.
		assertEquals(2, page2.get("TOTAL"));
		String rows = (String) page2.get("ROWS");
		// The returned row is T-F3 and T-F1 is absent, so T-F1 sorts first among the matches.
		assertTrue(rows, rows.contains("<row id=\"T-F3\" >") && !rows.contains("T-F1"));
	}

	/** form T-F1, version T-V1: in state D a text, a combobox and a table holding a combobox; in state R the combobox and an upload are read-only */
	@SuppressWarnings("unchecked")
	@Test
	public void formIsBuiltWithFieldsChildFieldsAndOptions() throws Exception {
		addForm("T-F1", "测试请假单", "T-V1");
		h2.update("INSERT INTO WFO_FORM_VER (WFO_FORM_VER_ID, WFO_FORM_ID) VALUES ('T-V1', 'T-F1')");
		// Base data set T-SEX has entries 1 and 2, with SEQNO setting their order.
		h2.update("INSERT INTO WFO_BASEDATA_DETAIL (WFO_BASEDATA_ID, ID, VAL, SEQNO) VALUES ('T-SEX', '1', '男', 1), ('T-SEX', '2', '女', 2)");
		addField("T-D1", "0", "D", "2", 1, "NAME", "easyui-textbox", null, null);
		// VAL "2" is the field's value, and SHOWVAL must resolve it to the text of T-SEX entry 2.
		addField("T-D2", "0", "D", "2", 2, "SEX", "easyui-combobox", "T-SEX", "2");
		addField("T-D3", "0", "D", "2", 3, "ITEMS", "acws-table", null, null);
		// T-D4 has parent T-D3, so it appears inside the table's own FIELDS and not at the top
		// level.
		addField("T-D4", "T-D3", "D", "2", 1, "ITEM_SEX", "easyui-combobox", "T-SEX", null);
		addField("T-R2", "0", "R", "1", 1, "SEX", "easyui-combobox", "T-SEX", "2");
		addField("T-R5", "0", "R", "1", 2, "PHOTO", "acws-upload", null, null);

		Map<String, Object> form = postJson(new MockHttpSession(), "/framework/form.ajax", "{\"FORMID\":\"T-F1\",\"STATUSCD\":\"D\"}");
		assertEquals("T-V1", ((Map<String, Object>) form.get("FORMINFO")).get("WFO_FORM_VER_ID"));
		List<Map<String, Object>> fields = (List<Map<String, Object>>) form.get("FIELDS");
		// Three fields come back: the D fields with parent 0. The nested T-D4 and the R fields are
		// left out.
		assertEquals(3, fields.size());
		assertEquals("SEX", fields.get(1).get("KEY"));
		assertEquals("女", fields.get(1).get("SHOWVAL"));
		Map<String, Object> table = fields.get(2);
		assertEquals("acws-table", table.get("TYPE"));
		// TD_TS_CSS is "ts" although the field row stores no OPTIONS.
		assertEquals("ts", ((Map<String, Object>) table.get("OPTIONS")).get("TD_TS_CSS"));
		List<Map<String, Object>> children = (List<Map<String, Object>>) table.get("FIELDS");
		assertEquals(1, children.size());
		assertEquals("ITEM_SEX", children.get(0).get("KEY"));
		// BASEDATA maps each set id to its entries in SEQNO order.
		List<Map<String, Object>> sexes = (List<Map<String, Object>>) ((Map<String, Object>) form.get("BASEDATA")).get("T-SEX");
		assertEquals(2, sexes.size());
		assertEquals("男", sexes.get(0).get("VAL"));

		Map<String, Object> print = postJson(new MockHttpSession(), "/framework/form.ajax", "{\"FORMID\":\"T-F1\",\"STATUSCD\":\"R\"}");
		Map<String, Object> sex = ((List<Map<String, Object>>) print.get("FIELDS")).get(0);
		// In state R the combobox becomes an acws-span and keeps its resolved text.
		assertEquals("acws-span", sex.get("TYPE"));
		assertEquals("女", sex.get("SHOWVAL"));
		Map<String, Object> photo = ((List<Map<String, Object>>) print.get("FIELDS")).get(1);
		// The upload becomes an acws-img with a maxHeight option of 130.
		assertEquals("acws-img", photo.get("TYPE"));
		assertEquals(130, ((Map<String, Object>) photo.get("OPTIONS")).get("maxHeight"));
		// R has no editable combobox, so it gets no base data.
		assertTrue(((Map<?, ?>) print.get("BASEDATA")).isEmpty());

		// Status Q has no fields, and the reply body is empty rather than JSON.
		assertEquals("", mvc.perform(post("/framework/form.ajax").content("{\"FORMID\":\"T-F1\",\"STATUSCD\":\"Q\"}"))
				.andReturn().getResponse().getContentAsString());
	}

	/** two editable fields on one base data set, and a table in a table with the outer table's cell css */
	@SuppressWarnings("unchecked")
	@Test
	public void fieldsSharingBaseDataShowTheirTextsAndNestedTablesInheritCellCss() throws Exception {
		addForm("T-F1", "测试请假单", "T-V1");
		h2.update("INSERT INTO WFO_FORM_VER (WFO_FORM_VER_ID, WFO_FORM_ID) VALUES ('T-V1', 'T-F1')");
		h2.update("INSERT INTO WFO_BASEDATA_DETAIL (WFO_BASEDATA_ID, ID, VAL, SEQNO) VALUES ('T-SEX', '1', '男', 1), ('T-SEX', '2', '女', 2)");
		// Two comboboxes use T-SEX with different values, and each must resolve its own text.
		addField("T-D1", "0", "D", "2", 1, "SEX", "easyui-combobox", "T-SEX", "1");
		addField("T-D2", "0", "D", "2", 2, "MATE_SEX", "easyui-combobox", "T-SEX", "2");
		addField("T-D3", "0", "D", "2", 3, "ITEMS", "acws-table", null, null);
		// The outer table stores TD_T_CSS "wide" in OPTIONS.
		h2.update("UPDATE WFO_FORM_FIELD SET OPTIONS = '{\"TD_T_CSS\":\"wide\"}' WHERE WFO_FORM_FIELD_ID = 'T-D3'");
		addField("T-D4", "T-D3", "D", "2", 1, "PARTS", "acws-table", null, null);

		List<Map<String, Object>> fields = (List<Map<String, Object>>) postJson(new MockHttpSession(), "/framework/form.ajax",
				"{\"FORMID\":\"T-F1\",\"STATUSCD\":\"D\"}").get("FIELDS");
		assertEquals("男", fields.get(0).get("SHOWVAL"));
		assertEquals("女", fields.get(1).get("SHOWVAL"));
		Map<String, Object> inner = ((List<Map<String, Object>>) fields.get(2).get("FIELDS")).get(0);
		// The nested table takes TD_T_CSS from the outer table's options.
		assertEquals("wide", ((Map<String, Object>) inner.get("OPTIONS")).get("TD_T_CSS"));
	}

	@Test
	public void formIsSavedReadAndDeleted() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		// No stored row has id T-F9, so this save adds one.
		Map<String, Object> saved = postJson(session, "/framework/saveform.ajax",
				"{\"WFO_FORM_ID\":\"T-F9\",\"FORM_NAME\":\"测试出差单\",\"CURRENT_VER_ID\":\"T-V9\"}");
		assertEquals(Boolean.TRUE, saved.get("success"));
		// A second save under the same id changes the name. CURRENT_VER_ID is not sent, and the
		// read below shows it still holds T-V9.
		assertEquals(Boolean.TRUE, postJson(session, "/framework/saveform.ajax",
				"{\"WFO_FORM_ID\":\"T-F9\",\"FORM_NAME\":\"测试出差申请\"}").get("success"));
		Map<String, Object> form = postJson(session, "/framework/getformbyid.ajax", "{\"id\":\"T-F9\"}");
		assertEquals("测试出差申请", form.get("FORM_NAME"));
		assertEquals("T-V9", form.get("CURRENT_VER_ID"));
		// UPDATE_USERID is the session user's id, 1001, and it is not sent in the body.
		assertEquals(1001, form.get("UPDATE_USERID"));

		assertEquals(Boolean.TRUE, postJson(session, "/framework/deleteform.ajax", "{\"id\":\"T-F9\"}").get("success"));
		// Deleting a form that is already gone answers false.
		assertEquals(Boolean.FALSE, postJson(session, "/framework/deleteform.ajax", "{\"id\":\"T-F9\"}").get("success"));
		assertEquals(0, (int) h2.queryForObject("SELECT COUNT(*) FROM WFO_FORM WHERE WFO_FORM_ID = 'T-F9'", Integer.class));

		// A save without WFO_FORM_ID is refused.
		assertEquals(Boolean.FALSE, postJson(session, "/framework/saveform.ajax", "{\"FORM_NAME\":\"测试无编号\"}").get("success"));
	}

	/** the role list (MariaDB) shows the role type's text from base data (H2), then reads the user's roles (MariaDB) */
	@Test
	public void oneRequestReadsMariaDbAndTheFormStore() throws Exception {
		h2.update("INSERT INTO WFO_BASEDATA_DETAIL (WFO_BASEDATA_ID, ID, VAL, SEQNO) VALUES ('T-ROLE_TYPE', '1', '内置', 1)");
		// The abd(T-ROLE_TYPE) column type shows each role's type as its text from base data set
		// T-ROLE_TYPE. userId asks for that user's roles as well.
		Map<String, Object> reply = postJson(new MockHttpSession(), "/framework/system/role/roleList.ajax",
				"{\"gridSettings\":{\"idField\":\"ROLE_ID\",\"colFields\":\"ROLE_NAME,TYPE_SHOW\",\"colTypes\":\"ro,abd(T-ROLE_TYPE)\"},\"userId\":\"1001\"}");
		String rows = (String) reply.get("dataList");
		// Role 10001 shows its name and then the text 内置 from T-ROLE_TYPE entry 1.
		assertTrue(rows, rows.contains("<row id=\"10001\" ><cell>管理员</cell><cell>内置</cell></row>"));
		// initHadRoles holds the user's role ids as a string, here only "10002".
		assertEquals("10002", reply.get("initHadRoles"));
	}
}
