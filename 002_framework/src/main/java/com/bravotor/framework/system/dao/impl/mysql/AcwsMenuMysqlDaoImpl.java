/*
 * MySQL data access for menu records in the WFO_MENU table, built on BaseDaoImpl. Each query
 * method creates a fresh DBUtils bound to this DAO, adds only the filters the caller actually
 * supplied, and passes them to a statement identified by name, so no parameter state is carried
 * between calls.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.dao.AcwsMenuDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * MySql版本wfo_menu表SQL实现类.
 *
 */
@AcwsComponentMysql("acwsMenuDao")
public class AcwsMenuMysqlDaoImpl extends BaseDaoImpl implements AcwsMenuDao {

    public static Logger log = LoggerFactory.getLogger(AcwsMenuMysqlDaoImpl.class);

    @Override
    public String getTableName() {
        return "WFO_MENU";
    }

    @Override
    public String getDataSourceId() {
        return "";
    }

    @Override
    public List<Map<String, Object>> getMenuList(Map<String, Object> params) {
        // PARENT_MENU_ID and STATUS are first tested as strings so that blank values are skipped,
        // and only then converted to Long and Integer. When neither is present, the statement gets
        // no filters at all.
        DBUtils dbUtil = new DBUtils(this);
        if (StringUtils.isNotBlank(MapUtils.getString(params, "PARENT_MENU_ID"))) {
            dbUtil.addParamter("PARENT_MENU_ID", MapUtils.getLong(params, "PARENT_MENU_ID"));
        }
        if (StringUtils.isNotBlank(MapUtils.getString(params, "STATUS"))) {
            dbUtil.addParamter("STATUS", MapUtils.getInteger(params, "STATUS"));
        }
        return dbUtil.select("searchMenuList");
    }

    @Override
    public Integer getCurMaxSeqNo(Map<String, Object> params) {
        Long pid = MapUtils.getLong(params, "PARENT_MENU_ID");
        DBUtils dbUtil = new DBUtils(this);
        if (pid != null) {// pid不为空，查询出指定父目录下的最大序号
            dbUtil.addParamter("PARENT_MENU_ID", pid);
        }
        Map<String, Object> data = dbUtil.selectOne("getCurMaxSeqNo");
        // Returns the current maximum itself, not the next number. A highest SEQNO of 5 gives 5,
        // and a missing or null SEQNO gives 0, unlike the next-number methods of the other DAOs
        // here, which add one.
        Integer seqNo = MapUtils.getInteger(data, "SEQNO", null);
        if (seqNo == null) {
            return 0;
        }
        return seqNo;
    }

    @Override
    public Integer incSeqNoByCurSeqNo(Integer seqNo, Long excludeId) {
        // If either argument is null, no update runs and 0 rows are reported. Otherwise the
        // affected-row count from the update is passed back.
        if (seqNo == null || excludeId == null) {
            return 0;
        }
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("SEQ_NO", seqNo);
        dbUtil.addParamter("EXCLUDE_ID", excludeId);
        return dbUtil.update("incSeqNoByCurSeqNo");
    }

    @Override
    public List<Map<String, Object>> selectMenuListById(Map<String, Object> params) {
        Long menuId = MapUtils.getLong(params, "MENU_ID");
        // Returns null rather than an empty list when MENU_ID is absent, so callers must check for
        // null.
        if (menuId == null) return null;
        DBUtils dbUtil = new DBUtils(this);
        dbUtil.addParamter("MENU_ID", menuId);
        return dbUtil.select("selectMenuListById");
    }

}
