package com.bravotor.example.data;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;

/**
 * EXAMPLE_NOTE of the second database: getDataSourceId names its data source (a bean of
 * acws-example-context.xml and an entry of acwsDataSource).
 */
@AcwsComponentMysql("exampleNoteDao")
public class ExampleNoteDaoImpl extends BaseDaoImpl {

	@Override
	public String getTableName() {
		return "EXAMPLE_NOTE";
	}

	@Override
	public String getDataSourceId() {
		return "dsExample2";
	}
}
