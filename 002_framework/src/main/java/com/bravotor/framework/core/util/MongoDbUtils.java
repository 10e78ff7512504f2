/*
 * Runs MongoDB reads and writes for one dao, whose table name is the collection and whose
 * data-source id selects the connection. The constructor takes a MongoTemplate from the static
 * templateMap, or builds one in initMongoTemplate and caches it, so later instances for that id
 * share one client. Each query method reads dao.getTableName() at call time and delegates to that
 * template. Map reads turn an ObjectId _id into hex text; save and saveOrUpdate turn a string _id
 * back into an ObjectId before writing.
 */
package com.bravotor.framework.core.util;

import com.alibaba.druid.filter.config.ConfigTools;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.bravotor.framework.core.config.ConfigAdapter;
import com.bravotor.framework.core.dao.MongoBaseDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.mapreduce.GroupBy;
import org.springframework.data.mongodb.core.mapreduce.GroupByResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class MongoDbUtils {
	private static final int OP_ADD=1;
	private static final int OP_UPD=2;
	private static final int OP_DEL=3;
	private static final int OP_SEL=4;

	/**
	 * Keyed by data-source id and shared by every instance, so at most one client is cached per
	 * id.
	 */
	public static Map<String,MongoTemplate> templateMap=new ConcurrentHashMap<>();
	private  MongoBaseDao dao;
	private MongoTemplate mongoTemplate;
	/**
	 * The dao needs a non-blank data-source id. Lookup and build both run under the templateMap
	 * lock, so two threads for the same id do not both open a client. On a cache hit, the
	 * ConfigAdapter is fetched only if the dao has none; on a miss, initMongoTemplate sets it.
	 */
	public MongoDbUtils(MongoBaseDao dao){
		this.dao=dao;

		String dataSourceId=dao.getDataSourceId();
		if(StringUtils.isBlank(dataSourceId)){
			ExceptionUtils.throwAcwsException("MongoDbUtils#BaseDao#dataSourceId没有指定!");
		}
		synchronized (templateMap) {
			mongoTemplate=templateMap.get(dataSourceId);
			if(mongoTemplate==null){
				mongoTemplate=initMongoTemplate(dataSourceId);
				if(mongoTemplate!=null){
					templateMap.put(dataSourceId,mongoTemplate);
				}
			}else if(dao.getConfigAdapter()==null){
				dao.setConfigAdapter(ConfigUtils.getInstance(dataSourceId));
			}
		}

	}
	public ConfigAdapter getConfigAdapter() {
		return dao.getConfigAdapter();
	}
	public Map<String,Object> getRecordById(ObjectId id) {
		if (id == null) {
			ExceptionUtils.throwAcwsException("Dao#getRecordById()的参数id不能为空!");
		}

		String tableName=dao.getTableName();
		if(mongoTemplate ==null) {
			ExceptionUtils.throwAcwsException("mongodb未连接!");
		}

		Query query = new Query(Criteria.where("_id").is(id));
		return changeId((HashMap<String,Object>)mongoTemplate.findOne(query,new HashMap<String,Object>().getClass(),tableName));
	}
	/**
	 * String variant: the id goes into the criteria as text, while saveOrUpdate parses string ids
	 * into ObjectId first.
	 */
	public Map<String,Object> getRecordById(String id) {
		if (StringUtils.isBlank(id)) {
			ExceptionUtils.throwAcwsException("Dao#getRecordById()的参数id不能为空!");
		}

		String tableName=dao.getTableName();
		if(mongoTemplate ==null) {
			ExceptionUtils.throwAcwsException("mongodb未连接!");
		}

		Query query = new Query(Criteria.where("_id").is(id));
		return changeId((HashMap<String,Object>)mongoTemplate.findOne(query,new HashMap<String,Object>().getClass(),tableName));
	}
	/**
	 * A record exists only when a non-null, non-empty map comes back from getRecordById.
	 */
	public boolean isRecordExistById(ObjectId id) {
		Map<String, Object> record = getRecordById(id);
		if (record != null && record.size() > 0) {
			return true;
		}
		return false;
	}
	public boolean isRecordExistById(String id) {
		Map<String, Object> record = getRecordById(id);
		if (record !=null && record.size() >0) {
			return true;
		}
		return false;
	}
	/**
	 * Each ObjectId _id is rewritten in place to hex, as changeId does; other _id types are kept.
	 */
	public List<HashMap<String,Object>> find(Query query){
		String tableName=dao.getTableName();
		List<HashMap<String,Object>> ret= (List)mongoTemplate.find(query,new HashMap<String,Object>().getClass(),tableName);
		for(Map<String,Object> rec:ret){
			Object id = MapUtils.getObject(rec, "_id");
			if (id instanceof ObjectId) {
				id = ((ObjectId) id).toHexString();
				MapUtils.safeAddToMap(rec,"_id",id);
			}
		}
		return ret;
	}
	/**
	 * Typed variant: Spring maps documents onto entityClass and no _id rewriting happens.
	 */
	public <T> List<T> find(Query query,Class<T> entityClass){
		String tableName=dao.getTableName();
		return mongoTemplate.find(query,entityClass,tableName);
	}
	/**
	 * Changes the caller's map: _id becomes the ObjectId from getObjectId, so a missing _id is
	 * generated and a string must be valid hex. The count returned is fixed at 1.
	 */
	public int save(Map<String,Object> params) {
		String tableName = dao.getTableName();
		Object id = MapUtils.getObject(params, "_id");

		ObjectId oId = getObjectId(id);
		params.put("_id", oId);
		mongoTemplate.insert(params,tableName);
		return 1;
	}

	public int update(Map<String, Object> params) {
		ExceptionUtils.throwAcwsException("暂时不支持");
		return 0;
	}

	/**
	 * The _id is read as text and resolved to an ObjectId. If that document exists,
	 * mongoTemplate.save replaces it whole with record. Otherwise save inserts it, resolving _id
	 * again from the record itself. Both branches return 0.
	 */
	public int saveOrUpdate(Map<String, Object> record) {
		String tableName = dao.getTableName();
		if (StringUtils.isBlank(tableName)) {
			throw new RuntimeException("数据保存时表名没有指定！");
		}

		if (record == null || record.size() == 0) {
			throw new IllegalArgumentException(StringUtils.replace("【%1】表保存记录时需要保存的记录为空!", "%1", tableName));
		}

		if(mongoTemplate ==null) {
			ExceptionUtils.throwAcwsException("mongodb未连接!");
		}

		String id = MapUtils.getString(record, "_id");
		ObjectId oId = getObjectId(id);
		if (isRecordExistById(oId)) {
			record.put("_id", oId);
			mongoTemplate.save(record, tableName);
		} else {
			save(record);
		}
		return 0;
	}

	/**
	 * Removes every document with this _id and returns 1 whatever the match count.
	 */
	public int deleteById(ObjectId id) {
		if(mongoTemplate ==null) {
			ExceptionUtils.throwAcwsException("mongodb未连接!");
		}
		mongoTemplate.remove(new Query(Criteria.where("_id").is(id)), dao.getTableName());
		return 1;
	}

	/**
	 * The properties server, db, user and password must all be non-blank, and the resolved
	 * ConfigAdapter is stored on the dao. The password goes through Druid's ConfigTools.decrypt.
	 * db serves as both the SCRAM-SHA-1 authentication database and the template's database.
	 */
	private synchronized MongoTemplate initMongoTemplate(String dataSourceId) {
		if(mongoTemplate!=null){
			return mongoTemplate;
		}
		ConfigAdapter configAdapter = ConfigUtils.getInstance(dataSourceId);
		if (configAdapter == null) {
			ExceptionUtils.throwAcwsException("MongoDbUtils配置数据读取失败!beanid=" + dataSourceId);
		}
		dao.setConfigAdapter(configAdapter);
		Properties p = configAdapter.getProperties();

		if (p == null) {
			ExceptionUtils.throwAcwsException("MongoDbUtils配置数据读取失败!beanid=" + dataSourceId+",数据没有配置!");
		}

		String server=p.getProperty("server");
		String db=p.getProperty("db");
		String user=p.getProperty("user");
		String password=p.getProperty("password");

		if(StringUtils.isBlank(server)){
			ExceptionUtils.throwAcwsException("MongoDbUtils#BaseDao#dataSourceId格式错误，参数[服务器]没有指定!");
		}
		if(StringUtils.isBlank(db)){
			ExceptionUtils.throwAcwsException("MongoDbUtils#BaseDao#dataSourceId格式错误，参数[DB]没有指定!");
		}
		if(StringUtils.isBlank(user)){
			ExceptionUtils.throwAcwsException("MongoDbUtils#BaseDao#dataSourceId格式错误，参数[user]没有指定!");
		}
		if(StringUtils.isBlank(password)){
			ExceptionUtils.throwAcwsException("MongoDbUtils#BaseDao#dataSourceId格式错误，参数[password]没有指定!");
		}
		MongoClient client=null;

		List<ServerAddress> serverList = new ArrayList<>();
		// server is a comma list of host[:port]; blank entries are skipped and a missing port
		// means 27017. For example, "h1:27018,h2" gives h1 on 27018 and h2 on 27017.
		String[] servers=StringUtils.split(server,",");
		for(String myserver:servers){
			if(StringUtils.isBlank(myserver)){
				continue;
			}
			String[] sp=StringUtils.split(myserver, ":");

			String serverAddress="";
			String serverPort="";
			if(sp.length==1){
				serverAddress=sp[0];
				serverPort="27017";
			}else if(sp.length>1 ){
				serverAddress=sp[0];
				serverPort=sp[1];
			}
			int iPort=0;
			try {
				// A non-numeric port such as "h1:abc" is reported through ExceptionUtils, naming
				// that entry.
				iPort=Integer.parseInt(serverPort);
			}catch(Exception e){
				ExceptionUtils.throwAcwsException("MongoDbUtils#BaseDao#dataSourceId格式错误，参数[port]不正确!server="+myserver);
			}
			serverList.add(new ServerAddress(serverAddress, iPort));
		}

		MongoCredential credentials=null;

		try {
			credentials= MongoCredential
					.createScramSha1Credential(user, db, ConfigTools.decrypt(password).toCharArray());
		}catch (Exception e){
			ExceptionUtils.throwAcwsException(e);
		}
		client=new MongoClient(serverList,Arrays.asList(credentials));

		return new MongoTemplate(client,db);
	}


	/**
	 * A String is parsed as ObjectId hex and an ObjectId passes through. Other types are reported
	 * as unsupported, and null gets a new id from TimeIdUtils.getNextHexId for the dao's table.
	 */
	private ObjectId getObjectId(Object id) {
		ObjectId oId = null;
		if (id instanceof String) {
			oId = new ObjectId((String) id);
		} else if (id instanceof ObjectId) {
			oId = (ObjectId) id;
		} else if (id != null) {
			ExceptionUtils.throwAcwsException("_id类型不支持。class=" + id.getClass().getSimpleName());
		} else {
			String tableName = dao.getTableName();
			oId = new ObjectId(TimeIdUtils.getNextHexId(tableName));
		}
		return oId;
	}
	/**
	 * Uses HashMap as the entity type, so no entity mapping shapes the count.
	 */
	public Long count(Query query){
		return count(query,new HashMap().getClass());
	}


	/**
	 * 总记录数
	 * @param query
	 * @param entityClass
	 * @param <T>
	 * @return
	 */
	public <T> Long count(Query query,Class<T> entityClass){
		String tableName=dao.getTableName();
		return mongoTemplate.count(query,entityClass,tableName);
	}
	public <T> GroupByResults<T> group(Criteria criteria, GroupBy groupBy,Class<T> entityClass){
		String tableName=dao.getTableName();
		return mongoTemplate.group(criteria,tableName,groupBy,entityClass);
	}
	public GroupByResults<HashMap<String,Object>> group(Criteria criteria, GroupBy groupBy){
		return (GroupByResults)group(criteria,groupBy,new HashMap().getClass());
	}
	private List<HashMap<String,Object>> changeId(List<HashMap<String,Object>> srcList){
		for (HashMap<String,Object> rec:srcList){
			changeId(rec);
		}
		return srcList;
	}
	/**
	 * Replaces an ObjectId _id with its 24-character hex string; any other _id is left unchanged.
	 */
	private HashMap<String,Object> changeId(HashMap<String,Object> src){
		Object id = MapUtils.getObject(src, "_id");
		if (id instanceof ObjectId) {
			id = ((ObjectId) id).toHexString();
			MapUtils.safeAddToMap(src,"_id",id);
		}
		return src;
	}
}
