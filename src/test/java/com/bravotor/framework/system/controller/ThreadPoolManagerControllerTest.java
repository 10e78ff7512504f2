/*
 * Runs the thread pool pages as zhangsan and checks each step in WFO_THREAD_POOL: create, list,
 * get, edit and delete. Separately, an AcwsThreadPool built directly with MAX_COUNT 10 is given an
 * entity with MAX_COUNT 2, must report the new value and must then destroy successfully. URI and
 * grid come from the base class.
 */
package com.bravotor.framework.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravotor.framework.thread.AcwsThreadPool;
import com.bravotor.framework.thread.ThreadPoolEntity;

import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Thread pools: create, list, get, edit, delete; the scheduler's copy of a pool follows an edited MAX_COUNT.
 */
public class ThreadPoolManagerControllerTest extends ThreadTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void poolIsCreatedListedEditedAndDeleted() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		// A save without POOL_ID creates a new pool, and the pool code is generated rather than
		// sent.
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadPool.ajax",
				"{\"POOL_NAME\":\"tp-junit\",\"MAX_COUNT\":\"3\",\"MEMO\":\"junit\"}").get("success"));
		Map<String, Object> row = jdbc.queryForMap("SELECT POOL_ID, POOL_CD FROM WFO_THREAD_POOL WHERE POOL_NAME = 'tp-junit'");
		String poolId = String.valueOf(row.get("POOL_ID"));
		String poolCd = (String) row.get("POOL_CD");
		// The generated code is XCC followed by 14 digits.
		assertTrue(poolCd, poolCd.matches("XCC\\d{14}"));

		// POOL_NAME matches by part of the name, and CREATE_USERNAME shows the name of the user
		// who saved the pool.
		String list = (String) postJson(session, URI + "getThreadPoolList.ajax",
				"{\"POOL_NAME\":\"tp-jun\"," + grid("POOL_CD,MAX_COUNT,CREATE_USERNAME") + "}").get("dataList");
		assertTrue(list, list.contains("<cell>" + poolCd + "</cell><cell>3</cell><cell>张三</cell>"));
		Map<String, Object> pool = (Map<String, Object>) postJson(session, URI + "getThreadPoolById.ajax",
				"{\"POOL_ID\":\"" + poolId + "\"}").get("threadPool");
		assertEquals(poolCd, pool.get("POOL_CD"));

		// With POOL_ID set, the save updates that row and raises MAX_COUNT from 3 to 5.
		assertEquals(Boolean.TRUE, postJson(session, URI + "saveThreadPool.ajax", "{\"POOL_ID\":\"" + poolId + "\",\"POOL_CD\":\""
				+ poolCd + "\",\"POOL_NAME\":\"tp-junit\",\"MAX_COUNT\":\"5\"}").get("success"));
		assertEquals(Integer.valueOf(5), jdbc.queryForObject("SELECT MAX_COUNT FROM WFO_THREAD_POOL WHERE POOL_ID = " + poolId, Integer.class));

		assertEquals(Boolean.TRUE, postJson(session, URI + "deleteThreadPool.ajax", "{\"POOL_ID\":\"" + poolId + "\"}").get("success"));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM WFO_THREAD_POOL WHERE POOL_ID = " + poolId, Integer.class));
	}

	@Test
	public void schedulersPoolShrinksBelowHalfItsSize() {
		// Built with a null first argument and a one-permit Semaphore, starting from MAX_COUNT 10.
		AcwsThreadPool pool = new AcwsThreadPool(null, entity(10), new Semaphore(1));
		pool.setPoolEntity(entity(2));
		// getPoolEntity must return the new entity's MAX_COUNT of 2.
		assertEquals(Integer.valueOf(2), pool.getPoolEntity().getMaxCount());
		assertTrue(pool.destroy());
	}

	/**
	 * Returns an entity with fixed id 1, code XCC1 and name tp-junit, varying only in MAX_COUNT.
	 */
	private static ThreadPoolEntity entity(int maxCount) {
		ThreadPoolEntity entity = new ThreadPoolEntity();
		entity.setPoolId(1L);
		entity.setPollCd("XCC1");
		entity.setPoolName("tp-junit");
		entity.setMaxCount(maxCount);
		return entity;
	}
}
