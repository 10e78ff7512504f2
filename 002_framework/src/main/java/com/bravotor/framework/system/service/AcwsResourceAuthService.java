package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * <b>资源权限管理</b>
 * <p>
 * 维护资源权限的CRUD 及其他维护操作
 * </p>
 */
public interface AcwsResourceAuthService {

    /**
     * 维护数据字典 [权限维护]
     *
     * @param params
     * @return
     */
    public List<Map<String, Object>> getResAuthList(Map<String, Object> params) throws BusinessException;

    /**
     * 保存或者修改 资源权限信息
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    public Integer saveOrUpdateResAuthInfo(Map<String, Object> params) throws BusinessException;

    /**
     * 删除资源权限信息
     * 同时删除和 角色权限相关
     *
     * @param resAuthId
     * @return
     * @throws BusinessException
     */
    public Integer deleteResAuth(Long resAuthId) throws BusinessException;

    /**
     * 查看资源权限信息
     *
     * @param resAuthId
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> viewResAuth(Long resAuthId) throws BusinessException;

    /**
     * 更新资源权限顺序
     *
     * @return
     * @throws BusinessException
     */
    public Integer updateResAuthSort(List<Long> resAuthIdList, Long userId) throws BusinessException;
}
