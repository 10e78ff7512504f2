/*
 * Form service that pages, saves, deletes and loads form records through FormDao, and builds form
 * settings through AcwsFormUtils.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.PageData;
import com.bravotor.framework.core.ajax.GridSettings;
import com.bravotor.framework.core.util.AcwsFormUtils;
import com.bravotor.framework.system.dao.BaseDataDetailDao;
import com.bravotor.framework.system.dao.FormDao;
import com.bravotor.framework.system.dao.FormFieldDao;
import com.bravotor.framework.system.dao.FormVerDao;
import com.bravotor.framework.system.service.FormService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class FormServiceImpl implements FormService {
    @Resource
    FormDao formDao;
    @Resource
    FormVerDao formVerDao;
    @Resource
    FormFieldDao formFieldDao;
    @Resource
	BaseDataDetailDao baseDataDetailDao;

    @Override
    public PageData searchForm(HashMap conditions, GridSettings gs) {
        PageData pageData = new PageData();
        // The total is counted only when the grid asks for it; the DAO returns it as a string, and
        // parseInt throws NumberFormatException on a non-numeric value.
        if(gs.isNeedCount()){
            int cnt = Integer.parseInt(formDao.searchFormCount(conditions));
            pageData.setCount(cnt);
        }
        // Fetches only the row window from the grid's start row to its end row.
        List formList = formDao.searchForm(conditions,gs.getStartRow(),gs.getEndRow());
        pageData.setDataList(formList);
        return pageData;
    }

    @Override
    public boolean saveForm(HashMap formInfo) {
        // Reports success when at least one row was affected; deleteForm applies the same rule.
        return formDao.saveOrUpdate(formInfo) > 0;
    }

    @Override
    public boolean deleteForm(String id) {
        return formDao.deleteById(id) > 0;
    }

    @Override
    public HashMap getFormById(String id) {
        return (HashMap) formDao.getRecordById(id);
    }

    @Override
    public Map initForm(String formId,String statusCd){
        return AcwsFormUtils.getFormSettings(formId,statusCd);
    }
}
