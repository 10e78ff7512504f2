package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 角色表Dao
 */
public interface AcwsRoleDao  extends BaseDao {
	
	/**
	 * 根据条件获取角色列表
	 * @param QueryParam
	 * @return
	 */
	public List<Map<String,Object>> getRoleList(Map<String,Object> QueryParam);
	
	/**
	 * 获取角色表的下一个序号值
	 * @return
	 */
	public  Integer getNextSeqNo();
	
	/**
	 * 根据角色Id或者角色名称获取角色ID和角色名称
	 * @param roleId
	 * @param roleName
	 * @return
	 */
	public List<Map<String,Object>> getRoleInfo(Long roleId,String roleName);
}
