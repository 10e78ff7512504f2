package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.Map;

public interface AcwsSequenceDao  extends BaseDao{
	
	/**
	 * 查询序列值
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public Map<String,Object> select(String tableName,String columnName);
	/**
	 * 执行更新操作
	 * @param tableName
	 * @param columnName
	 * @param nextValue
	 * @param increamentBy
	 * @return
	 */
	public int updateNextValue(String tableName,String columnName,long nextValue,int increamentBy);
}
