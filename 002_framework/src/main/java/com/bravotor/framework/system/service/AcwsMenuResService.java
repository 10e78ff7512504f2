package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 菜单资源配置信息
 */
public interface AcwsMenuResService {

    /**
     * 查询菜单资源列表 [含配置信息]
     *
     * @param params
     * @return
     */
    public List<Map<String, Object>> getMenuResDetailList(Map<String, Object> params) throws BusinessException;

    /**
     * 保存菜单功能 [带出来的所有功能]
     *
     * @param menuId
     * @param resIdList
     * @return
     */
    public Integer addMenuResRel(Long menuId, List<Long> resIdList, Long userId) throws BusinessException;

    /**
     * 删除菜单功能 [参数为菜单功能配置信息表的ID]
     *
     * @param menuResId
     * @return
     */
    public Integer deleteMenuRes(Long menuResId) throws BusinessException;

    /**
     * 维护 菜单功能 - 是否进入页面
     *
     * @param menuResId
     * @param enterValue
     * @param userId
     * @throws BusinessException
     */
    public Integer updateMenuResEnter(Long menuResId, Integer enterValue, Long userId) throws BusinessException;

    /**
     * 功能按钮排序
     *
     * @param menuResIdList
     * @param userId
     * @return
     * @throws BusinessException
     */
    public Integer updateMenuResSort(List<Long> menuResIdList, Long userId) throws BusinessException;
}
