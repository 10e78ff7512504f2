package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Title: 角色－菜单资源表dao
 */
public interface AcwsRoleMenuResDao extends BaseDao {
	
	/**
	 * 根据条件删除数据信息并返回删除的数据量（暂时用于角色信息的变更）
	 * @param inParam
	 * @return
	 */
	public Integer deleteRoleMenuResByParams(Map<String,Object> inParam);
	/**
	 * 删除角色无效配置数据(角色无效，资源无效，机构无效)
	 * @return 删除的数据量
	 */
	public Integer deleteJunkData();
	/**
	 * 获取角色菜单资源列表清单
	 * @param QueryPara
	 * @return
	 */
	public List<Map<String,Object>> getRoleMenuResList(Map<String,Object> QueryPara);
}
