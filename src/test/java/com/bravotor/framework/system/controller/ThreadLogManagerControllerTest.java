/*
 * Writes log records through AcwsScheduledTaskManager.outputSysLog and reads them back through
 * getThreadLogList.ajax, two rows per page. Every query is narrowed to task code TL_CD, so the
 * record written under TL_OTHER must never be listed. list keeps the last reply in page. The
 * paging steps read lastObjId or firstObjId from that reply, so the calls in the test only work in
 * the order written.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.thread.AcwsScheduledTaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The task log page over the records the scheduler writes: search by task code, status, business id and
 * dates; page to older and back to newer records.
 */
public class ThreadLogManagerControllerTest extends AcwsWebTestBase {
	/**
	 * One session serves every list call, and no login is made.
	 */
	private final MockHttpSession session = new MockHttpSession();
	/**
	 * The latest reply from list, which the next paging step reads its ids from.
	 */
	private Map<String, Object> page;

	/** the USER_OP of the listed rows, in order */
	private List<String> list(String query) throws Exception {
		page = postJson(session, "/framework/thread/getThreadLogList.ajax", "{\"TASK_CD\":\"TL_CD\",\"pageSize\":\"2\"," + query
				+ ",\"gridSettings\":{\"idField\":\"OBJ_ID\",\"colFields\":\"USER_OP,REASON\",\"colTypes\":\"ro,ro\"}}");
		List<String> ops = new ArrayList<String>();
		// Only cells holding op and one digit are collected, so REASON cells such as "boom" are
		// skipped.
		Matcher m = Pattern.compile("<cell>(op\\d)</cell>").matcher((String) page.get("dataList"));
		while (m.find()) {
			ops.add(m.group(1));
		}
		return ops;
	}

	@Test
	public void logIsSearchedAndPaged() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// Record 3 gets reason "boom" and status "3", and the other four get status "2" and no
			// reason.
			AcwsScheduledTaskManager.outputSysLog("B" + i, "tl-task", "op" + i, AcwsScheduledTaskManager.getLogExtMap(i == 3 ? "boom" : null,
					i == 3 ? "3" : "2", "TL_CD", "exampleLogTask"));
		}
		AcwsScheduledTaskManager.outputSysLog("B1", "other", "op9", AcwsScheduledTaskManager.getLogExtMap(null, "2", "TL_OTHER", "exampleLogTask"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

		// A search for today lists the newest records first: op5, then op4.
		assertEquals(Arrays.asList("op5", "op4"), list("\"pageType\":\"search\",\"startCreateTime\":\"" + today + "\",\"endCreateTime\":\"" + today + "\""));
		// "next" starts after lastObjId and moves to older records.
		assertEquals(Arrays.asList("op3", "op2"), list("\"pageType\":\"next\",\"lastObjId\":\"" + page.get("lastObjId") + "\""));
		// The fifth record is left alone on the last page.
		assertEquals(Arrays.asList("op1"), list("\"pageType\":\"next\",\"lastObjId\":\"" + page.get("lastObjId") + "\""));
		// "previous" starts before firstObjId and moves back to newer records, retracing the same
		// pages.
		assertEquals(Arrays.asList("op3", "op2"), list("\"pageType\":\"previous\",\"firstObjId\":\"" + page.get("firstObjId") + "\""));
		assertEquals(Arrays.asList("op5", "op4"), list("\"pageType\":\"previous\",\"firstObjId\":\"" + page.get("firstObjId") + "\""));

		list("\"pageType\":\"search\",\"STATUS\":\"3\"");
		// Status "3" matches only record 3.
		assertEquals(1, page.get("dataListSize"));
		assertTrue(((String) page.get("dataList")).contains("<cell>op3</cell><cell>boom</cell>"));
		assertEquals(Arrays.asList("op2"), list("\"pageType\":\"search\",\"BUSINESS_ID\":\"B2\""));
		// An end date of 20000101 comes before every record, so nothing is listed.
		assertEquals(0, list("\"pageType\":\"search\",\"endCreateTime\":\"20000101\"").size());
	}
}
