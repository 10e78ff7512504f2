package com.bravotor.framework.core.dao;

import com.bravotor.framework.core.config.ConfigAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.core.mapreduce.GroupBy;
import org.springframework.data.mongodb.core.mapreduce.GroupByResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public interface MongoBaseDao {

	public String getTableName();

	/**
	 * 获取配置适配器
	 */
	public ConfigAdapter getConfigAdapter();

	/**
	 * 设置配置适配器
	 */
	@Deprecated
	public void setConfigAdapter(ConfigAdapter configAdapter);

	/**
	 * 获取数据源ID
	 */
	public String getDataSourceId();

	/**
	 * 根据主键删除记录
	 * 
	 * @param id
	 * @return 删除结果，主键为空时返回0
	 */
	public int deleteById(String id);

	/**
	 * 根据主键删除记录
	 * 
	 * @param id
	 * @return 删除结果
	 */
	public int deleteById(ObjectId id);

	/**
	 * 根据主键获取记录
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getRecordById(String id);

	/**
	 * 根据主键获取记录
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getRecordById(ObjectId id);

	/**
	 * 根据主键判断某条记录是否存在
	 * 
	 * @param id
	 * @return
	 */
	public boolean isRecordExistById(String id);

	/**
	 * 根据主键判断某条记录是否存在
	 * 
	 * @param id
	 * @return
	 */
	public boolean isRecordExistById(ObjectId id);

	/**
	 * 保存或者修改记录
	 * 
	 * @param params
	 * @return
	 */
	public int saveOrUpdate(Map<String, Object> params);

	/**
	 * 保存记录
	 * 
	 * @param params
	 * @return
	 */
	public int save(Map<String, Object> params);

	/**
	 * 修改记录
	 * 
	 * @param params
	 * @return
	 */
	public int update(Map<String, Object> params);

	/**
	 * 查找
	 * 
	 * @param query
	 * @return
	 */
	public List<HashMap<String, Object>> find(Query query);

	/**
	 * 查找数量
	 * 
	 * @param query
	 * @return
	 */
	public Long count(Query query);

	/**
	 * Group查询
	 * 
	 * @param criteria
	 * @param groupBy
	 * @return
	 */
	public GroupByResults<HashMap<String, Object>> group(Criteria criteria, GroupBy groupBy);
}
