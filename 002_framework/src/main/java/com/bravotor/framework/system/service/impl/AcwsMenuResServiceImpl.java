/*
 * Maintains the links between menus and resources, and the role settings that hang off those
 * links. Each method builds a column-keyed map (MENU_ID, RES_ID, ID, SEQNO, IS_ENTER plus audit
 * user and date) and passes it to a DAO. Deleting a link cascades from role-auth rows, to
 * role-menu-resource rows, to the link row itself. All three DAOs are fetched lazily from the
 * application context through private getters rather than injected.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.SequenceUtils;
import com.bravotor.framework.system.dao.AcwsMenuResDao;
import com.bravotor.framework.system.dao.AcwsRoleAuthDao;
import com.bravotor.framework.system.dao.AcwsRoleMenuResDao;
import com.bravotor.framework.system.service.AcwsMenuResService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 菜单资源配置服务
 */
@Service("acwsMenuResService")
public class AcwsMenuResServiceImpl implements AcwsMenuResService {

    /**
     * Cached on first use by getAcwsMenuResDao; read through that getter, never directly.
     */
    private AcwsMenuResDao acwsMenuResDao;
    private AcwsRoleAuthDao acwsRoleAuthDao;
    private AcwsRoleMenuResDao acwsRoleMenuResDao;

    /**
     * 查询菜单资源列表 [含配置信息]
     *
     * @param params
     * @return
     */
    @Override
    public List<Map<String, Object>> getMenuResDetailList(Map<String, Object> params) throws BusinessException {
        return this.getAcwsMenuResDao().getMenuResDetailList(params);
    }

