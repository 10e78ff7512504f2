/*
 * Tests a MongoDB note DAO through the example's bean. Every document a test saves carries this
 * instance's random run marker, and thisRun() filters on it. Queries therefore see only this
 * test's documents, and the After hook deletes just those. The tests cover save, read, update and
 * delete by id; queries, counts and group-by; refusal of settings that lack a user; and adapter
 * lookup for a DAO built outside the context.
 */
package com.bravotor.framework.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravotor.example.mongo.ExampleNoteDao;
import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.config.ConfigPropertiesAdapter;
import com.bravotor.framework.core.util.EncryptUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.mongodb.core.mapreduce.GroupBy;
import org.springframework.data.mongodb.core.mapreduce.GroupByResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class MongoBaseDaoTest extends AcwsWebTestBase {
	private ExampleNoteDao dao;
	/** marks this run's documents */
	private final String run = UUID.randomUUID().toString();

	@Before
	public void setUpDao() {
		// The DAO is fetched from the context before each test, so it has its configured data
		// source.
		dao = context.getBean("exampleMongoNoteDao", ExampleNoteDao.class);
	}

	@After
	public void deleteDocuments() {
		// Only documents carrying this run's marker are deleted, one by one through deleteById.
		for (HashMap<String, Object> doc : dao.find(thisRun())) {
			dao.deleteById((String) doc.get("_id"));
		}
	}

	private Query thisRun() {
		return new Query(Criteria.where("run").is(run));
	}

	private Map<String, Object> note(String type, String title) {
		Map<String, Object> note = new HashMap<String, Object>();
		note.put("run", run);
		note.put("type", type);
		note.put("title", title);
		return note;
	}

	/** save, read back, saveOrUpdate of a new and of an existing document, deleteById */
	@Test
	public void saveReadUpdateDelete() {
		Map<String, Object> first = note("a", "first");
		dao.save(first);
		// save is expected to put the generated _id into the map that was passed in.
		String id = first.get("_id").toString();
		assertEquals("first", dao.getRecordById(id).get("title"));
		assertTrue(dao.isRecordExistById(id));

		// saveOrUpdate inserts a map without _id, and updates one that carries an existing _id. A
		// count of 2 shows the update added no duplicate.
		dao.saveOrUpdate(note("b", "second"));
		first.put("title", "first changed");
		dao.saveOrUpdate(first);
		assertEquals("first changed", dao.getRecordById(id).get("title"));
		assertEquals(2L, dao.count(thisRun()).longValue());

		dao.deleteById(id);
		assertFalse(dao.isRecordExistById(id));
		List<HashMap<String, Object>> left = dao.find(thisRun());
		assertEquals(1, left.size());
		assertEquals("second", left.get(0).get("title"));
	}

	/** settings without a user: the DAO refuses before connecting, naming the missing setting */
	@Test
	public void settingsWithoutUserAreRefused() {
		ConfigPropertiesAdapter noUser = new ConfigPropertiesAdapter() {
			@Override
			public Properties makeProperties() {
				Properties p = new Properties();
				p.setProperty("server", "localhost:27017");
				p.setProperty("db", "example");
				// The password is stored in the Druid-encrypted form that the adapter expects, so
				// the only missing setting is the user.
				p.setProperty("password", EncryptUtils.getDruidEncryptString("example"));
				return p;
			}
		};
		// initProperties is run before registration, so the adapter is fully loaded when the DAO
		// looks it up.
		noUser.initProperties();
		((ConfigurableApplicationContext) context).getBeanFactory().registerSingleton("mongoNoUser" + run, noUser);
		// The data source id includes the run marker, so repeated runs don't register the same
		// singleton name twice.
		ExampleNoteDao noUserDao = new ExampleNoteDao() {
			@Override
			public String getDataSourceId() {
				return "mongoNoUser" + run;
			}
		};
		try {
			noUserDao.count(new Query());
			fail();
		} catch (BusinessException e) {
			// The message must name the missing key in brackets.
			assertTrue(e.getMessage(), e.getMessage().contains("[user]"));
		}
	}

	/** find with a Query, count, group by a key with counts */
	@Test
	public void findCountGroup() {
		dao.save(note("a", "one"));
		dao.save(note("b", "two"));
		dao.save(note("a", "three"));

		List<HashMap<String, Object>> found = dao.find(thisRun().addCriteria(Criteria.where("type").is("a")));
		assertEquals(2, found.size());
		// _id comes back as a String, not a Mongo ObjectId.
		assertTrue(found.get(0).get("_id") instanceof String);
		assertEquals(3L, dao.count(thisRun()).longValue());

		// Each group starts at count 0, and the reduce adds 1 per document, giving a:2 and b:1.
		// getCount is the total of 3 documents grouped.
		GroupByResults<HashMap<String, Object>> groups = dao.group(Criteria.where("run").is(run),
				GroupBy.key("type").initialDocument("{count: 0}").reduceFunction("function(doc, prev) { prev.count += 1; }"));
		Map<Object, Object> counts = new HashMap<Object, Object>();
		for (HashMap<String, Object> group : groups) {
			counts.put(group.get("type"), ((Number) group.get("count")).intValue());
		}
		assertEquals(2, counts.get("a"));
		assertEquals(1, counts.get("b"));
		assertEquals(3, (int) groups.getCount());
	}

	/** a second DAO on the same settings gets them as its config adapter too */
	@Test
	public void secondDaoGetsTheConfigAdapter() {
		// The bean DAO is used first. A DAO built with new, outside the context, is then expected
		// to resolve the very same exampleMongoConfig bean on its first call.
		dao.count(thisRun());
		ExampleNoteDao second = new ExampleNoteDao();
		second.count(thisRun());
		assertSame(context.getBean("exampleMongoConfig"), second.getConfigAdapter());
	}
}
