/*
 * Exercises the data access API end to end through the example's DAO beans, web endpoints and
 * ExampleDataJobs, against two pooled data sources. Most tests run one job method that returns a
 * map of results, and then assert on that map's entries. Several tests also compare the Druid
 * pool's active connection count before and after, to show that streaming, empty results and
 * failures give their connections back. cleanUp empties every table the jobs write to, so each
 * test starts from empty tables. One test reaches into SequenceUtils' static semaphore to check
 * permit accounting when a waiting caller is interrupted.
 */
package com.bravotor.framework.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.druid.pool.DruidDataSource;
import com.bravotor.example.data.ExampleDataJobs;
import com.bravotor.example.data.ExampleItemDaoImpl;
import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.mybatis.typehandler.Date2StringHandler;
import com.bravotor.framework.core.mybatis.typehandler.Object2TimeHandler;
import com.bravotor.framework.core.mybatis.typehandler.Object2TimestampHandler;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.SequenceUtils;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.apache.ibatis.type.JdbcType;
import org.junit.Test;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

/**
 * The data access API through the example's DAOs and jobs: table CRUD, mapped SQL, raw SQL and streaming,
 * two data sources in one transaction, sequences.
 */
public class DataAccessTest extends AcwsWebTestBase {
	/**
	 * nanoTime makes the key unique to this run, so the sequence rows of other runs never collide
	 * with it, and cleanUp deletes only this key's rows.
	 */
	private static final String SEQ_KEY = "TEST_SEQ_" + System.nanoTime();

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM EXAMPLE_ITEM");
		jdbc.update("DELETE FROM EXAMPLE_SHARD0");
		jdbc.update("DELETE FROM EXAMPLE_SHARD1");
		jdbc.update("DELETE FROM WFO_SEQUENCE WHERE SKEY = ?", SEQ_KEY);
		// EXAMPLE_NOTE lives on the second data source, so it is cleared through that source's own
		// template.
		example2().update("DELETE FROM EXAMPLE_NOTE");
	}

	private ExampleDataJobs jobs() {
		return context.getBean("exampleDataJobs", ExampleDataJobs.class);
	}

	/**
	 * Each call wraps the second data source in a new JdbcTemplate; the pool behind it is shared.
	 */
	private JdbcTemplate example2() {
		return new JdbcTemplate(context.getBean("dsExample2", javax.sql.DataSource.class));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tableCrudFromMetadata() {
		Map<String, Object> out = jobs().crud();
		assertTrue(String.valueOf(out.get("savedId")).matches("\\d+"));
		Map<String, Object> record = (Map<String, Object>) out.get("record");
		assertEquals("crud-pencil", record.get("NAME"));
		// AMOUNT comes back as the string "5", not as a number.
		assertEquals("5", record.get("AMOUNT"));
		assertEquals(out.get("savedId"), record.get("ID"));
		// CREATE_DATE is expected as exactly 17 digits, and the value itself is used as the
		// failure message.
		assertTrue((String) record.get("CREATE_DATE"), ((String) record.get("CREATE_DATE")).matches("\\d{17}"));
		assertEquals(true, out.get("exists"));
		assertEquals(false, out.get("existsAfterDelete"));
		assertEquals("shop 7", ((Map<String, Object>) out.get("shardRecord")).get("NAME"));
		assertEquals(1, out.get("shardDeleted"));
	}

	@Test
	public void shardedRowsGoToTheirTableAndEachFormIsRefusedOnTheOtherDao() {
		BaseDao shard = context.getBean("exampleShardDao", BaseDao.class);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("ID", "s4");
		row.put("SHOP_ID", "4");
		// With shard key 4 the row is expected in EXAMPLE_SHARD0, with EXAMPLE_SHARD1 left empty.
		assertEquals(1, shard.save(row, 4L));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM EXAMPLE_SHARD0 WHERE ID = 's4'", Integer.class));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM EXAMPLE_SHARD1", Integer.class));
		row.put("NAME", "renamed");
		assertEquals(1, shard.saveOrUpdate(row, 4L));
		assertEquals("renamed", shard.getRecordById("s4", 4L).get("NAME"));
		// Reading the same id with another shard key, 5, finds nothing and gives an empty map
		// rather than null.
		assertTrue(shard.getRecordById("s4", 5L).isEmpty());

		BaseDao plain = context.getBean("exampleItemDao", BaseDao.class);
		// Each call uses the form that the DAO does not serve: the shard DAO without a shard key,
		// and the plain DAO with one. Every call must throw a BusinessException carrying the
		// sharding-only message.
		for (Runnable refused : Arrays.<Runnable>asList(() -> shard.getRecordById("s4"), () -> shard.save(row),
				() -> plain.getRecordById("1", 4L), () -> plain.deleteById("1", 4L))) {
			try {
				refused.run();
				// fail throws an AssertionError, which is not a BusinessException, so the catch
				// below does not swallow it.
				fail("the other form of the call was accepted");
			} catch (BusinessException e) {
				assertTrue(e.getMessage().contains("分库分表专用"));
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void mappedSqlFillsTheUserAndDateColumnsPagesAndInsertsInChunks() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Logging in puts a user in the session; the mapped SQL takes the CREATE_USERID and
		// UPDATE_USERID values, expected to be 1001, from that user.
		login(session, "zhangsan", "zhangsan123");
		Map<String, Object> out = postJson(session, "/example/data/mappedSql.ajax", "{}");
		Map<String, Object> inserted = (Map<String, Object>) out.get("inserted");
		assertEquals(1001, inserted.get("CREATE_USERID"));
		assertTrue(((String) inserted.get("CREATE_DATE")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		Map<String, Object> updated = (Map<String, Object>) out.get("updated");
		assertEquals(1001, updated.get("UPDATE_USERID"));
		assertEquals(inserted.get("ID"), updated.get("ID"));
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> row : (List<Map<String, Object>>) out.get("rows2to3")) {
			names.add((String) row.get("NAME"));
		}
		assertEquals(Arrays.asList("mapped-bowl", "mapped-dish"), names);
		assertEquals(600, out.get("batchInserted"));
		List<String> chunks = new ArrayList<String>();
		for (Map<String, Object> chunk : (List<Map<String, Object>>) out.get("chunks")) {
			chunks.add(chunk.get("index") + ":" + chunk.get("count"));
		}
		// The 600 batch rows are inserted in chunks of at most 500, so the chunks are index 0 with
		// 500 rows and index 1 with 100.
		assertEquals(Arrays.asList("0:500", "1:100"), chunks);
		// 603 rows found and deleted is three more than the 600 batch rows.
		assertEquals(603, out.get("found"));
		assertEquals(603, out.get("deleted"));
	}

	@Test
	public void rawSqlStreamsALargeResultAndReadsABlobThreeWays() throws Exception {
		DruidDataSource pool = context.getBean("dsAcwsMysql", DruidDataSource.class);
		// The active count is taken before the job runs. If it is equal afterwards, the 5000-row
		// stream closed its connection.
		int active = pool.getActiveCount();
		Map<String, Object> out = jobs().rawSql();
		assertEquals(5000, out.get("updated"));
		Map<String, Object> streamed = new HashMap<String, Object>();
		streamed.put("ROWS", 5000L);
		streamed.put("AMOUNT", 10000L);
		// Both sums come back as Long: 5000 rows with AMOUNT totalling 10000.
		assertEquals(streamed, out.get("streamed"));
		assertEquals(active, pool.getActiveCount());
		assertEquals("ACWS photo", out.get("photoAsString"));
		assertEquals(10, out.get("photoBytes"));
		assertEquals("ACWS photo", out.get("photoFromStream"));
		// 5001 is one more row than the 5000 streamed ones.
		assertEquals(5001, out.get("deleted"));

		// An aggregate over no matching rows still returns ROWS as 0L, and it also releases its
		// connection.
		Map<String, Object> none = context.getBean("exampleItemDao", ExampleItemDaoImpl.class).sumByName("none-%");
		assertEquals(0L, none.get("ROWS"));
		assertEquals(active, pool.getActiveCount());

		try {
			// Asking for a result-set iterator over a DELETE mapping must throw. The pool count
			// must still return to its starting value on this failure path.
			new DBUtils(context.getBean("exampleItemDao", ExampleItemDaoImpl.class)).getResultSetIteratorBySqlId("deleteByName", new HashMap<String, Object>());
			fail("a DELETE was run as a query");
		} catch (RuntimeException e) {
			assertEquals(active, pool.getActiveCount());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void writesToTwoDataSourcesCommitAndRollBackTogether() {
		Map<String, Object> out = jobs().twoDataSources();
		assertEquals("written with its item", ((Map<String, Object>) out.get("note")).get("TEXT"));
		assertEquals(true, out.get("committedItem"));
		// Two ids are expected, joined by a comma.
		assertTrue(String.valueOf(out.get("rolledBackIds")).matches("\\d+,\\d+"));
		assertEquals(false, out.get("rolledBackItem"));
		assertEquals(false, out.get("rolledBackNote"));
		assertTrue(String.valueOf(out.get("error")).contains("回滚"));
		assertEquals(0, (int) example2().queryForObject("SELECT COUNT(*) FROM EXAMPLE_NOTE", Integer.class));
		// No connection may stay checked out on the second pool after the commit and the rollback.
		assertEquals(0, context.getBean("dsExample2", DruidDataSource.class).getActiveCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sequenceIncreasesAcrossBlocksWithAndWithoutSubKey() {
		Map<String, Object> out = jobs().sequence(SEQ_KEY);
		List<Long> values = (List<Long>) out.get("values");
		for (int i = 0; i < values.size(); i++) {
			// Values must run 1, 2, 3, ... in order, with no gap where a new block is fetched.
			assertEquals(i + 1L, (long) values.get(i));
		}
		assertEquals(101, values.size());
		// Each sub key counts on its own, so A and B both start at 1 and A's second value is 2.
		assertEquals(1L, out.get("subKeyA"));
		assertEquals(1L, out.get("subKeyB"));
		assertEquals(2L, out.get("subKeyA2"));
		// After 101 values the stored row without a sub key holds 200, ahead of the last value
		// handed out.
		assertEquals(200L, (long) jdbc.queryForObject("SELECT VAL FROM WFO_SEQUENCE WHERE SKEY = ? AND (SUBKEY IS NULL OR SUBKEY = '')", Long.class, SEQ_KEY));
	}

	@Test
	public void aSequenceCallerInterruptedWhileWaitingGivesBackNoPermitItDidNotTake() throws Exception {
		// The static semaphore is read by reflection, and the main thread takes a permit, so the
		// waiter thread's getNextValue must block.
		Field field = SequenceUtils.class.getDeclaredField("sem");
		field.setAccessible(true);
		Semaphore sem = (Semaphore) field.get(null);
		sem.acquire();
		Thread waiter = new Thread(() -> SequenceUtils.getNextValue(SEQ_KEY, ""));
		waiter.start();
		// Polls until the waiter is queued, so the interrupt reaches it while it waits and not
		// before it starts waiting.
		while (!sem.hasQueuedThreads()) {
			Thread.sleep(10);
		}
		waiter.interrupt();
		// The permit is released only after the interrupt. One available permit at the end means
		// the interrupted waiter released nothing it had not acquired; a count of 2 would mean it
		// had.
		sem.release();
		waiter.join();
		assertEquals(1, sem.availablePermits());
	}

	@Test
	public void typeHandlersBindDatesAndTimesWithTheirTimeOfDay() {
		// Each handler binds its value, and the database casts it back. For example,
		// "20240102030405" must come back as "2024-01-02 03:04:05" and "030405" as "03:04:05",
		// keeping the time of day.
		assertEquals(Arrays.asList("2024-01-02 03:04:05", "2024-01-02 03:04:05", "03:04:05"),
				jdbc.execute((ConnectionCallback<List<String>>) con -> {
					// try-with-resources closes the statement; JdbcTemplate.execute manages the
					// connection.
					try (PreparedStatement ps = con.prepareStatement("SELECT CAST(? AS DATETIME), CAST(? AS DATETIME), CAST(? AS TIME)")) {
						new Date2StringHandler().setParameter(ps, 1, DateUtil.parseDate("20240102030405"), JdbcType.VARCHAR);
						new Object2TimestampHandler().setParameter(ps, 2, "20240102030405", JdbcType.TIMESTAMP);
						new Object2TimeHandler().setParameter(ps, 3, "030405", JdbcType.TIME);
						ResultSet rs = ps.executeQuery();
						rs.next();
						return Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3));
					}
				}));
	}
}