    /**
     * 保存菜单功能 [带出来的所有功能]
     *
     * @param menuId
     * @param resIdList
     * @return
     */
    @Override
    public Integer addMenuResRel(Long menuId, List<Long> resIdList, Long userId) throws BusinessException {
        // Stays 0 when the list is null or empty, since no DAO is called.
        Integer ret = 0;
        if (resIdList != null && resIdList.size() > 0) {
            // One map serves every pass of the loop: the shared menu and audit values are set
            // once, and RES_ID is replaced on each pass.
            Map<String, Object> params = new HashMap<String, Object>();
            MapUtils.safeAddToMap(params, "MENU_ID", menuId);
            MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
            MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
            MapUtils.safeAddToMap(params, "CREATE_USERID", userId);
            MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);
            for (Long resId : resIdList) {
                MapUtils.safeAddToMap(params, "RES_ID", resId);
                // The current map doubles as the lookup filter, so a resource already linked to
                // this menu is skipped instead of inserted again.
                List<Map<String, Object>> existsList = this.getAcwsMenuResDao().getMenuResList(params);
                if (existsList == null || existsList.size() <= 0) {
                    // A new row gets an ID from the ACWS_MENU_AUTH sequence, IS_ENTER 0, and the
                    // menu's next SEQNO, which places it after the menu's existing links.
                    MapUtils.safeAddToMap(params, "ID", SequenceUtils.getNextValue("ACWS_MENU_AUTH",""));
                    MapUtils.safeAddToMap(params, "IS_ENTER", 0);
                    MapUtils.safeAddToMap(params, "SEQNO", this.getAcwsMenuResDao().getNextSeqNo(menuId));
                    // The count adds up rows saved. For resIdList [5, 7] where 5 is already
                    // linked, only 7 is saved, so the count is the single save result for 7.
                    ret += this.getAcwsMenuResDao().save(params);
                }
            }
        }
        return ret;
    }

    /**
     * 删除菜单功能 [参数为菜单功能配置信息表的ID]
     *
     * @param menuResId
     * @return
     */
    @Override
    public Integer deleteMenuRes(Long menuResId) throws BusinessException {
        // The row must be read before anything is deleted, because its MENU_ID and RES_ID drive
        // the two cleanup deletes. A null menuResId fails here at toString.
        Map<String, Object> menuResMap = this.getAcwsMenuResDao().getRecordById(menuResId.toString());
        //先删除ACWS_ROLE_AUTH 以RES_ID为条件判定
        this.getAcwsRoleAuthDao().deleteRoleAuthByMenuIdResId(MapUtils.getLong(menuResMap, "RES_ID"));
        //再删除和菜单相关的表
        Map<String, Object> params = new HashMap<String, Object>();
        MapUtils.safeAddToMap(params, "MENU_ID", MapUtils.getLong(menuResMap, "MENU_ID"));
        MapUtils.safeAddToMap(params, "RES_ID", MapUtils.getLong(menuResMap, "RES_ID"));
        // Removes role-menu-resource rows that match both the menu and the resource of the link
        // being deleted.
        this.getAcwsRoleMenuResDao().deleteRoleMenuResByParams(params);
        //最后删除菜单功能配置信息
        return this.getAcwsMenuResDao().deleteById(menuResId.toString());
    }

    @Override
    public Integer updateMenuResEnter(Long menuResId, Integer enterValue, Long userId) throws BusinessException {
        // Only the id, the enter flag and the audit fields are sent, so the update touches just
        // those columns.
        Map<String, Object> params = new HashMap<String, Object>();
        MapUtils.safeAddToMap(params, "ID", menuResId);
        MapUtils.safeAddToMap(params, "IS_ENTER", enterValue);
        MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);
        MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
        return this.getAcwsMenuResDao().update(params);
    }

    @Override
    public Integer updateMenuResSort(List<Long> menuResIdList, Long userId) throws BusinessException {
        Integer updCnt = 0;
        if (menuResIdList != null && menuResIdList.size() > 0) {
            // The position in the list becomes SEQNO, starting at 0. For ids [30, 10, 20], row 30
            // gets 0, row 10 gets 1 and row 20 gets 2.
            Integer seqNo = 0;
            for (Long menuResId : menuResIdList) {
                Map<String, Object> params = new HashMap<String, Object>();
                MapUtils.safeAddToMap(params, "ID", menuResId);
                MapUtils.safeAddToMap(params, "SEQNO", seqNo++);
                MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);
                MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
                // Each row gets its own map and timestamp. The result is the sum of the per-row
                // update counts.
                updCnt += this.getAcwsMenuResDao().update(params);
            }
        }
        return updCnt;
    }

    private AcwsMenuResDao getAcwsMenuResDao() {
        if (acwsMenuResDao == null) {
            acwsMenuResDao = (AcwsMenuResDao) ApplicationContextHelper.getBean("acwsMenuResDao");
        }
        // If the context lookup also returns nothing, a message naming the missing DAO is passed
        // to ExceptionUtils.throwAcwsException.
        if (acwsMenuResDao == null) {
            ExceptionUtils.throwAcwsException("AcwsMenuResDao没有注入");
        }
        return acwsMenuResDao;
    }

    private AcwsRoleAuthDao getAcwsRoleAuthDao() {
        if (acwsRoleAuthDao == null) {
            acwsRoleAuthDao = (AcwsRoleAuthDao) ApplicationContextHelper.getBean("acwsRoleAuthDao");
        }
        if (acwsRoleAuthDao == null) {
            ExceptionUtils.throwAcwsException("AcwsRoleAuthDao没有注入");
        }
        return acwsRoleAuthDao;
    }

    private AcwsRoleMenuResDao getAcwsRoleMenuResDao() {
        if (acwsRoleMenuResDao == null) {
            acwsRoleMenuResDao = (AcwsRoleMenuResDao) ApplicationContextHelper.getBean("acwsRoleMenuResDao");
        }
        if (acwsRoleMenuResDao == null) {
            // Guards the role-menu-resource DAO, though its message names AcwsRoleAuthDao.
            ExceptionUtils.throwAcwsException("AcwsRoleAuthDao没有注入");
        }
        return acwsRoleMenuResDao;
    }
}
