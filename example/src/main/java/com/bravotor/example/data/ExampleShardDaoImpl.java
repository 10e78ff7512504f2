package com.bravotor.example.data;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;

/**
 * A sharded table: its rows go to EXAMPLE_SHARD0 or EXAMPLE_SHARD1 by SHOP_ID % 2, given as multiValue
 * (save(row, shopId), getRecordById(id, shopId), ...).
 */
@AcwsComponentMysql("exampleShardDao")
public class ExampleShardDaoImpl extends BaseDaoImpl {

	public ExampleShardDaoImpl() {
		setTableCount(2);
	}

	@Override
	public String getTableName() {
		return "EXAMPLE_SHARD";
	}
}
