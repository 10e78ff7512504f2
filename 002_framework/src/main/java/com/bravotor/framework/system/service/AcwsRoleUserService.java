package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * <b>权限配置处理服务</b>
 * <p>
 * 接口 [角色, 用户权限] / 菜单 / 权限维护
 * </p>
 */
public interface AcwsRoleUserService {

    /**
     * 查询我自己的功能权限 根据menuId
     * @param menuId
     * @return
     */
    public Map<String, Object> getMyResourceByMenuId(Long menuId);
    
    /**
     * 查询我自己的权限ID列表 根据resId
     * @param resId
     * @return
     */
    public List<Long> getMyAuthIdsByResId(Long resId);
    
    /**
     * 查询我拥有的角色列表
     * @return
     */
    public List<Long> getMyRoleList();
    
    /**
     * 查询某用户拥有的角色
     * @param userId
     * @return
     */
    public List<Long> getRoleListByUserId(Long userId);
    
    /**
     * 查询我可以访问的所有菜单列表
     * @return
     */
    public List<Map<String, Object>> getMyMenuList();
    
    /**
     * 查询我可以访问的所有菜单列表[开发控制台全部查询] 没有权限控制
     * @return
     */
    public List<Map<String, Object>> getMyMenuListAsDev();

    /**
     * 判定当前菜单是否有权访问该功能ID
     * @param resId
     * @return
     */
    public Boolean hasAuthByResId(Long resId);

    /**
     * 判定当前菜单是否有权访问该权限ID
     * @param authId
     * @return
     */
    public Boolean hasAuthByAuthId(Long authId);

    /**
     * 查询acws角色列表信息
     *
     * @param params
     * @return
     */
    public List<Map<String, Object>> getRoleList(Map<String, Object> params);

    /**
     * 保存或修改角色信息
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    public Integer saveOrUpdateRoleInfo(Map<String, Object> params) throws BusinessException;

    /**
     * 角色权限的复制
     * copyRoleId可以为空 可以removeUserId removeResType
     *
     * @param params
     * @return
     */
    public Integer copyRoleInfo(Map<String, Object> params) throws BusinessException;

    /**
     * 更新角色的顺序
     *
     * @param roleIdList
     * @param userId
     * @return
     * @throws BusinessException
     */
    public Integer updateRoleSort(List<Long> roleIdList, Long userId) throws BusinessException;

    /**
     * 删除角色信息 [需要同时删除配置信息]
     *
     * @param roleId
     * @return
     * @throws BusinessException
     */
    public Integer deleteRole(Long roleId) throws BusinessException;

    /**
     * 批量添加用户角色
     *
     * @param roleId
     * @param userIdList
     * @param operatorId
     * @return
     * @throws BusinessException
     */
    public Integer batchAddUser(Long roleId, List<Long> userIdList, Long operatorId) throws BusinessException;

    /**
     * 批量删除用户和角色关联关系
     *
     * @param roleId
     * @param userIdList
     * @return
     * @throws BusinessException
     */
    public Integer batchDeleteUser(Long roleId, List<Long> userIdList) throws BusinessException;

    /**
     * 角色增加权限配置
     *
     * @param roleId
     * @param authId
     * @param userId
     * @return
     * @throws BusinessException
     */
    public Integer addRoleAuth(Long roleId, Long authId, Long userId) throws BusinessException;

    /**
     * 角色删除权限
     *
     * @param roleId
     * @param authId
     * @return
     */
    public Integer deleteRoleAuth(Long roleId, Long authId) throws BusinessException;

    /**
     * 提交设置进入页面
     *
     * @param roleId
     * @param menuId
     * @param resId
     * @param userId
     * @return
     * @throws BusinessException
     */
    public Integer settingEnterPage(Long roleId, Long menuId, Long resId, Long userId) throws BusinessException;

    /**
     * 查询角色权限列表
     *
     * @param roleId
     * @param authId
     * @throws BusinessException
     * @return
     */
    public List<Map<String, Object>> getRoleAuthList(Long roleId, Long authId) throws BusinessException;

    /**
     * 查询角色用户列表
     *
     * @param roleId
     * @param loginName
     * @param userName
     * @param startRow
     * @param endRow
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> getRoleUserList(Long roleId, String loginName, String userName, String startRow, String endRow) throws BusinessException;

    /**
     * 查询计算 已加入角色 或者 未加入角色的ANA用户
     *
     * @param roleId
     * @param loginName
     * @param userName
     * @return
     * @throws BusinessException
     */
    public Integer getRoleUserListCount(Long roleId, String loginName, String userName) throws BusinessException;

    /**
     * 角色权限配置信息垃圾数据清理
     * 清理角色配置表信息RES_ID在功能表中找不到的记录
     *
     * @throws BusinessException
     */
    public void junkDataClear() throws BusinessException;

    /**
     * 初始化角色菜单树/新增角色
     *
     * @param roleId
     * @param isDisabled
     * @throws BusinessException
     * @return
     */
    public Map<String, Object> initRoleMenuTree(Long roleId, boolean isDisabled) throws BusinessException;

	/**
	 * 初始化角色菜单树/新增角色(主要使用于增加用户(默认值))
	 *
	 * @throws BusinessException
	 * @return
	 */
	public Map<String, Object> initMenuTreeByUserId(Long userId) throws BusinessException;

    /**
     * 查询角色配置的菜单和功能列表
     *
     * @param roleId
     * @param resId
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> getRoleMenuAuths(Long roleId, Long resId) throws BusinessException;

    /**
     * 查询用户配置的菜单和功能列表
     *
     * @param userId
     * @param resId
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> getUserMenuAuths(Long userId, Long resId) throws BusinessException;
}
