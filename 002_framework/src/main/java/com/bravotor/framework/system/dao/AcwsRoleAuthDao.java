package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 角色权限dao
 */
public interface AcwsRoleAuthDao extends BaseDao {
	
	/**
	 * 检索用户是否具有该权限
	 * @param roleList
	 * @param authId
	 * @return
	 */
	public List<String> hasAuth(List<String> roleList,Long authId);
	
	/**
	 * 根据主键序列ID删除角色数据
	 * @param authId
	 * @return
	 */
	public Integer deleteRoleAuthByAuthId(Long authId);
	/**
	 * 根据菜单资源关联ID删除关联权限
	 * @param resId
	 * @return
	 */
	public Integer deleteRoleAuthByMenuIdResId(Long resId);
	/**
	 * 根据角色ID删除角色数据
	 * @param roleId
	 * @return
	 */
	public Integer deleteRoleAuthByRoleId(Long roleId);
	
	/**
	 * 根据参数动态条件删除角色权限数据
	 * @param QueryParam
	 * @return
	 */
	public Integer deleteRoleAuthByParams(Map<String,Object> QueryParam);
	
	/**
	 * 获取角色权限列表
	 * @param roleId
	 * @param authId
	 * @return
	 */
	public List<Map<String,Object>> getRoleAuthList(Long roleId,Long authId);

	/**
	 * 删除无效的权限数据
	 * @return
	 */
	public Integer deleteJunkData();
}
