package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
* 主数据明细dao接口
 */
public interface BaseDataDetailDao extends BaseDao {
    /**
     * 根据主数据ID获取主数据明细
     * @param baseID
     * @return
     */
    public List<Map<String,Object>> getBaseDataDetailList(String baseID);
}
