package com.bravotor.framework.system.controller;

import com.bravotor.framework.AcwsWebTestBase;

import org.junit.After;

/**
 * Thread pool and task tests: the rows they make carry MEMO 'junit' and are deleted afterwards with their
 * instances and params. Tasks that the scheduler must leave alone get STATUS 0.
 */
public abstract class ThreadTestBase extends AcwsWebTestBase {
	protected static final String URI = "/framework/thread/";

	@After
	public void deleteThreadRows() {
		// Params, their history and instances are found through the junit tasks' TASK_ID. They
		// must go before the tasks, or they would be left behind.
		String tasks = " WHERE TASK_ID IN (SELECT TASK_ID FROM WFO_THREAD_TASK WHERE MEMO = 'junit')";
		for (String table : new String[] { "WFO_TASK_PARAMS", "WFO_TASK_PARAMS_HIS", "WFO_THREAD_TASK_INST" }) {
			jdbc.update("DELETE FROM " + table + tasks);
		}
		jdbc.update("DELETE FROM WFO_THREAD_TASK WHERE MEMO = 'junit'");
		// Pools go last, after the tasks that point at them.
		jdbc.update("DELETE FROM WFO_THREAD_POOL WHERE MEMO = 'junit'");
	}

	protected long insertPool(String poolCd, int maxCount) {
		jdbc.update("INSERT INTO WFO_THREAD_POOL (POOL_CD, POOL_NAME, MAX_COUNT, MEMO) VALUES (?, ?, ?, 'junit')", poolCd, poolCd, maxCount);
		// The pool is looked up by POOL_CD, so two rows present with the same code would make this
		// fail.
		return jdbc.queryForObject("SELECT POOL_ID FROM WFO_THREAD_POOL WHERE POOL_CD = ?", Long.class, poolCd);
	}

	/** type 1 single, 2 loop; execType 1 now, 2 at execTime (MMddHHmmss) */
	protected long insertTask(long poolId, String taskCd, String taskClass, int type, int execType, String execTime, String cron, int status) {
		jdbc.update("INSERT INTO WFO_THREAD_TASK (POOL_ID, TASK_CD, TASK_NAME, TASK_CLASS, TASK_TYPE, TASK_EXEC_TYPE, TASK_EXEC_TIME, CRON, STATUS, MEMO)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'junit')", poolId, taskCd, taskCd, taskClass, type, execType, execTime, cron, status);
		// Looked up by TASK_CD, so task codes must be unique among the rows present.
		return jdbc.queryForObject("SELECT TASK_ID FROM WFO_THREAD_TASK WHERE TASK_CD = ?", Long.class, taskCd);
	}

	/** the grid settings of a list page showing these columns (the first is the row id) */
	protected static String grid(String cols) {
		// For example, "A,B,C" gives idField A, colFields A,B,C and colTypes ro,ro,ro.
		return "\"gridSettings\":{\"idField\":\"" + cols.split(",")[0] + "\",\"colFields\":\"" + cols + "\",\"colTypes\":\""
				+ cols.replaceAll("[^,]+", "ro") + "\"}";
	}
}
