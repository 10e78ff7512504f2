package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 角色用户dao
 */
public interface AcwsRoleUserDao extends BaseDao {
	
	/**
	 * 根据角色idsList获取清单
	 * @param roleIdsList
	 * @return
	 */
	public List<Map<String,Object>> getMenuListByRoleIds(List<Long> roleIdsList);
	
	/**
	 * 根据菜单Id获取关联的资源权限信息
	 * @param userId
	 * @param menuId
	 * @return
	 */
	public Map<String,Object> getMyResourceByMenuId(Long userId,Long menuId);
	
	/**
	 * 根据资源Id和角色Ids获取权限列表
	 * @param resId
	 * @param roleIds
	 * @return
	 */
	public List<Long> getAuthIdsByResId(Long resId,List<Long> roleIds);
	
	/**
	 * 判断用户是否有该资源上的任意权限
	 * @param resId
	 * @param roleIds
	 * @return
	 */
	public Boolean hasAuthByResId(Long resId,List<Long> roleIds);
	/**
	 * 根据权限查询是否有该权限
	 * @param authId
	 * @param roleIds
	 * @return
	 */
	public Boolean hasAuthByAuthId(Long authId,List<Long> roleIds);
	
	/**
	 * 根据用户Id获取关联的角色Id
	 * @param userId
	 * @return
	 */
	public List<Long> getRoleListByUserId(Long userId);
	
	/**
	 * 根据角色Id删除用户角色关系信息
	 * @param roleId
	 * @return
	 */
	public Integer deleteRoleUserByRoleId(Long roleId);
	
	/**
	 * 批量删除指定角色下的用户角色关系
	 * @param roleId
	 * @param userIds
	 * @return
	 */
	public Integer batchDeleteUserRole(Long roleId,List<Long> userIds);
	
	/**
	 * 删除无效的用户角色关系
	 * @return
	 */
	public Integer deleteJunkData();
	/**
	 * 获取被分配权限的用户信息
	 * @return
	 */
	public List<Map<String,Object>> getRoleUserList(Long roleId,List<Long> userIdList,String startRow,String endRow);
	
	/**
	 * 获取被分配权限的用户数
	 * @return
	 */
	public Integer getRoleUserListCount(Long roleId,List<Long> userIdList);
	
	
	
	
}
