package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 菜单资源关联dao
 */
public interface AcwsMenuResDao extends BaseDao {
	
	/**
	 * 获取菜单资源关联信息
	 * @param QueryPrama
	 * @return
	 */
	public List<Map<String,Object>> getMenuResList(Map<String,Object> QueryPrama);
	
	/**
	 * 获取菜单资源以及对应的关联信息（角色赋权用）
	 * @return
	 */
	public List<Map<String,Object>> getMenuResDetailList(Map<String,Object> QueryPrama);

	/**
	 * 查询最大的序列号
	 * @param menuId
	 * @return
	 */
	public Integer getNextSeqNo(Long menuId);
	
	/**
	 * 删除无效的菜单关联数据
	 * @return
	 */
	public Integer deleteJunkData();
}
