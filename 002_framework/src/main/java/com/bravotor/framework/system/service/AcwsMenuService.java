package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <b>菜单管理</b>
 * <p>
 * 维护菜单的CRUD 及其他维护操作
 * </p>
 */
@Service
public interface AcwsMenuService {

    /**
     * 查询菜单列表信息
     *
     * @param params
     * @return
     */
    public List<Map<String, Object>> getMenuList(Map<String, Object> params);

    /**
     * 保存或修改菜单信息
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    public Integer saveOrUpdateMenuInfo(Map<String, Object> params) throws BusinessException;

    /**
     * 删除菜单
     *
     * @param menuId
     * @return
     * @throws BusinessException
     */
    public Integer deleteMenu(Long menuId) throws BusinessException;

    /**
     * 查看菜单信息
     *
     * @param menuId
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> viewMenu(Long menuId) throws BusinessException;

    /**
     * 禁用或启用菜单
     *
     * @param menuId
     * @param status
     * @param userId
     * @throws BusinessException
     */
    public void chgMenuStatus(Long menuId, Integer status, Long userId) throws BusinessException;

    /**
     * 调整菜单顺序
     *
     * @param menuIdList
     * @param userId
     * @throws BusinessException
     */
    public void sortMenu(List<Long> menuIdList, Long userId) throws BusinessException;
}
