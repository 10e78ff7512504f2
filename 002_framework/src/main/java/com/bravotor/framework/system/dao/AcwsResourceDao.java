package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 资源表Dao
 */

public interface AcwsResourceDao extends BaseDao {
	
	/**
	 * 根据资源编号和名称获取资源清单
	 * @param queryPara
	 * @return
	 */
	public List<Map<String,Object>> getResList(Map<String,Object> queryPara);

}
