/*
 * Reads and advances counters in WFO_SEQUENCE, each found by a required key and an optional
 * sub-key. select fetches one row and updateNextValue writes a value and step. Both build the same
 * SKEY/SUBKEY parameters, so they address rows the same way.
 */
package com.bravotor.framework.system.dao.impl.mysql;

import com.bravotor.framework.core.annotation.db.AcwsComponentMysql;
import com.bravotor.framework.core.dao.impl.BaseDaoImpl;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.system.dao.AcwsSequenceDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@AcwsComponentMysql("acwsSequenceDaoImpl")
public class AcwsSequenceDaoImpl extends BaseDaoImpl implements AcwsSequenceDao {
    public static Log log = LogFactory.getLog(AcwsSequenceDaoImpl.class);
    /**
     * @see com.bravotor.framework.core.dao.impl.BaseDaoImpl#getDataSourceId()
     */
    @Override
    public String getDataSourceId() {
        return "";
    }
    /**
     * @see com.bravotor.framework.core.dao.impl.BaseDaoImpl#getTableName()
     */
    @Override
    public String getTableName() {
        return "WFO_SEQUENCE";
    }
    @Override
    public Map<String, Object> select(String key, String subKey) {
        DBUtils dbUtil = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // The check runs after the DBUtils and map are created but before any query. A null, empty
        // or whitespace-only key throws IllegalArgumentException.
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("SequenceDaoImpl#select()参数key必须指定!");
        }
        params.put("SKEY", key);
        // A blank sub-key is left out of the map entirely rather than stored as blank, so the
        // statement sees no SUBKEY key at all.
        if(StringUtils.isNotBlank(subKey)){
            params.put("SUBKEY", subKey);
        }
        return dbUtil.selectOne("select", params);
    }
    @Override
    public int updateNextValue(String key, String subKey, long val, int step) {
        DBUtils dbUtil = new DBUtils(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // Applies the same key rule as select, so a sequence that select can read can also be
        // updated with identical key parameters.
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("SequenceDaoImpl#update()参数key必须指定!");
        }
        params.put("SKEY", key);
        if(StringUtils.isNotBlank(subKey)){
            params.put("SUBKEY", subKey);
        }
        // VAL and STEP are passed through unchanged; how they combine is decided by the
        // updateNextValue statement.
        params.put("VAL", val);
        params.put("STEP", step);
        return dbUtil.update("updateNextValue", params);
    }
}
