package com.bravotor.framework.core.dao;

import java.util.Map;

/**
 * 数据操作基础类
 * 
 */
public interface BaseDao {

	/**
	 * 获取表名，如果是分表和分库，则返回分库分表的表前缀
	 * 
	 * @return
	 */
	public String getTableName();

	/**
	 * 转换SQL的ID
	 */
	public String getFullSqlId(String sqlId);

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
	 * 根据主键删除记录（分库分表）
	 * 
	 * @param id
	 * @return 删除结果，主键为空时返回0
	 */
	public int deleteById(String id, Long multiValue);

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
	public Map<String, Object> getRecordById(String id, Long multiValue);

	/**
	 * 根据主键判断某条记录是否存在
	 * 
	 * @param id
	 * @return
	 */
	public boolean isRecordExistById(String id);

	/**
	 * 保存或者修改记录
	 * 
	 * @param params
	 * @return
	 */
	public int saveOrUpdate(Map<String, Object> params);

	/**
	 * 保存或者修改记录
	 * 
	 * @param params
	 * @return
	 */
	public int saveOrUpdate(Map<String, Object> params, Long multiValue);

	/**
	 * 保存记录
	 * 
	 * @param params
	 * @return
	 */
	public int save(Map<String, Object> params);

	/**
	 * 保存记录
	 * 
	 * @param params
	 * @return
	 */
	public int save(Map<String, Object> params, Long multiValue);

	/**
	 * 修改记录
	 * 
	 * @param params
	 * @return
	 */
	public int update(Map<String, Object> params);

	/**
	 * 修改记录
	 * 
	 * @param params
	 * @return
	 */
	public int update(Map<String, Object> params, Long multiValue);

	/**
	 * 获取分表数
	 * 
	 * @return 返回表总数
	 */
	public int getTableCount();

	/**
	 * 设置分表数
	 * 
	 * @param tableCount
	 */
	public void setTableCount(int tableCount);

	/**
	 * 获取分库分表的表名
	 * 
	 * @param multiValue
	 * @return
	 */
	public String getMultiTableName(Long multiValue);
}
