/*
 * Reads the current date from the database instead of the local clock. The single row from
 * getSysdate has its CUR_DATE column read as a string, which DateUtil then parses into a Date.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.system.dao.AcwsSystemCommonDao;

import java.util.Date;
import java.util.Map;

/**
 * <p>
 *     获取系统信息实现dao Mysql实现
 * </p>
 *
 */
@AcwsComponentMysql("acwsSystemCommonDao")
public class AcwsSystemCommonMysqlDaoImpl extends BaseDaoImpl implements AcwsSystemCommonDao {
    
    /**
     * @see com.bravotor.framework.core.dao.impl.BaseDaoImpl#getTableName()
     */
    @Override
    public String getTableName() {
        return null;
    }
    @Override
    public Date getSysdate() {
        DBUtils dbUtil = new DBUtils(this);
        // selectOne yields one row map, so the statement must name its column CUR_DATE for the
        // lookup below to find it.
        Map<String, Object> map = dbUtil.selectOne("getSysdate");
        return DateUtil.parseDate(MapUtils.getString(map, "CUR_DATE"));
    }
}
