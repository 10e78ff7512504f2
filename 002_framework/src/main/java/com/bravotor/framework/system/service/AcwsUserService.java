package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * <b>权限配置处理服务</b>
 * <p>
 * 接口 [角色权限] / 菜单 / 权限维护
 * </p>
 */
public interface AcwsUserService {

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
     * 角色增加权限配置(含菜单ID)
     *
     * @param roleId
     * @param menuId
     * @param resId
     * @param userId
     * @return
     * @throws BusinessException
     */
    public Integer addRoleAuth(Long roleId, Long menuId, Long resId, Long userId) throws BusinessException;

    /**
     * 角色删除权限
     *
     * @param roleId
     * @param menuId
     * @param resId
     * @return
     */
    public Integer deleteRoleAuth(Long roleId, Long menuId, Long resId) throws BusinessException;


    /**
     * 提交设置进入页面
     *
     * @param roleId
     * @param menuId
     * @param menuResId
     * @param userId
     * @return
     * @throws BusinessException
     */
    public Integer settingEnterPage(Long roleId, Long menuId, Long menuResId, Long userId) throws BusinessException;

    /**
     * 查询角色权限列表
     *
     * @param roleId
     * @param menuId
     * @param eventId
     * @throws BusinessException
     */
    public List<Map<String, Object>> getRoleAuthList(Long roleId, Long menuId, Long eventId) throws BusinessException;

    /**
     * 查询角色用户列表
     *
     * @param roleId
     * @param orgId
     * @param userName
     * @param loginName
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> getRoleUserList(Long roleId, Long orgId, String userName, String loginName) throws BusinessException;

    /**
     * 查询计算 已加入角色 或者 未加入角色的ANA用户
     *
     * @param roleId
     * @param orgId
     * @return
     * @throws BusinessException
     */
    public Integer getRoleUserListCount(Long roleId, Long orgId) throws BusinessException;

    /**
     * 角色权限配置信息垃圾数据清理
     * 清理角色配置表信息RES_ID在权限表中找不到的记录
     *
     * @throws BusinessException
     */
    public void junkDataClear() throws BusinessException;

    /**
     * 初始化角色菜单树/新增角色
     *
     * @param roleId
     * @param isEdit
     * @throws BusinessException
     * @return
     */
    public Map<String, Object> initRoleMenuTree(Long roleId, boolean isEdit) throws BusinessException;

    /**
     * 查询角色配置的菜单和功能列表
     *
     * @param roleId
     * @param menuId
     * @param isSingle
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> getRoleMenuAuths(Long roleId, Long menuId, Long isSingle) throws BusinessException;
}
