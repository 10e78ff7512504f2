package com.bravotor.example.data;

import com.bravotor.framework.core.CallbackBase;
import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.db.ResultSetIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EXAMPLE_ITEM of the program's database: table CRUD comes from BaseDaoImpl, the rest goes through DBUtils
 * (statements in mybatis/example/ExampleItemDaoImpl.xml).
 */
@AcwsComponentMysql("exampleItemDao")
public class ExampleItemDaoImpl extends BaseDaoImpl {

	@Override
	public String getTableName() {
		return "EXAMPLE_ITEM";
	}

	public List<Map<String, Object>> findByName(String name) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		return dbUtil.select("selectByName");
	}

	public Map<String, Object> findOneByName(String name) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		return dbUtil.selectOne("selectByName");
	}

	/** rows startRow..endRow (1-based, inclusive) of the items named like the pattern */
	public List<Map<String, Object>> findPage(String name, int startRow, int endRow) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		return dbUtil.selectPage("selectByName", String.valueOf(startRow), String.valueOf(endRow));
	}

	public int add(String name, int amount) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		dbUtil.addParamter("AMOUNT", amount);
		return dbUtil.insert("insertItem");
	}

	/** rows: maps NAME, AMOUNT; inserted in chunks, the callback is told each chunk's {index, count} */
	public int addAll(List<Map<String, Object>> rows, CallbackBase callback) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("ROWS", rows);
		return dbUtil.insertBath("insertItems", "ROWS", callback);
	}

	public int rename(String name, String newName) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		dbUtil.addParamter("NEW_NAME", newName);
		return dbUtil.update("updateName");
	}

	public int removeByName(String name) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		return dbUtil.delete("deleteByName");
	}

	/** raw SQL with :named parameters */
	public int addToAmount(String name, int delta) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.addParamter("NAME", name);
		dbUtil.addParamter("DELTA", delta);
		return dbUtil.excuteSql("UPDATE EXAMPLE_ITEM SET AMOUNT = AMOUNT + :DELTA WHERE NAME LIKE :NAME");
	}

	/** PHOTO as String, byte[] or InputStream (as = "string", "bytes" or "stream") */
	public Object getPhoto(String id, String as) {
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.setCanQueryBlobAsString("string".equals(as));
		dbUtil.setCanQueryBlobAsBytes("bytes".equals(as));
		dbUtil.setCanQueryBlobAsInputStream("stream".equals(as));
		dbUtil.addParamter("ID", id);
		return dbUtil.getDataBySQL("SELECT PHOTO FROM EXAMPLE_ITEM WHERE ID = :ID").get(0).get("PHOTO");
	}

	/** reads the items named like the pattern one row at a time: {ROWS, AMOUNT (sum)} */
	public Map<String, Object> sumByName(String name) {
		DBUtils dbUtil = new DBUtils(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("NAME", name);
		ResultSetIterator rsi = dbUtil.getResultSetIteratorBySqlId("selectByName", params);
		long rows = 0;
		long amount = 0;
		try {
			while (rsi.hasNext()) {
				amount += MapUtils.getLongValue(rsi.next(), "AMOUNT");
				rows++;
			}
		} finally {
			DBUtils.releaseCurrentResultSetIterator(rsi);
		}
		Map<String, Object> sum = new HashMap<String, Object>();
		sum.put("ROWS", rows);
		sum.put("AMOUNT", amount);
		return sum;
	}
}
