/*
 * Declares lookups of form field display settings for one status code, either for a whole form
 * version or for the fields under one parent field.
 */
package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

public interface FormFieldDao extends BaseDao{
	/**
     * 获取整个表单的字段显示配置情况列表
     * @param verId:表单版本ID
     * @param statusCd:表单状态，Q.查询，D.凭证，R.打印        
     * @return
     */
    List<Map> getFormFieldStatusList(String verId, String statusCd);

	List<Map> getFormFieldStatusList2(String fieldId, String statusCd);
}
