/*
 * Checks task definitions and task instances through the thread task pages, reading the database
 * back through jdbc after each request. Tasks come from saveThreadTask.ajax or from the base
 * class's insertPool and insertTask, and instances come from AcwsThreadTaskUtils.addTaskInst.
 * TASK_TYPE 1 runs at a ten-digit MMddHHmmss exec time and TASK_TYPE 2 follows a cron expression.
 * The tests name these single and loop.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.thread.AcwsThreadTaskUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Task definitions (create, list with instance counts, get, pool select, edit, delete) and task instances
 * (list, run now, params, delete). The tasks are kept invalid (STATUS 0) so the scheduler leaves them alone.
 */
public class ThreadTaskManagerControllerTest extends ThreadTestBase {

	/**
	 * Runs a query whose one value is a count, such as SELECT COUNT(*), and returns it as an int.
	 */
	private int count(String sql) {
		return jdbc.queryForObject(sql, Integer.class);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tasksAreCreatedListedEditedAndDeleted() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		long poolId = insertPool("TT_POOL", 2);
		// A loop task, firing daily at 03:00 by its cron.
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadTask.ajax", "{\"POOL_ID\":\"" + poolId + "\",\"TASK_NAME\":\"tt-loop\","
				+ "\"TASK_CLASS\":\"exampleLogTask\",\"TASK_TYPE\":\"2\",\"TASK_EXEC_TYPE\":\"1\",\"CRON\":\"0 0 3 * * ?\",\"MEMO\":\"junit\"}").get("success"));
		Map<String, Object> loop = jdbc.queryForMap("SELECT TASK_ID, TASK_CD FROM WFO_THREAD_TASK WHERE TASK_NAME = 'tt-loop'");
		// A save that names TASK_ID edits that task: it renames it and sets STATUS 0.
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadTask.ajax", "{\"TASK_ID\":\"" + loop.get("TASK_ID")
				+ "\",\"TASK_NAME\":\"tt-loop2\",\"STATUS\":\"0\"}").get("success"));
		// Without this pause the two tasks could be saved in the same second and get the same
		// code.
		Thread.sleep(1000); // a new task's code is made of the second it is saved in
		// The date and time parts are joined two digits each, so 2, 3, 9, 5 and 7 become
		// "0203090507".
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadTask.ajax", "{\"POOL_ID\":\"" + poolId + "\",\"TASK_NAME\":\"tt-single\","
				+ "\"TASK_CLASS\":\"exampleLogTask\",\"TASK_TYPE\":\"1\",\"TASK_EXEC_TYPE\":\"2\",\"M_DATE\":\"2\",\"D_DATE\":\"3\",\"H_TIME\":\"9\","
				+ "\"M_TIME\":\"5\",\"S_TIME\":\"7\",\"MEMO\":\"junit\"}").get("success"));
		Map<String, Object> single = jdbc.queryForMap("SELECT TASK_ID, TASK_CD, TASK_EXEC_TIME, STATUS FROM WFO_THREAD_TASK WHERE TASK_NAME = 'tt-single'");
		String singleCd = (String) single.get("TASK_CD");
		// The generated code is RW followed by 14 digits.
		assertTrue(singleCd, singleCd.matches("RW\\d{14}"));
		assertEquals("0203090507", single.get("TASK_EXEC_TIME"));
		// A newly saved task gets STATUS 1.
		assertEquals(1, single.get("STATUS"));
		// Turned off directly in the table before an instance is added.
		jdbc.update("UPDATE WFO_THREAD_TASK SET STATUS = 0 WHERE TASK_CD = ?", singleCd);
		// addTaskInst returns the run time, and its month-to-second digits must equal
		// TASK_EXEC_TIME.
		assertEquals("0203090507", new SimpleDateFormat("MMddHHmmss").format(AcwsThreadTaskUtils.addTaskInst(singleCd, "B1", 1001L, null)));

		String list = (String) postJson(session, URI + "getThreadTaskList.ajax", "{\"POOL_CD\":\"TT_POOL\","
				+ grid("TASK_CD,TASK_NAME,STATUS,CREATE_USERNAME,WAITING_COUNT,EXECUTING_COUNT") + "}").get("dataList");
		assertTrue(list, list.contains("<cell>" + loop.get("TASK_CD") + "</cell><cell>tt-loop2</cell><cell>0</cell><cell>张三</cell>"));
		// WAITING_COUNT is 1 from the instance just added, and EXECUTING_COUNT is 0.
		assertTrue(list, list.contains("<cell>" + singleCd + "</cell><cell>tt-single</cell><cell>0</cell><cell>张三</cell><cell>1</cell><cell>0</cell>"));
		// This request spells the id key Task_ID, unlike the TASK_ID key sent to
		// saveThreadTask.ajax.
		Map<String, Object> task = (Map<String, Object>) postJson(session, URI + "getThreadTaskById.ajax",
				"{\"Task_ID\":\"" + single.get("TASK_ID") + "\"}").get("threadTask");
		assertEquals("TT_POOL", task.get("POOL_CD"));
		assertEquals(singleCd, task.get("TASK_CD"));
		// dataList is converted to text and searched for POOL_CD=TT_POOL, the form a Map's
		// toString gives.
		assertTrue(postJson(session, URI + "initThreadPoolSelect.ajax", "{}").get("dataList").toString().contains("POOL_CD=TT_POOL"));

		assertEquals(Boolean.TRUE, postJson(session, URI + "deleteThreadTask.ajax", "{\"Task_ID\":\"" + loop.get("TASK_ID") + "\"}").get("success"));
		assertEquals(0, count("SELECT COUNT(*) FROM WFO_THREAD_TASK WHERE TASK_ID = " + loop.get("TASK_ID")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void instancesAreListedRunNowViewedAndDeleted() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		long poolId = insertPool("TT_POOL", 2);
		// TT_A and TT_B are single tasks with the same exec time, and TT_L is a loop task. All
		// three have STATUS 0.
		insertTask(poolId, "TT_A", "exampleLogTask", 1, 2, "1231235959", null, 0);
		insertTask(poolId, "TT_B", "exampleLogTask", 1, 2, "1231235959", null, 0);
		insertTask(poolId, "TT_L", "exampleLogTask", 2, 1, null, "0 0 3 * * ?", 0);
		// TT_A and TT_B both get business id B1, each with its own one-entry parameter map.
		AcwsThreadTaskUtils.addTaskInst("TT_A", "B1", 1001L, Collections.singletonMap("k", "a"));
		AcwsThreadTaskUtils.addTaskInst("TT_B", "B1", 1001L, Collections.singletonMap("k", "b"));
		AcwsThreadTaskUtils.addTaskInst("TT_L", "any", 1001L, null);
		// Template with the selected column first and the task code second, joining instances to
		// their task.
		String instOf = "SELECT %s FROM WFO_THREAD_TASK_INST I JOIN WFO_THREAD_TASK T ON T.TASK_ID = I.TASK_ID WHERE T.TASK_CD = '%s'";

		String list = (String) postJson(session, URI + "getThreadTaskInstList.ajax", "{\"TASK_CD\":\"TT_B\","
				+ grid("TASK_CD,BUSINESS_ID,STATUS") + "}").get("dataList");
		// Filtering by TT_B must list its waiting instance with STATUS 1 and leave out TT_A's.
		assertTrue(list, list.contains("<cell>TT_B</cell><cell>B1</cell><cell>1</cell>") && !list.contains("TT_A"));
		Map<String, Object> params = postJson(session, URI + "viewTaskParams.ajax", "{\"taskCd\":\"TT_B\",\"businessId\":\"B1\"}");
		// The parameter map given to addTaskInst for TT_B comes back under taskInstParams.
		assertEquals("b", ((Map<String, Object>) params.get("taskInstParams")).get("k"));

		String instB = String.valueOf(jdbc.queryForObject(String.format(instOf, "I.INST_ID", "TT_B"), Long.class));
		// Run now sets the instance's NEXT_TIME to the present moment.
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadTaskInst.ajax", "{\"instId\":\"" + instB + "\"}").get("success"));
		// Allows five seconds of difference between the request and the check.
		assertEquals(1, count("SELECT COUNT(*) FROM WFO_THREAD_TASK_INST WHERE ABS(TIMESTAMPDIFF(SECOND, NEXT_TIME, NOW())) < 5 AND INST_ID = " + instB));

		// instances of two tasks with the same business id: only the named task's one goes
		assertEquals(Boolean.TRUE, postJson(session, URI + "deleteThreadTaskInst.ajax", "{\"taskCd\":\"TT_B\",\"businessId\":\"B1\"}").get("success"));
		assertEquals(0, count(String.format(instOf, "COUNT(*)", "TT_B")));
		assertEquals(1, count(String.format(instOf, "COUNT(*)", "TT_A")));
		// a running instance stays and the user is told so
		jdbc.update("UPDATE WFO_THREAD_TASK_INST SET STATUS = 2 WHERE BUSINESS_ID = 'B1'");
		// Every B1 instance now has STATUS 2, so deleting TT_A's is refused.
		Map<String, Object> running = postJson(session, URI + "deleteThreadTaskInst.ajax", "{\"taskCd\":\"TT_A\",\"businessId\":\"B1\"}");
		assertEquals(Boolean.FALSE, running.get("success"));
		assertEquals(1, count(String.format(instOf, "COUNT(*)", "TT_A")));
		// a loop task's instance moves to its next cron slot
		String before = jdbc.queryForObject(String.format(instOf, "I.NEXT_TIME", "TT_L"), String.class);
		// The loop instance is removed by business id "0", although it was added with "any".
		assertEquals(Boolean.TRUE, postJson(session, URI + "deleteThreadTaskInst.ajax", "{\"taskCd\":\"TT_L\",\"businessId\":\"0\"}").get("success"));
		// The cron fires at 03:00 every day, so the new slot is exactly 24 hours after the old
		// one.
		assertEquals(24, count(String.format(instOf, "TIMESTAMPDIFF(HOUR, '" + before + "', I.NEXT_TIME)", "TT_L")));
	}

	@Test
	public void blankMinuteAndSecondAreSavedAs00AndAnExecTimeThatMakesNoCronAddsNoInstance() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		long poolId = insertPool("TT_POOL", 2);
		// M_TIME and S_TIME are sent blank.
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadTask.ajax", "{\"POOL_ID\":\"" + poolId + "\",\"TASK_NAME\":\"tt-blank\","
				+ "\"TASK_CLASS\":\"exampleLogTask\",\"TASK_TYPE\":\"1\",\"TASK_EXEC_TYPE\":\"2\",\"M_DATE\":\"12\",\"D_DATE\":\"31\",\"H_TIME\":\"23\","
				+ "\"M_TIME\":\"\",\"S_TIME\":\"\",\"MEMO\":\"junit\"}").get("success"));
		// Each blank part is saved as "00", giving "1231230000".
		assertEquals("1231230000", jdbc.queryForObject("SELECT TASK_EXEC_TIME FROM WFO_THREAD_TASK WHERE TASK_NAME = 'tt-blank'", String.class));

		// too short, or month and day 00 (what blank ones are saved as)
		for (String execTime : new String[] { "123123", "0000000000" }) {
			// Each exec time gets its own task code, for example TT_123123.
			insertTask(poolId, "TT_" + execTime, "exampleLogTask", 1, 2, execTime, null, 0);
			try {
				AcwsThreadTaskUtils.addTaskInst("TT_" + execTime, "B1", 1001L, null);
				// fail raises an AssertionError, which the BusinessException catch does not catch,
				// so an added instance fails the test.
				fail("an instance was added to run now");
			} catch (BusinessException expected) {
			}
		}
		// No instance may exist for any task whose MEMO is "junit", including tt-blank.
		assertEquals(0, count("SELECT COUNT(*) FROM WFO_THREAD_TASK_INST I JOIN WFO_THREAD_TASK T ON T.TASK_ID = I.TASK_ID WHERE T.MEMO = 'junit'"));
	}
}
