package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.Map;

/**
 * Reads and advances a sequence row identified by key and subKey; updateNextValue takes the new
 * value and the step.
 */
public interface AcwsSequenceDao  extends BaseDao{
	
	/**
	 * 查询序列值
	 * @param key
	 * @param subKey
	 * @return
	 */
	public Map<String,Object> select(String key,String subKey);
	/**
	 * 执行更新操作
	 * @param key
	 * @param subKey
	 * @param nextValue
	 * @param step
	 * @return
	 */
	public int updateNextValue(String key,String subKey,long nextValue,int step);
}
