package com.bravotor.framework.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.system.controller.ThreadTestBase;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpSession;

/**
 * The scheduler the program's context starts (30 s after the start, then every 60 s) runs this test's tasks,
 * all in one wait: a loop task gets an instance that runs and waits again for its next cron slot; a single task
 * added with AcwsThreadTaskUtils.addTaskInst runs once and its params go to the history; a failing task is
 * logged with its reason; the tasks of a deleted pool are dropped.
 */
public class AcwsScheduledTaskManagerTest extends ThreadTestBase {
	private final MockHttpSession session = new MockHttpSession();

	/** how many task log records of the task with this status, none unless their REASON holds the given text */
	private int logged(String taskCd, String status, String reason) throws Exception {
		Map<String, Object> page = postJson(session, URI + "getThreadLogList.ajax", "{\"TASK_CD\":\"" + taskCd + "\",\"STATUS\":\""
				+ status + "\"," + grid("OBJ_ID,REASON") + "}");
		// Status 2 is counted for ordinary runs and 3 for the failing task.
		return reason == null || ((String) page.get("dataList")).contains(reason) ? (Integer) page.get("dataListSize") : 0;
	}

	private int count(String sql) {
		return jdbc.queryForObject(sql, Integer.class);
	}

	@Test
	public void schedulerRunsLoopSingleAndFailingTasksAndDropsTasksOfADeletedPool() throws Exception {
		ConfigurableListableBeanFactory beans = ((ConfigurableApplicationContext) context).getBeanFactory();
		// The context lasts across test runs in the same JVM. Spring refuses to register a
		// singleton name twice, hence the check.
		if (!beans.containsSingleton("junitFailingTask")) {
			// The bean name serves as TS_FAIL's TASK_CLASS.
			beans.registerSingleton("junitFailingTask", new AcwsThreadSingleTask() {
				public void doTask(ThreadTaskParams taskInfo) {
					throw new BusinessException("junit task failed on purpose");
				}
			});
		}
		login(session, "zhangsan", "zhangsan123");
		long poolId = insertPool("TS_POOL", 5);
		// A cron every 5 seconds with STATUS 1, so the scheduler picks the loop task up on its
		// own.
		long loopId = insertTask(poolId, "TS_LOOP", "exampleLogTask", 2, 1, null, "0/5 * * * * ?", 1);
		insertTask(poolId, "TS_SINGLE", "exampleLogTask", 1, 1, null, null, 1);
		insertTask(poolId, "TS_FAIL", "junitFailingTask", 1, 1, null, null, 1);
		long gonePoolId = insertPool("TS_GONE", 1);
		// STATUS 0 and a late exec time keep this task from running before its pool is deleted.
		long orphanId = insertTask(gonePoolId, "TS_ORPHAN", "exampleLogTask", 1, 2, "1231235959", null, 0);
		AcwsThreadTaskUtils.addTaskInst("TS_SINGLE", "S1", 1001L, Collections.singletonMap("order", "42"));
		AcwsThreadTaskUtils.addTaskInst("TS_FAIL", "F1", 1001L, null);
		AcwsThreadTaskUtils.addTaskInst("TS_ORPHAN", "O1", 1001L, Collections.singletonMap("x", "y"));
		// The pool goes after its task has an instance and params, so all three must disappear for
		// orphanDone.
		assertEquals(Boolean.TRUE, postJson(session, URI + "deleteThreadPool.ajax", "{\"POOL_ID\":\"" + gonePoolId + "\"}").get("success"));

		String loopInst = "SELECT %s FROM WFO_THREAD_TASK_INST WHERE TASK_ID = " + loopId;
		String waiting = String.format(loopInst, "NEXT_TIME") + " AND STATUS = 1";
		String firstNextTime = null;
		boolean loopDone = false, singleDone = false, failDone = false, orphanDone = false;
		// Polls once a second for up to 200 s. That covers the 30 s start and a few 60 s rounds.
		for (long end = System.currentTimeMillis() + 200000; !(loopDone && singleDone && failDone && orphanDone)
				&& System.currentTimeMillis() < end; Thread.sleep(1000)) {
			List<String> nextTime = jdbc.queryForList(waiting, String.class);
			int loopRuns = logged("TS_LOOP", "2", null);
			// a run logs before it moves NEXT_TIME on: the first NEXT_TIME is the one that stayed waiting around a count of 0
			if (loopRuns == 0 && !nextTime.isEmpty() && nextTime.equals(jdbc.queryForList(waiting, String.class))) {
				firstNextTime = nextTime.get(0);
			}
			// back to waiting, 5 s (one cron slot) further per run
			loopDone = firstNextTime != null && loopRuns > 0 && count(String.format(loopInst, "COUNT(*)") + " AND STATUS = 1"
					+ " AND NEXT_TIME = DATE_ADD('" + firstNextTime + "', INTERVAL " + 5 * loopRuns + " SECOND)") == 1;
			// Done when one run is logged and its instance is gone.
			singleDone = logged("TS_SINGLE", "2", null) == 1 && count("SELECT COUNT(*) FROM WFO_THREAD_TASK_INST WHERE BUSINESS_ID = 'S1'") == 0;
			// Done when one failure is logged with the thrown message and its instance is gone.
			failDone = logged("TS_FAIL", "3", "junit task failed on purpose") == 1
					&& count("SELECT COUNT(*) FROM WFO_THREAD_TASK_INST WHERE BUSINESS_ID = 'F1'") == 0;
			orphanDone = count("SELECT COUNT(*) FROM WFO_THREAD_TASK WHERE TASK_ID = " + orphanId)
					+ count("SELECT COUNT(*) FROM WFO_THREAD_TASK_INST WHERE TASK_ID = " + orphanId)
					+ count("SELECT COUNT(*) FROM WFO_TASK_PARAMS WHERE TASK_ID = " + orphanId) == 0;
		}
		// Checked first so that a loop instance that never appeared is told apart from one that
		// did not move on.
		assertNotNull("the loop task's instance was not created", firstNextTime);
		assertTrue("loop task", loopDone);
		assertTrue("single task", singleDone);
		// The instance is gone by now, so the params must come from the history.
		assertEquals("42", AcwsThreadTaskUtils.getTaskInstParamsOrHisParams("TS_SINGLE", "S1").get("order"));
		assertTrue("failing task", failDone);
		assertTrue("tasks of a deleted pool", orphanDone);
	}
}
