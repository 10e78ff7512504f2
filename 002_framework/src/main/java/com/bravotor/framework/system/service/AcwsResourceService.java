package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <b>菜单资源管理</b>
 * <p>
 * 维护菜单资源的CRUD 及其他维护操作
 * </p>
 */
@Service
public interface AcwsResourceService {

    /**
     * 维护资源列表
     * @param params
     * @return
     */
    public List<Map<String, Object>> getResList(Map<String, Object> params);

    /**
     * 保存或修改 资源信息
     * @param params
     * @return
     * @throws BusinessException
     */
    public Integer saveOrUpdateResInfo(Map<String, Object> params) throws BusinessException;

    /**
     * 删除资源信息
     * @param resId
     * @return
     * @throws BusinessException
     */
    public Integer deleteRes(Long resId) throws BusinessException;

    /**
     * 查看菜单功能信息
     * @param resId
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> viewMenuRes(Long resId) throws BusinessException;

    /**
     * 查看菜单对应的功能列表
     * 用于功能树点击查询
     * @param resId
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> viewMenuResDetailList(Long resId) throws BusinessException;
}
