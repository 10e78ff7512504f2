/*
 * Example jobs that drive the data access layer through three DAOs and a service spanning two data
 * sources. Each job collects results into a LinkedHashMap, so the keys come back in the order the
 * steps ran, and then deletes the rows it wrote. The static helpers record and records build the
 * row maps passed to the DAOs.
 */
package com.bravotor.example.data;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.CallbackBase;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.SequenceUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Service;

/**
 * The data access API as application code calls it, one method a job; each returns what it saw
 * and deletes the rows it wrote.
 */
@Service("exampleDataJobs")
public class ExampleDataJobs {

	@Resource
	private ExampleItemDaoImpl exampleItemDao;

	@Resource
	private ExampleShardDaoImpl exampleShardDao;

	@Resource
	private ExampleNoteDaoImpl exampleNoteDao;

	@Resource
	private ExampleItemNoteService exampleItemNoteService;

	/** 1. table CRUD from the table's metadata, plain and sharded */
	public Map<String, Object> crud() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		// AMOUNT is passed as the string "3" and no ID is set; the ID is read back from this same
		// map after save.
		Map<String, Object> item = record("NAME", "crud-pen", "AMOUNT", "3");
		exampleItemDao.save(item);
		String id = MapUtils.getString(item, "ID");
		out.put("savedId", id);
		// The update sends only ID and AMOUNT, and saveOrUpdate only ID and NAME, so the record
		// read next shows both calls applied to the one row.
		exampleItemDao.update(record("ID", id, "AMOUNT", "5"));
		exampleItemDao.saveOrUpdate(record("ID", id, "NAME", "crud-pencil"));
		out.put("record", exampleItemDao.getRecordById(id));
		out.put("exists", exampleItemDao.isRecordExistById(id));
		exampleItemDao.deleteById(id);
		// Read after deleteById, so it reports the row's state after removal.
		out.put("existsAfterDelete", exampleItemDao.isRecordExistById(id));

