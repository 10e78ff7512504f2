/*
 * MySQL data access for the menu–resource link table WFO_MENU_RES. The list queries filter by
 * RES_ID and MENU_ID, where zero counts as absent. getNextSeqNo hands out the next sequence number
 * for each menu, derived from the stored maximum.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.dao.AcwsMenuResDao;

import java.util.List;
import java.util.Map;

@AcwsComponentMysql("acwsMenuResDao")
public class AcwsMenuResMysqlDaoImpl extends BaseDaoImpl implements AcwsMenuResDao {
    @Override
    public String getTableName() {
        return "WFO_MENU_RES";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    @Override
    public List<Map<String, Object>> getMenuResList(Map<String, Object> params) {
        if (params == null) return null;
        Long resId = MapUtils.getLong(params, "RES_ID");
        Long menuId = MapUtils.getLong(params, "MENU_ID");
        // Tracks whether any filter was added. Without one, the method returns null instead of
        // running an unfiltered select.
        boolean ifAddParams = false;
        DBUtils dbUtil = new DBUtils(this);
        if (resId != null && resId != 0) {
            dbUtil.addParamter("RES_ID", resId);
            ifAddParams = true;
        }
        if (menuId != null && menuId != 0) {
            dbUtil.addParamter("MENU_ID", menuId);
            ifAddParams = true;
        }
        // For example, {RES_ID: 0, MENU_ID: null} adds no parameter, so null is returned here.
        if (!ifAddParams) return null;
        return dbUtil.select("searchMenuResList");
    }

    @Override
    public List<Map<String, Object>> getMenuResDetailList(Map<String, Object> params) {
        // Unlike getMenuResList, this method has no guard. When there is no nonzero id, the
        // statement runs with no parameters, and a null params map goes straight to MapUtils.
        Long resId = MapUtils.getLong(params, "RES_ID");
        Long menuId = MapUtils.getLong(params, "MENU_ID");
        DBUtils dbUtil = new DBUtils(this);
        if (resId != null && resId != 0) {
            dbUtil.addParamter("RES_ID", resId);
        }
        if (menuId != null && menuId != 0) {
            dbUtil.addParamter("MENU_ID", menuId);
        }
        return dbUtil.select("getMenuResDetailList");
    }

    @Override
    public Integer getNextSeqNo(Long menuId) {
        // A null or zero menu id is rejected through ExceptionUtils.throwAcwsException before any
        // query runs.
        if (menuId == null || menuId == 0) {
            ExceptionUtils.throwAcwsException("getNextSeqNo()参数menuId不能为空!");
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("MENU_ID", menuId);
        Map<String, Object> data = dbUtil.selectOne("getCurMaxSeqNo");
        Integer seqNo = MapUtils.getInteger(data, "SEQNO", null);
        // The next number is the maximum plus one. A menu whose highest SEQNO is 4 gets 5, and a
        // menu with no SEQNO value yet gets 1.
        if (seqNo == null) {
            return 1;
        } else {
            return seqNo + 1;
        }
    }

    @Override
    public Integer deleteJunkData() {
        // Runs the deleteJunkData statement with no parameters and returns its affected-row count.
        DBUtils dbUtil = new DBUtils(this);
        return dbUtil.delete("deleteJunkData");
    }
}
