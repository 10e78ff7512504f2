package com.bravotor.example.mongo;

import com.bravotor.framework.core.dao.impl.MongoBaseDaoImpl;

/**
 * The caller's Mongo DAO: the documents of the collection example_note, on the server named by the
 * settings bean exampleMongoConfig.
 */
public class ExampleNoteDao extends MongoBaseDaoImpl {
	@Override
	public String getTableName() {
		return "example_note";
	}

	@Override
	public String getDataSourceId() {
		return "exampleMongoConfig";
	}
}