		// The trailing 7L matches SHOP_ID 7 in the record, and the same value goes with every
		// later call on that row.
		exampleShardDao.save(record("ID", "crud-1", "SHOP_ID", "7", "NAME", "shop 7"), 7L);
		out.put("shardRecord", exampleShardDao.getRecordById("crud-1", 7L));
		out.put("shardDeleted", exampleShardDao.deleteById("crud-1", 7L));
		return out;
	}

	/** 2. mapped SQL: select, selectOne, insert, update, delete, a page, a batch insert in chunks */
	public Map<String, Object> mappedSql() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		exampleItemDao.add("mapped-cup", 2);
		exampleItemDao.add("mapped-bowl", 4);
		exampleItemDao.add("mapped-dish", 6);
		out.put("inserted", exampleItemDao.findOneByName("mapped-cup"));
		exampleItemDao.rename("mapped-cup", "mapped-mug");
		out.put("updated", exampleItemDao.findOneByName("mapped-mug"));
		// The pattern mapped-% covers all three rows added above, including the renamed
		// mapped-mug.
		out.put("rows2to3", exampleItemDao.findPage("mapped-%", 2, 3));

		final List<Object> chunks = new ArrayList<Object>();
		// Builds 600 rows, mapped-batch-0 to mapped-batch-599, each with AMOUNT 1; each params
		// object the DAO passes to doExcute is appended to chunks through the inout list given to
		// the CallbackBase constructor.
		out.put("batchInserted", exampleItemDao.addAll(records("mapped-batch-", 600, 1), new CallbackBase(chunks) {
			@SuppressWarnings("unchecked")
			@Override
			public void onExcuted(Object inout, Object params) {
				((List<Object>) inout).add(params);
			}
		}));
		out.put("chunks", chunks);
		// Three single rows plus 600 batch rows share the mapped- prefix, so found and deleted
		// cover 603 rows when every insert succeeded.
		out.put("found", exampleItemDao.findByName("mapped-%").size());
		out.put("deleted", exampleItemDao.removeByName("mapped-%"));
		return out;
	}

	/** 3. raw SQL with :named parameters, a large result read row by row, a BLOB three ways */
	public Map<String, Object> rawSql() throws Exception {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		// Writes 5000 rows, raw-0 to raw-4999, each with AMOUNT 1, and no callback is given.
		exampleItemDao.addAll(records("raw-", 5000, 1), null);
		out.put("updated", exampleItemDao.addToAmount("raw-%", 1));
		out.put("streamed", exampleItemDao.sumByName("raw-%"));

		// The PHOTO bytes come from a ten-character ASCII string, so the three reads below can be
		// compared with the same text.
		Map<String, Object> item = record("NAME", "raw-photo", "PHOTO", "ACWS photo".getBytes(StandardCharsets.UTF_8));
		exampleItemDao.save(item);
		String id = MapUtils.getString(item, "ID");
		// The second argument selects the form of the returned value; the casts below take "bytes"
		// as a byte array and "stream" as an InputStream.
		out.put("photoAsString", exampleItemDao.getPhoto(id, "string"));
		out.put("photoBytes", ((byte[]) exampleItemDao.getPhoto(id, "bytes")).length);
		out.put("photoFromStream", IOUtils.toString((InputStream) exampleItemDao.getPhoto(id, "stream"), StandardCharsets.UTF_8));
		// raw-photo also begins with raw-, so the photo row is deleted together with the batch.
		out.put("deleted", exampleItemDao.removeByName("raw-%"));
		return out;
	}

	/** 4. a DAO on the second data source, and one transaction over both data sources */
	public Map<String, Object> twoDataSources() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		Map<String, Object> item = record("NAME", "tx-committed");
		Map<String, Object> note = record("TEXT", "written with its item");
		// Only the third argument differs between the two calls; only a BusinessException from the
		// second call is caught, and any other exception ends the job.
		exampleItemNoteService.saveWithNote(item, note, false);
		Map<String, Object> item2 = record("NAME", "tx-rolled-back");
		Map<String, Object> note2 = record("TEXT", "rolled back with its item");
		try {
			exampleItemNoteService.saveWithNote(item2, note2, true);
		} catch (BusinessException e) {
			out.put("error", e.getMessage());
		}
		// Both rows are looked up by the IDs found in their maps after the first call.
		out.put("note", exampleNoteDao.getRecordById(MapUtils.getString(note, "ID")));
		out.put("committedItem", exampleItemDao.isRecordExistById(MapUtils.getString(item, "ID")));
		// If no ID was put into item2 or note2, string concatenation shows it as null.
		out.put("rolledBackIds", item2.get("ID") + "," + note2.get("ID"));
		out.put("rolledBackItem", exampleItemDao.isRecordExistById(MapUtils.getString(item2, "ID")));
		out.put("rolledBackNote", exampleNoteDao.isRecordExistById(MapUtils.getString(note2, "ID")));
		// Only the first pair is deleted; the second pair is only checked for existence.
		exampleNoteDao.deleteById(MapUtils.getString(note, "ID"));
		exampleItemDao.deleteById(MapUtils.getString(item, "ID"));
		return out;
	}

	/** 5. sequence values of a key, across its cached blocks, and of two subkeys of the key */
	public Map<String, Object> sequence(String key) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		List<Long> values = new ArrayList<Long>();
		// i runs from 0 through STEP_SEQUENCE inclusive, so STEP_SEQUENCE + 1 values are fetched
		// under the empty subkey; with a step of 20 that is 21 calls.
		for (int i = 0; i <= SequenceUtils.STEP_SEQUENCE; i++) {
			values.add(SequenceUtils.getNextValue(key, ""));
		}
		out.put("values", values);
		// A is asked twice around one call for B, so subKeyA and subKeyA2 show two successive
		// values of the same subkey.
		out.put("subKeyA", SequenceUtils.getNextValue(key, "A"));
		out.put("subKeyB", SequenceUtils.getNextValue(key, "B"));
		out.put("subKeyA2", SequenceUtils.getNextValue(key, "A"));
		return out;
	}

	private static Map<String, Object> record(Object... keysAndValues) {
		Map<String, Object> record = new HashMap<String, Object>();
		// Arguments alternate key and value: an odd count throws ArrayIndexOutOfBoundsException at
		// i + 1, a non-String key throws ClassCastException, and a repeated key keeps its last
		// value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			record.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return record;
	}

	private static List<Map<String, Object>> records(String namePrefix, int count, int amount) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
			// Names are the prefix plus the index from 0, and every row gets the same AMOUNT.
			rows.add(record("NAME", namePrefix + i, "AMOUNT", amount));
		}
		return rows;
	}
}
