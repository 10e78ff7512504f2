/*
 * Abstract base DAO for MongoDB records stored as maps. Every operation builds a fresh
 * MongoDbUtils bound to this DAO instance and delegates to it, so the helper can read this DAO,
 * including its config adapter. The String-id overloads of delete and exists reject blank ids and
 * convert the rest to ObjectId before calling the ObjectId overloads. The write methods return 0
 * for null or empty maps without creating a helper.
 */
package com.bravotor.framework.core.dao.impl;

import com.bravotor.framework.core.config.ConfigAdapter;
import com.bravotor.framework.core.dao.MongoBaseDao;
import com.bravotor.framework.core.util.MongoDbUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapreduce.GroupBy;
import org.springframework.data.mongodb.core.mapreduce.GroupByResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public abstract class MongoBaseDaoImpl implements MongoBaseDao {

	protected static Logger log = LoggerFactory.getLogger(MongoBaseDaoImpl.class);
	/**
	 * Exposed through getConfigAdapter; the deprecated setter is the only place in this class that
	 * assigns it.
	 */
	private ConfigAdapter configAdapter;

	@Override
	public ConfigAdapter getConfigAdapter() {
		return this.configAdapter;
	}

	@Override
	@Deprecated
	public void setConfigAdapter(ConfigAdapter configAdapter) {
		this.configAdapter = configAdapter;
	}

	@Override
	public int deleteById(String id) {
		// Null, empty or whitespace-only ids return 0 before any ObjectId conversion is attempted.
		if (StringUtils.isBlank(id)) {
			return 0;
		}

		// A non-blank string that is not a valid ObjectId hex string makes this constructor throw
		// IllegalArgumentException, so no count is returned.
		ObjectId oId = new ObjectId(id);
		return deleteById(oId);
	}

	@Override
	public int deleteById(ObjectId id) {
		// A new helper is created on each call and given this DAO, so no helper state carries over
		// between calls.
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.deleteById(id);
	}

	@Override
	public Map<String, Object> getRecordById(String id) {
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.getRecordById(id);
	}

	@Override
	public Map<String, Object> getRecordById(ObjectId id) {
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.getRecordById(id);
	}

	@Override
	public boolean isRecordExistById(String id) {
		if (StringUtils.isBlank(id)) {
			return false;
		}
		ObjectId oId = new ObjectId(id);
		return isRecordExistById(oId);
	}

	@Override
	public boolean isRecordExistById(ObjectId id) {
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.isRecordExistById(id);
	}

	@Override
	public int saveOrUpdate(Map<String, Object> params) {
		// A null or empty map returns 0 with no helper call; save and update use the same guard.
		if (params == null || params.size() == 0) {
			return 0;
		}
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.saveOrUpdate(params);
	}

	@Override
	public int save(Map<String, Object> params) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		MongoDbUtils dbUtils = new MongoDbUtils(this);

		return dbUtils.save(params);
	}

	@Override
	public int update(Map<String, Object> params) {
		if (params == null || params.size() == 0) {
			return 0;
		}
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.update(params);
	}

	@Override
	public List<HashMap<String, Object>> find(Query query) {

		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.find(query);
	}

	@Override
	public Long count(Query query) {

		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.count(query);
	}

	@Override
	public GroupByResults<HashMap<String, Object>> group(Criteria criteria, GroupBy groupBy) {
		MongoDbUtils dbUtils = new MongoDbUtils(this);
		return dbUtils.group(criteria, groupBy);
	}

}
