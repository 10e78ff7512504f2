package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.Date;

/**
 * 系统公共dao
 */
public interface AcwsSystemCommonDao extends BaseDao {
	
	/**
	 * 获取系统时间
	 * @return
	 */
	public Date getSysdate(); 
}
