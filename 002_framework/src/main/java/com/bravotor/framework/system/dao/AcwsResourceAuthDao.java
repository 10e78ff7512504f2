package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 资源权限关系表Dao
 */
public interface AcwsResourceAuthDao extends BaseDao{
	
	/**
	 * 获取资源权限列表中最大编号下一个值
	 * @param resId
	 * @param authType
	 * @return
	 */
	public Integer getNextSeqNo(Long resId,Integer authType);
	
	/**
	 * 根据菜单Id获取关联的资源权限信息
	 * @param QueryParam
	 * @return
	 */
	public List<Map<String,Object>> getResAuthList(Map<String,Object> QueryParam);
	
	/**
	 * 删除无效的资源权限
	 * @return 受影响的数据量
	 */
	public Integer deleteJunkData();
}
