package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 线程池dao
 */
public interface AcwsThreadPoolDao extends BaseDao {

	/**
	 * 查询系统所有的线程池信息
	 * @param poolId
	 * @param poolCd
	 * @param poolName
	 * @return
	 */
	public List<Map<String, Object>> selectThreadPoolList(Long poolId, String poolCd,String poolName);
}
