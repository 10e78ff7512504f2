package com.bravotor.example.files;

import com.bravotor.framework.core.CallbackBase;
import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example's staff table, filled by the Excel import handlers and read by the download handlers
 */
@AcwsComponentMysql("exampleStaffDao")
public class ExampleStaffMysqlDaoImpl extends BaseDaoImpl {

	@Override
	public String getTableName() {
		return "EXAMPLE_STAFF";
	}

	/** inserts the rows in batches; the callback hears of each batch (import progress) */
	public int saveStaffs(List<? extends Map<String, String>> rows, CallbackBase callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LIST", rows);
		return new DBUtils(this).insertBath("insertStaffs", params, "LIST", callback);
	}

	/** rows from startRow to endRow (1-based, inclusive) in STAFF_CODE order */
	public List<Map<String, Object>> selectStaffs(int startRow, int endRow) {
		return new DBUtils(this).selectPage("selectStaffs", null, String.valueOf(startRow), String.valueOf(endRow));
	}

	public int countStaffs() {
		Integer count = new DBUtils(this).selectOne("countStaffs");
		return count == null ? 0 : count;
	}

	public boolean isCodeUsed(String staffCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("STAFF_CODE", staffCode);
		Integer count = new DBUtils(this).selectOne("countByCode", params);
		return count != null && count > 0;
	}
}
