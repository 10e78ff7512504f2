/*
 * Runs database work for one DAO in two ways: MyBatis mapped statements looked up by sql id, and
 * single-table INSERT, UPDATE, SELECT and DELETE statements it builds itself from a column list
 * read from Oracle or MySQL catalog views. Values are passed in directly or staged in the instance
 * map through addParamter, and the mapped-statement calls and releaseCurrentConnection empty that
 * map afterwards, so staged values serve one call. The built statements take a connection from the
 * acwsDataSource bean through Spring's DataSourceUtils. They read the table structure from a
 * static cache, validate the single primary key and run through Spring's named-parameter parsing.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.AcwsMonitorLog;
import com.bravotor.framework.core.CallbackBase;
import com.bravotor.framework.core.dao.BaseDao;
import com.bravotor.framework.core.jdbc.datasource.DataSourceContextHolder;
import com.bravotor.framework.core.jdbc.datasource.MultiDataSource;
import com.bravotor.framework.db.ResultSetIterator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.jdbc.RuntimeSqlException;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;

/**
 * Extends SqlSessionDaoSupport so getSqlSession works once the constructor has given it the
 * acwsSqlSessionFactory bean; the generated-SQL methods instead open JDBC statements themselves,
 * so the two paths prepare statements separately.
 */
public class DBUtils extends SqlSessionDaoSupport {

    /**
     * Operation codes for the private saveOrUpdate and validPk. OP_ADD and OP_UPD force an insert
     * or an update; OP_DEL makes saveOrUpdate choose insert or update by whether the key exists,
     * while validPk uses it only to word the delete error; OP_SEL is passed to validPk before key
     * lookups.
     */
    private final static int OP_ADD = 1;        //ADD
    private final static int OP_UPD = 2;        //UPD
    private final static int OP_DEL = 3;        //DEL
    private final static int OP_SEL = 4;        //SEL

    /**
     * Static, so doInit runs for the first instance constructed in this class loader and is
     * skipped for every later one.
     */
    private static boolean isInited = false;

    /**
     * Column lists keyed as data source id, a dot, then table name, shared by all instances; each
     * entry holds one map per column with CNAME, COLTYPE, AUTO_INCREMENT and CONSTRAINT_TYPE. No
     * code here removes entries, so a changed table is seen only after the class is reloaded.
     */
    private static ConcurrentHashMap<String, List<Map<String,Object>>> tableStructure = new ConcurrentHashMap<String, List<Map<String,Object>>>();
    /**
     * Staged parameters for the overloads without a params argument; they are emptied after each
     * mapped-statement call and in releaseCurrentConnection, so they must be staged again before
     * every such call.
     */
    private Map<String,Object> params = new HashMap<String, Object>();

    //是否支持Blob字段直接返回String类型
    private boolean canQueryBlobAsString = false;
    //是否支持Blob字段直接返回byte[]类型
    private boolean canQueryBlobAsBytes = false;
    //是否支持Blob字段直接返回InputStream类型
    private boolean canQueryBlobAsInputStream = false;
    
	/**
	 * Set once in the constructor and used as the prefix of tableStructure keys, so two data
	 * sources with a table of the same name keep separate column lists.
	 */
	private String currentDataSourceId = "";
    
    //数据访问对象
    private BaseDao dao = null;
    
    /**
     * DBUtil初始化函数
     * 需要dao的实例
     */
    public DBUtils(BaseDao dao) {
        this.dao = dao;
        // The id comes from the DAO, or the context holder's default when the DAO's is blank, and
        // is passed to DataSourceContextHolder.setDbType before the session factory is set or any
        // connection is taken.
        String dsName = dao.getDataSourceId();
        if (StringUtils.isBlank(dsName)) {
        	currentDataSourceId = DataSourceContextHolder.getDefaultDataSource();
		} else {
			currentDataSourceId = dsName;
		}
        DataSourceContextHolder.setDbType(currentDataSourceId);
        
        // getSqlSession in doInit and in every mapped-statement method needs this factory, so it
        // has to be set before doInit runs.
        SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) ApplicationContextHelper.getBean("acwsSqlSessionFactory");
        super.setSqlSessionFactory(sqlSessionFactory);
        
        if(!isInited) {
            doInit();
            isInited = true;
        }
    }

    /**
     * 增加SQL语句中的变量参数。参数名称一般情况下为数据库的字段名
     * @param key 参数名称
     * @param value 参数名称对应的值
     */
    public void addParamter(String key, Object value) {
        if(params == null) {
            params = new Hashtable<String, Object>();
        }
        // Commons Collections' safeAddToMap stores an empty string in place of a null value; the
        // built INSERT and UPDATE then write such a value as NULL, while mapped statements receive
        // the empty string as it is.
        org.apache.commons.collections.MapUtils.safeAddToMap(params, key, value);
    }
    
    /**
     * 根据参数insert信息
     * @return int 成功更新记录条数大于0;失败返回0
     */
    public int insertNoSql() {
        // Inserts the staged params into the DAO's table; releaseCurrentConnection in the finally
        // also clears them, whether the insert succeeded or threw.
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        return saveOrUpdate(conn, params, OP_ADD);
        } finally {
        	releaseCurrentConnection(conn);
        }
    }
    
    /**
     * Same as insertNoSql() but with the caller's map, which is stamped with audit fields and, for
     * a MySQL auto-increment key, may receive the generated id under the key column name.
     */
    public int insertNoSql(Map<String,Object> params) {
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        return saveOrUpdate(conn, params, OP_ADD);
        } finally {
        	releaseCurrentConnection(conn);
        }
    }
    

    /**
     * 根据参数更新信息
     * @return int 成功更新记录条数大于0;失败返回0
     */
    public int saveOrUpdate(Long... multiValue) {
    	// Passes OP_DEL, which in the private saveOrUpdate selects the insert-or-update branch
    	// rather than a delete; the first multiValue, when given, picks the table through
    	// dao.getMultiTableName.
    	Connection conn = null;
    	try {
    		conn = getCurrentConnection();
    		return saveOrUpdate(conn, params, OP_DEL, multiValue);
    	} finally {
    		releaseCurrentConnection(conn);
    	}
    }

    /**
     * 保存一条记录到数据库
     * 
     * @param params
     * @param multiValue
     * @return
     */
    public int save(Map<String,Object> params, Long... multiValue) {
    	// OP_ADD always inserts; an auto-increment key may be blank, otherwise validPk throws for
    	// a blank key value.
    	Connection conn = null;
    	try {
    		conn = getCurrentConnection();
    		return saveOrUpdate(conn, params, OP_ADD, multiValue);
    	} finally {
    		releaseCurrentConnection(conn);
    	}
    }

    /**
     * 更新一条记录到数据库
     * 
     * @param params
     * @param multiValue
     * @return
     */
    public int update(Map<String,Object> params, Long... multiValue) {
    	// OP_UPD always updates by primary key; the record needs a non-blank key value and at
    	// least one other entry.
    	Connection conn = null;
    	try {
    		conn = getCurrentConnection();
    		return saveOrUpdate(conn, params, OP_UPD, multiValue);
    	} finally {
    		releaseCurrentConnection(conn);
    	}
    }
    
    /**
     * 根据参数更新信息
     * @return int 成功更新记录条数大于0;失败返回0
     */
    public int saveOrUpdate(Map<String,Object> params, Long... multiValue) {
        // Insert-or-update of the given map: for an auto-increment key a blank id inserts,
        // otherwise the row is looked up first; for other keys a blank id throws from that lookup.
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        return saveOrUpdate(conn, params, OP_DEL, multiValue);
        } finally {
        	releaseCurrentConnection(conn);
        }
    }
    
    public int insert(String sqlId){
    	// insert(String, Object) clears the staged params in its finally, so they must be staged
    	// again before the next call.
    	return insert(sqlId, params);
    }
    
    public int insertBath(String sqlId,String listKey){
    	return insertBath(sqlId, params, listKey, null);
    }
    
    /**
     * 批量处理
     * @param sqlId
     * @param listKey
     * @param callback 每批插入后回调（参数index、count），可传入null
     * @return
     */
    public int insertBath(String sqlId,String listKey, CallbackBase callback){
    	return insertBath(sqlId, params, listKey, callback);
    }
       
    public int insertBath(String sqlId,Object params,String listKey){
    	return insertBath(sqlId, params, listKey, null);
    }
    
    /**
     * Inserts the list of row maps found under listKey in params through several calls of one
     * mapped statement, each call getting one batch, and returns the sum of the counts MyBatis
     * reports per batch.
     */
    public int insertBath(String sqlId,Object params,String listKey, CallbackBase callback){
    	
    	if(params == null)
    		return 0;
    	int insertCount = 0;
    	
    	int fieldCount = 0;
    	
    	Object object = PropertyUtils.getProperty(params, listKey);
    	// A missing property, null or an empty string means nothing to insert and returns 0 before
    	// the try, so the staged params are not cleared on this path; any other non-List value
    	// throws.
    	if(object == null || "".equals(object)) return 0;
    	if(!(object instanceof List)) 
    		throw new RuntimeException("批量处理时传入的数据列表类型非List，而是" + object.getClass().getName());
    	List<Map<String,Object>> dataList = (List<Map<String,Object>>) object;
    	if(dataList == null || dataList.size() == 0)
    		return 0;
    	
    	Map<String,Object> record = dataList.get(0);
    	// The batch size is chosen from the first record's entry count only; records with more
    	// entries still go in batches sized for the first one.
    	fieldCount = record.size();
    	List<List<Object>> batchList = splitRecordList(dataList, fieldCount);
    	sqlId = dao.getFullSqlId(sqlId);
    	try{
    		int cnt = batchList.size();
    		for(int index = 0; index < cnt; index++){
    			// params is changed in place: its listKey property is set to the current batch
    			// before each insert, and nothing afterwards puts the full list back.
    			PropertyUtils.setProperty(params, listKey, batchList.get(index));
    			int batchInsertCount = getSqlSession().insert(sqlId, params);
    			insertCount += batchInsertCount;
    			if(callback != null){
    				// The callback map carries index, the zero-based batch number, and count, that
    				// batch's insert count; 700 four-field rows give calls with index 0 and 1,
    				// with counts 500 and 200 if every row is inserted.
    				HashMap<String,Object> out = new HashMap<String,Object>();
    				org.apache.commons.collections.MapUtils.safeAddToMap(out, "index", index);
    				org.apache.commons.collections.MapUtils.safeAddToMap(out, "count", batchInsertCount);
    				callback.doExcute(out);
    			}
    		}
    	}finally{
    		// Clears the instance's staged params even when params was passed in as a different
    		// object.
    		clearAllParam();
    	}
    	return insertCount;
    }
    
    /**
     * Cuts src into batches whose size falls as the field count rises, so statements with many
     * columns carry fewer rows: 1 to 4 fields give 500, up to 8 give 350, up to 12 give 300, up to
     * 35 give 200, up to 70 give 150, more give 100. A field count of zero or below returns null.
     */
    private static <T> List<List<Object>> splitRecordList(List<? extends T> src, int fieldCount) {
    	if(fieldCount <= 0){
    		return null;
    	}
    	
    	int oneProcessCount = 0;
    	if(fieldCount <= 4){
    		oneProcessCount = 500;
    	}else if(fieldCount <= 8){
    		oneProcessCount = 350;
    	}else if(fieldCount <= 12){
    		oneProcessCount = 300;
    	}else if(fieldCount <= 35){
    		oneProcessCount = 200;
    	}else if(fieldCount <= 70){
    		oneProcessCount = 150;
    	}else{
    		oneProcessCount = 100;
    	}
    	
    	int srcSize = src.size();
    	// Ceiling division sizes the outer list: 1000 rows at 10 fields use 300 per batch, (1000 +
    	// 299) / 300 = 4 batches holding 300, 300, 300 and 100 rows.
    	int batchCount = (srcSize + oneProcessCount - 1) / oneProcessCount;
    	List<List<Object>> ret = new ArrayList<List<Object>> (batchCount);
    	// Fewer than 100 rows fit in one batch at every size tier, so the source list itself is
    	// returned as the single batch without copying.
    	if(srcSize < 100) {
    		ret.add((List<Object>) src);
    		return ret;
    	}
    	
    	// RandomAccess lists are read by index; other lists are read through the iterator so each
    	// element is reached without a walk from the head. Both branches advance in step with
    	// index.
    	boolean isRandomAccess = (src instanceof RandomAccess);
    	List<Object> dest = null;
    	ListIterator<? extends T> si = src.listIterator();;
        for (int index = 0; index < srcSize; index++) {
        	// A new batch starts at each multiple of the batch size, so index 0 creates the first
        	// one before dest is first used.
        	if(index % oneProcessCount == 0){
        		dest = new ArrayList<Object> (oneProcessCount);
        		ret.add(dest);
        	}
        	if(isRandomAccess) {
        		dest.add(src.get(index));
        	} else {
        		dest.add(si.next());
        	}
        }
    	return ret;
	}

	/**
     * 插入一条记录
     * @param sqlId sqlmap内insert节点的ID
     * @param params 参数
     * @return int 成功插入记录条数大于0;失败返回0;
     */
    public int insert(String sqlId, Object params) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	// Stamps UPDATE_USERID, CREATE_USERID, CREATE_DATE and UPDATE_DATE on params before
	    	// the insert, so the caller's object keeps those values after the call.
	    	setInsertField(params);
	    	sqlId = dao.getFullSqlId(sqlId);
	    	int ret = getSqlSession().insert(sqlId, params);
	    	// The timing call runs only after a successful statement; a failure goes straight to
	    	// the finally.
	    	AcwsMonitorLog.warnDBVisit(startTime, sqlId);
	    	return ret;
    	}finally{
    		clearAllParam();
    	}
    }

    /**
     * 单表的ID更新
     * @param record 传入的数据记录
     * @param multiValue
     * @return
     */
    public int updateById(Map<String,Object> record, Long... multiValue) {
    	Connection conn = null;
    	try {
    		conn = getCurrentConnection();
    		return saveOrUpdate(conn, record, OP_UPD, multiValue);
    	} finally {
    		releaseCurrentConnection(conn);
    	}
    }

    /**
     * 根据sqlId和params更新记录
     * @param sqlId sqlmap内update节点的ID
     * @return int 成功更新记录条数大于0;失败返回0
     */
    public int update(String sqlId) {
        // update(String, Object) stamps UPDATE_USERID and UPDATE_DATE on the staged map, runs the
        // statement and then clears the map.
        return update(sqlId, params);
    }

    public int update(String sqlId, Object params) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	setUpdateField(params);
	    	sqlId = dao.getFullSqlId(sqlId);
	    	int ret = getSqlSession().update(sqlId, params);
	    	AcwsMonitorLog.warnDBVisit(startTime, sqlId);
        	return ret;
    	}finally{
    		clearAllParam();
    	}
    }

    /**
     * 单表的ID删除, 如果ID为空，报错
     * 
     * @param id
     * @param multiValue
     * @return
     */
    public int deleteById(String id, Long... multiValue) {
    	// Without multiValue the DAO's own table is used; otherwise only the first value is passed
    	// to dao.getMultiTableName and any further values are ignored.
    	String tableName = dao.getTableName();
    	int mvLength = multiValue.length;
        if (mvLength == 0) {
        	return deleteById(tableName, id);
    	} else {
    		String multiTableName = dao.getMultiTableName(multiValue[0]);
    		return deleteById(multiTableName, id);
    	}
    }

    /**
     * 根据params删除信息
     * @return int 成功删除记录条数大于0;失败返回0
     */
    public int delete(String sqlId) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	    	// Sends the staged params as they are; unlike insert and update, no audit fields are
	    	// stamped.
	    	int ret = getSqlSession().delete(sqlId, params);
	    	AcwsMonitorLog.warnDBVisit(startTime, sqlId);
    		return ret;
    	}finally{
    		clearAllParam();
    	}
    }
    
    /**
     * 单表的ID查询(备注:通过Java反射,调用属性的setter方法,将map的key属性名和value赋值给内部的T对象)
     * 
     * @param id
     * @param clazz
     * @param multiValue
     * @return
     */
    public <T>T getRecordById(String id, Class<T> clazz, Long... multiValue) {
    	// Loads the row as a map first; when no row matches, the map is empty and an instance is
    	// still returned rather than null.
    	Map<String, Object>  record = getRecordById(id, multiValue);
    	T ret = null;
        try {
			// clazz needs an accessible no-argument constructor; any failure from
			// Class.newInstance is rethrown wrapped in a RuntimeException.
			ret = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
        PropertyUtils.copy(ret, record);
        
        return ret;
    }

    /**
     * 单表的ID查询
     * 
     * @param id
     * @param multiValue
     * @return
     */
    public Map<String,Object> getRecordById(String id, Long... multiValue) {
    	String tableName = dao.getTableName();
    	int mvLength = multiValue.length;
        if (mvLength == 0) {
        	return getRecordById(tableName, id);
    	} else {
    		String multiTableName = dao.getMultiTableName(multiValue[0]);
    		return getRecordById(multiTableName, id);
    	}
    }
    
    /**
     * 根据表名和主键检测是否存在记录
     * @param tableName 表名
     * @param id 主键的值
     * @return
     */
    public boolean isRecordExistById(String tableName, String id) {
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        // The table name is checked only after a connection is taken; a blank name throws and
	        // the finally still releases the connection and clears the staged params.
	        checkTableName(tableName, "isRecordExistById");
	        List<Map<String,Object>> tbodys = getCurrentTableStructure(conn, tableName);
	        //备注:只能有一个主键
	        String[] pkInfo = getPk(tbodys);
	        String pk = pkInfo[0];
	        // validPk with OP_SEL throws for a blank id and for a table without a primary key, so
	        // a missing id never reaches the query.
	        validPk(OP_SEL, tableName, pkInfo, id);
	        Map<String,Object> params = new HashMap<String, Object>();
	        org.apache.commons.collections.MapUtils.safeAddToMap(params, pk, id);
	        String keyPreff = getKeyPreff(conn);
	        StringBuilder sb = new StringBuilder();
	        // For table T with key ID on MySQL this builds SELECT 1 FROM T A WHERE A.`ID`=:ID; on
	        // Oracle the key is left unquoted. The table name is concatenated, the id is bound as
	        // a parameter.
	        sb.append("SELECT 1 FROM ")
	        	.append(tableName).append(" A WHERE A.")
	        	.append(keyPreff).append(pk).append(keyPreff).append("=:")
	        	.append(pk);
	        
	        List<Map<String,Object>> recordList = getDataBySQL(conn, sb.toString(), params);
            
            if (recordList == null || recordList.size() == 0) {
                return false;
            }
        } finally {
        	releaseCurrentConnection(conn);
        }
        return true;
    }

    /**
     * 根据表名和主键检测是否存在记录
     * @param conn 数据库链接
     * @param tableName 表名
     * @param id 主键的值
     * @return
     */
    private  boolean isRecordExistByTblNameId(Connection conn,
			String tableName, String id) {
		// Same check as isRecordExistById but on the caller's connection, which it leaves open, so
		// saveOrUpdate runs the lookup and the following write on one connection.
		List<Map<String, Object>> tbodys = getCurrentTableStructure(conn, tableName);
    	//备注:只能有一个主键
    	String[] pkInfo = getPk(tbodys);
    	String pk = pkInfo[0];
    	validPk(OP_SEL, tableName, pkInfo, id);
    	Map<String,Object> params = new HashMap<String,Object>();
    	org.apache.commons.collections.MapUtils.safeAddToMap(params, pk, id);
    	String keyPreff = getKeyPreff(conn);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT 1 FROM ")
        	.append(tableName).append(" A WHERE A.")
        	.append(keyPreff).append(pk).append(keyPreff).append("=:")
        	.append(pk);

        List<Map<String,Object>> recordList = getDataBySQL(conn, sb.toString(), params);
    	if (recordList == null || recordList.size() == 0) {
    		return false;
    	}
    	return true;
	}

    /**
     * 查询多条数据
     * @param sqlId sqlmap内select节点的ID，注意区分大小写
     * @return
     */
    public <E>List<E> select(String sqlId) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	        // Uses and then clears the staged params; with nothing staged MyBatis receives an
	        // empty map.
	        List<E> ret = getSqlSession().selectList(sqlId, params);
	      AcwsMonitorLog.warnDBVisit(startTime, sqlId);
	        return ret;
    	}finally{
    		clearAllParam();
    	}
    }

    /**
     * 查询多条数据
     * @param sqlId sqlmap内select节点的ID，注意区分大小写
     * @return
     */
    public <E>List<E> select(String sqlId, Object params) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	        List<E> ret = getSqlSession().selectList(sqlId, params);
	      AcwsMonitorLog.warnDBVisit(startTime, sqlId);
	        return ret;
    	}finally{
    		clearAllParam();
    	}
    }
    
    /**
     * 查询一条数据
     * @param sqlId sqlmap内select节点的ID，注意区分大小写
     * @return
     */
    @SuppressWarnings("unchecked")
	public <T>T selectOne(String sqlId) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	        // MyBatis selectOne returns null when no row matches and throws when more than one
	        // does.
	        T ret = (T) getSqlSession().selectOne(sqlId, params);
	      AcwsMonitorLog.warnDBVisit(startTime, sqlId);
	        return ret;
    	}finally{
    		clearAllParam();
    	}
    }

    /**
     * 查询一条数据
     * @param sqlId sqlmap内select节点的ID，注意区分大小写
     * @return
     */
    @SuppressWarnings("unchecked")
	public <T>T selectOne(String sqlId, Object params) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	    	T ret = (T) getSqlSession().selectOne(sqlId, params);
	    	AcwsMonitorLog.warnDBVisit(startTime, sqlId);
        
	    	return ret;
    	}finally{
    		clearAllParam();
    	}
    }
    
    /**
     * 查询[分页]多条数据
     * @param sqlId sqlmap内select节点的ID，注意区分大小写
     * @param startRow 查询起始记录，从1开始
     * @param endRow 査询截至记录，包含该条记录
     * @return
     */
    public <E>List<E> selectPage(String sqlId, String startRow, String endRow) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	    	// Converts the 1-based inclusive range to offset and limit: rows 21 to 40 give
	    	// RowBounds(20, 20). Non-numeric strings throw NumberFormatException inside the try,
	    	// so the staged params are still cleared.
	    	RowBounds rb = new RowBounds(Integer.parseInt(startRow) - 1,
	    					Integer.parseInt(endRow) - Integer.parseInt(startRow) + 1);
	    	List<E> ret = getSqlSession().selectList(sqlId, params, rb);
	    	AcwsMonitorLog.warnDBVisit(startTime, sqlId);
        
	    	return ret;
    	}finally{
    		clearAllParam();
    	}
    }

    /**
     * 查询[分页]多条数据
     * @param sqlId sqlmap内select节点的ID，注意区分大小写
     * @param startRow 查询起始记录，从1开始
     * @param endRow 査询截至记录，包含该条记录
     * @return
     */
    public <E>List<E> selectPage(String sqlId, Object params, String startRow, String endRow) {
    	try{
	    	long startTime = System.currentTimeMillis();
	    	sqlId = dao.getFullSqlId(sqlId);
	    	RowBounds rb = new RowBounds(Integer.parseInt(startRow) - 1,
	    					Integer.parseInt(endRow) - Integer.parseInt(startRow) + 1);
	    	List<E> ret = getSqlSession().selectList(sqlId, params, rb);
	    	AcwsMonitorLog.warnDBVisit(startTime, sqlId);
        
	    	return ret;
    	}finally{
    		clearAllParam();
    	}
    }
    
    /**
     * 将数据库查询结果装入内存中
     * @param rsi 结果集迭代器
     * @return List 是存放Map的ArrayList(记录条数）
     */
    public List<Map<String,Object>> resultSet2Pool(ResultSetIterator rsi) {
    	if(rsi == null) {
    		throw new IllegalArgumentException("ResultSetIterator can not null");
    	}
    	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    	Map<String,Object> record = null;
        // Reads until next returns null, holding every row in memory; neither the iterator nor its
        // result set is closed here.
        while((record = rsi.next()) != null) {
        	list.add(record);
        }
        return list;
    }

    /**
     * 获取表结构
     * @param tblName 表名
     * @return List 表结构
     */
    private List<Map<String,Object>> getTableStructure(Connection conn, String tblName) {
        StringBuilder sbSql = new StringBuilder();
        StringBuilder sbSql1= new StringBuilder();
        // Chooses the catalog query by a case-insensitive match on the JDBC product name; both
        // queries return the same four column aliases, which getPk, insert and update read.
        String dbProductName = getDBProductName(conn);
		if (StringUtils.containsIgnoreCase(dbProductName, "Oracle")) {
			sbSql1.append("SELECT A.CNAME, ");
			sbSql1.append("  A.COLTYPE, ");
			// Oracle always reports AUTO_INCREMENT as 0, so the generated-id readback in insert
			// does not run there; CONSTRAINT_TYPE is 'P' only for a column in a primary key
			// constraint of the same table, else the subquery yields null.
			sbSql1.append("  0 AUTO_INCREMENT, ");
			sbSql1.append("  (SELECT B.CONSTRAINT_TYPE ");
			sbSql1.append("     FROM USER_CONSTRAINTS B, USER_CONS_COLUMNS C ");
			sbSql1.append("    WHERE B.CONSTRAINT_NAME = C.CONSTRAINT_NAME ");
			sbSql1.append("     AND C.TABLE_NAME = B.TABLE_NAME ");
			sbSql1.append("     AND B.OWNER = C.OWNER ");
			sbSql1.append("     AND B.TABLE_NAME = A.TNAME ");
			sbSql1.append("     AND B.CONSTRAINT_TYPE = 'P' ");
			sbSql1.append("     AND C.COLUMN_NAME = A.CNAME) CONSTRAINT_TYPE ");
			sbSql1.append("FROM COL A ");
			sbSql1.append("WHERE A.TNAME = :TABLE_NAME ");
			
			sbSql = sbSql1;
		} else if (StringUtils.containsIgnoreCase(dbProductName, "MySQL")) {
			sbSql1.append("SELECT UPPER(A.COLUMN_NAME) CNAME, ");
			sbSql1.append("  UPPER(A.DATA_TYPE) COLTYPE, ");
			// MySQL marks auto-increment from EXTRA and the key from COLUMN_KEY = 'PRI'; names and
			// types are upper-cased so they match the upper-case type names addSqlParams compares
			// against.
			sbSql1.append("  CASE WHEN A.EXTRA='auto_increment' THEN 1 ELSE 0 END AUTO_INCREMENT, ");
			sbSql1.append("  CASE WHEN A.COLUMN_KEY='PRI' THEN 'P' ELSE '' END  CONSTRAINT_TYPE ");
			sbSql1.append("FROM INFORMATION_SCHEMA.COLUMNS A ");
			sbSql1.append("WHERE A.TABLE_NAME = :TABLE_NAME ");
			// DATABASE() limits the lookup to the connection's current schema, so a same-named
			// table in another schema is not mixed in.
			sbSql1.append("  AND A.TABLE_SCHEMA = DATABASE() ");
			
			sbSql = sbSql1;
		} else {
			throw new RuntimeException("数据库类型不支持！当前数据库为：" + dbProductName);
		}
        // Upper-cased because the Oracle dictionary holds unquoted names in upper case; the same
        // upper-cased value is bound for MySQL too.
        tblName = StringUtils.upperCase(tblName);
        Map<String,Object> params = new HashMap<String,Object>();
        org.apache.commons.collections.MapUtils.safeAddToMap(params, "TABLE_NAME", tblName);

        return getDataBySQL(conn, sbSql.toString(), params);
    }

    /**
     * 插入一条记录
     * @param conn 数据库链接
     * @param tableName 要插入记录的表名
     * @param tbodys 表结构信息
     * @param record 传入的数据记录
     * @param pk   主键
     * @return int 成功插入记录条数大于0;失败返回0;
     */
	private int insert(Connection conn, String tableName,
			List<Map<String, Object>> tbodys, Map<String,Object> record, String pk) {

        if(StringUtils.isBlank(tableName)){
            throw new RuntimeException("更新数据库失败，表名没有指定，请确认!");
        }
        if(tbodys == null || tbodys.size() == 0) {
            throw new RuntimeException(StringUtils.replace("更新数据库失败!【%1】表不存在，请确认！", "%1", tableName));
        }
        if(record == null || record.size() < 1) {
            throw new RuntimeException(StringUtils.replace("更新数据库【%1】失败，需要更新值没有指定!", "%1", tableName));
        }
        // A blank-string key counts as absent, which lets MySQL assign the value for an
        // auto-increment key.
        Object pkVal = record.get(pk);
        if("".equals(pkVal))
        	pkVal = null;

        Map<String,Object> params = new HashMap<String,Object>();
        // Audit fields go into record itself, so they are inserted when the table has those
        // columns and stay in the caller's map.
        setInsertField(record);
        StringBuffer sql = new StringBuffer();
        StringBuffer sql2 = new StringBuffer();
        sql.append("INSERT INTO ").append(tableName).append(" (");
        sql2.append(" VALUES (");

        //2、拼装SQL语句和TBODY中? Map
        for(int i = 0; i < tbodys.size(); i++) {
            Map<String,Object> tbody = tbodys.get(i);
            String cname = (String) tbody.get("CNAME");
            //如果主键是空的  并且主键是自动增加的   主键还是保持空
            if(pkVal == null && isMySql(conn) && StringUtils.equals("1", (String)tbody.get("AUTO_INCREMENT")))
            	continue;
            // Columns absent or null in record are left out of the statement, so database defaults
            // apply, and entries that are not table columns are ignored; on MySQL an
            // auto-increment column is also skipped while the key value is empty.
            Object value = record.get(cname);
            if(value != null) {
            	String colType = (String) tbody.get("COLTYPE");
            	// Blank strings become null parameters and strings for date-type columns are
            	// parsed, so NAME='' is inserted as NULL.
            	addSqlParams(cname, colType, value, params);

                sql.append(cname).append(",");
                sql2.append(":").append(cname).append(",");
            }
        }
        //3、去掉末尾逗号并执行
        sql.delete(sql.length() - 1, sql.length());
        sql2.delete(sql2.length() - 1, sql2.length());
        sql.append(")").append(sql2).append(")");

        int ret = excuteSql(conn, sql.toString(), params);
        if(ret <= 0) {
            return 0;
        }
        // 将当前插入记录的new id回复给原参数集合中的数据项
        String[] pkInfo = getPk(tbodys);
        // With an auto-increment key on MySQL, LAST_INSERT_ID() read on the same connection gives
        // the generated id, which is written into record under the key column; a value of "0"
        // leaves record unchanged.
        if(StringUtils.equals("1", pkInfo[1])) {
        	String dbProductName = getDBProductName(conn);
			if(StringUtils.containsIgnoreCase(dbProductName, "MySQL")) {
            	List<Map<String,Object>> idList = getDataBySQL(conn, "SELECT LAST_INSERT_ID() ID", null);
            	Map<String,Object> idMap = idList.get(0);
            	String id = org.apache.commons.collections.MapUtils.getString(idMap, "ID");
            	if("0".equals(id)) {
            		return ret;
            	}
            	PropertyUtils.setProperty(record, pk, id);
            }
        }

        return ret;
	}

	/**
     * 更新一条记录
     * @param conn 数据库链接
     * @param tableName 要更新记录的表名
     * @param tbodys 表结构信息
     * @param record 传入的数据记录
     * @param pk   主键
     * @return int 成功更新记录条数大于0;失败返回0;
     */
	private int update(Connection conn, String tableName,
			List<Map<String, Object>> tbodys, Map<String,Object> record, String pk) {
        // 表名不能为空
        if (StringUtils.isBlank(tableName)) {
            throw new IllegalArgumentException("更新数据库失败、表名为空!");
        }

        //预防没有主键的更新操作
        if(StringUtils.isBlank(pk)) {
            throw new IllegalArgumentException(StringUtils.replace("更新数据库【%1】失败，改变没有主键不能通过这种方式更新!", "%1", tableName));
        }
        if(tbodys == null || tbodys.size() == 0) {
            throw new IllegalArgumentException(StringUtils.replace("更新数据库失败!【%1】表不存在，请确认！", "%1", tableName));
        }
        //传入的数据除主键外至少还需要一项
		if(record == null || record.size() < 2) {
            throw new IllegalArgumentException(StringUtils.replace("更新数据库【%1】失败，需要更新值没有指定!", "%1", tableName));
        }
        
        // By this point the table, key and structure are checked and record has at least two
        // entries, since the key alone gives nothing to set; UPDATE_USERID and UPDATE_DATE are
        // stamped and appear in SET when the table has them.
        setUpdateField(record);
        
        Map<String,Object> params = new HashMap<String,Object>();

        String keyPreff = getKeyPreff(conn);
        //2、拼装SQL语句和TBODY中? Map
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append(tableName).append(" SET ");
        for(int i = 0; i < tbodys.size(); i++) {
        	Map<String,Object> tbody = tbodys.get(i);
            String cname = (String) tbody.get("CNAME");
            Object val = record.get(cname);
            if(val != null) {
            	// The raw value goes into params first so the key, which is never passed to
            	// addSqlParams, is still bound for the WHERE clause; other columns are then
            	// overwritten with their converted value.
            	params.put(cname, val);
            	
            	//UPDATE时不更新主键ID，因此SET中不出现主键字段
            	if(!cname.equals(pk)) {
            		// An empty string writes a literal NULL, while a null or missing entry leaves
            		// the column out so it keeps its stored value. For {ID:7, NAME:a, REMARK:''}
            		// on MySQL this builds UPDATE T SET `NAME`=:NAME,`REMARK`=NULL WHERE `ID`=:ID,
            		// plus audit columns, in table-structure order.
            		if("".equals(val)) {
            			sql.append(keyPreff).append(cname).append(keyPreff).append("=NULL,");
            		} else {
            			sql.append(keyPreff).append(cname).append(keyPreff).append("=:").append(cname).append(",");
            		}
        			String colType = (String) tbody.get("COLTYPE");
        			addSqlParams(cname, colType, val, params);
            	}
            }
        }
        //3、追加主键并执行
        sql.delete(sql.length() - 1, sql.length());
        sql.append(" WHERE ").append(keyPreff).append(pk).append(keyPreff).append("=:").append(pk);

        // Returns the executeUpdate count; 0 means no row had that key.
        return excuteSql(conn, sql.toString(), params);
	}

    /**
     * 传入表名和主键获得记录数据的记录
     * @param tableName 数据库表名
     * @param id 主键的值
     * @return row的一个Map实体
     */
    private Map<String,Object> getRecordById(String tableName, String id) {
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        // A blank id is rejected with an IllegalArgumentException before the structure lookup,
	        // ahead of the RuntimeSqlException validPk would raise.
	        if (StringUtils.isBlank(id)) {
	            throw new IllegalArgumentException(StringUtils.replace("数据取得【%1】时、ID没有指定!", "%1", tableName));
	        }
	        List<Map<String, Object>> tbodys = getCurrentTableStructure(conn, tableName);
	        //备注:只能有一个主键
	         
	        String[] pkInfo = getPk(tbodys);
	        String pk = pkInfo[0];
	        validPk(OP_SEL, tableName, pkInfo, id);
	        Map<String,Object> params = new HashMap<String,Object>();
	        org.apache.commons.collections.MapUtils.safeAddToMap(params, pk, id);
	        
	        String keyPreff = getKeyPreff(conn);
	        StringBuffer sql = new StringBuffer();
	        sql.append("SELECT * FROM ")
	        	.append(tableName).append(" A WHERE A.")
	        	.append(keyPreff).append(pk).append(keyPreff).append("=:")
	        	.append(pk);
	        
	        List<Map<String,Object>> recordList = getDataBySQL(conn, sql.toString(), params);
            
	        // SELECT * returns every column and only the first row is used; when nothing matches,
	        // a new empty map is returned rather than null.
	        if (recordList == null || recordList.size() == 0) {
	            return new HashMap<String,Object>();
	        }else{
	            return (HashMap<String,Object>) recordList.get(0);
	        }
        } finally {
        	releaseCurrentConnection(conn);
        }

    }

    /**
     * 根据表结构返回主键名和自动增加标志
     * @param tbodys 表结构Map
     * @return [主键名,自增加标志] value = "1"代表自增加,否则不是自增加
     */
    private String[] getPk(List<Map<String,Object>> tbodys) {
        // Scans columns in catalog order and returns the first one marked 'P' with its
        // AUTO_INCREMENT flag, so a composite key yields only one of its columns. With no key
        // column the result is two empty strings, which validPk rejects.
        String[] ret = {"", ""};
        for(Map<String,Object> objCol : tbodys) {
        	String type = (String) objCol.get("CONSTRAINT_TYPE");
        	if ("P".equals(type)) {
        		ret[0] = (String) objCol.get("CNAME");
        		ret[1] = (String) objCol.get("AUTO_INCREMENT");
                return ret;
            }
        }
        return ret;
    }

    /**
     * 根据SQL语句和params更新信息
     * @param sql 执行SQL语句
     * @return int 成功更新记录条数大于0;失败返回0
     */
    public int excuteSql(String sql) {
        // Runs any update statement whose :name placeholders are filled from the staged params;
        // the release in the finally clears them.
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        return excuteSql(conn, sql, params);
        } finally {
        	releaseCurrentConnection(conn);
        }

    }

    /**
     * 根据SQL语句和params查询信息
     * @param sql String
     * @return List 查询结果
     */
    public List<Map<String,Object>> getDataBySQL(String sql) {
        // Binds :name placeholders from the staged params and loads all rows into memory before
        // the connection is released.
        Connection conn = null;
        try {
	        conn = getCurrentConnection();
	        return getDataBySQL(conn, sql, params);
        } finally {
        	releaseCurrentConnection(conn);
        }
    }
    
    //返回的结果集使用完后需调用releaseCurrentResultSetIterator释放数据库资源
    public ResultSetIterator getResultSetIteratorBySqlId(String sqlId, Map<String,Object> params) {
    	// The connection stays open on success because the result set depends on it, and is
    	// released here only when building the iterator throws. The params argument is used; the
    	// staged map is neither read nor cleared.
    	Connection conn = getCurrentConnection();
    	try {
    		return getResultSetIteratorBySqlId(conn, sqlId, params);
    	} catch (RuntimeException e) {
    		releaseCurrentConnection(conn);
    		throw e;
    	}
    }
    
    private ResultSetIterator getResultSetIteratorBySqlId(Connection conn, String sqlId,
    		Map<String,Object> params) {
    	if (StringUtils.isBlank(sqlId)) {
    		throw new IllegalArgumentException("SQL ID语句没有传入！");
    	}
    	if(!isValidConnection(conn)) {
    		throw new IllegalArgumentException("数据库连接没有打开！");
    	}

    	
    	// Statement and result set stay open on success; releaseCurrentResultSetIterator closes
    	// both and releases the connection.
    	String fullSqlId = dao.getFullSqlId(sqlId);
    	PreparedStatement ps = getStatementBySqlId(conn, fullSqlId, params);
    	ResultSet rs = null;
    	//ResultSet和Statement此处不关闭，由ResultSetIterator的使用方释放
    	try {
    		long startTime = System.currentTimeMillis();
    		rs = ps.executeQuery();
    		AcwsMonitorLog.warnDBVisit(startTime, fullSqlId);
    		return new ResultSetIterator(rs, canQueryBlobAsString, canQueryBlobAsBytes, canQueryBlobAsInputStream);
    	} catch (Exception e) {
    		// On failure the statement is closed here since no iterator will own it, and the
    		// exception is rewrapped as a RuntimeException.
    		try { ps.close(); } catch (Exception ignore) {}
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * 根据SQL语句和params查询信息
     * @param conn 数据库链接
     * @param sql String
     * @param params 参数项
     * @return List 查询结果
     */
    private List<Map<String,Object>> getDataBySQL(Connection conn, String sql, Map<String,Object> params) {

        // SQL语句不能为空
        if (StringUtils.isBlank(sql)) {
            throw new IllegalArgumentException("SQL语句没有传入！");
        }
        if(!isValidConnection(conn)) {
            throw new IllegalArgumentException("数据库连接没有打开！");
        }
        
     	// Every catalog, key and id lookup in this class goes through here; the result set is read
     	// fully before it is closed, so the caller's connection is free again on return.
     	PreparedStatement ps = getStatement(conn, sql, params);
    	ResultSet rs = null;
    	try {
    		long startTime = System.currentTimeMillis();
    		rs = ps.executeQuery();
    		AcwsMonitorLog.warnDBVisit(startTime, sql);
        
    		ResultSetIterator rsi = new ResultSetIterator(rs, canQueryBlobAsString, canQueryBlobAsBytes, canQueryBlobAsInputStream);
    		
    		return resultSet2Pool(rsi);
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	} finally {
    		// If executeQuery threw, rs is still null and its close fails into the ignored catch;
    		// the statement is closed either way.
    		try { rs.close(); } catch (Exception ignore) {}
    		try { ps.close(); } catch (Exception ignore) {}
    	}
    }
    
    private PreparedStatement getStatement(Connection conn, String sql,
            Map<String,Object> params) {
    	// SQL语句不能为空
    	if (StringUtils.isBlank(sql)) {
    		throw new IllegalArgumentException("SQL语句没有传入！");
    	}
    	if(!isValidConnection(conn)) {
    		throw new IllegalArgumentException("数据库连接没有打开！");
    	}
    	// Spring rewrites :name placeholders to ? and builds matching value and SQL-type arrays
    	// from params, so A.`ID`=:ID becomes A.`ID`=? with args [id]. A placeholder with no entry
    	// in params makes Spring throw before the statement is prepared.
    	MapSqlParameterSource paramSource = new MapSqlParameterSource(params);
		ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
    	String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
		int[] sqlTypes = NamedParameterUtils.buildSqlTypeArray(parsedSql, paramSource);
		Object[] args = NamedParameterUtils.buildValueArray(parsedSql, paramSource, null);
		PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(sqlToUse, sqlTypes);
		PreparedStatementCreator psc = pscf.newPreparedStatementCreator(args);
		try {
			return psc.createPreparedStatement(conn);
		} catch (SQLException e) {
			throw new RuntimeSqlException(e);
		}
    	
    }

    
    private PreparedStatement getStatementBySqlId(Connection conn, String fullSqlId,
            Map<String,Object> params) {
    	if (StringUtils.isBlank(fullSqlId)) {
    		throw new IllegalArgumentException("SQL ID没有传入！");
    	}
    	if(!isValidConnection(conn)) {
    		throw new IllegalArgumentException("数据库连接没有打开！");
    	}
    	// MyBatis renders the mapped statement for params, dynamic SQL included, into SQL with ?
    	// markers and an ordered list of parameter mappings.
    	Configuration configuration = getSqlSession().getConfiguration();
    	MappedStatement mappedStatement = configuration.getMappedStatement(fullSqlId);
    	BoundSql boundSql = mappedStatement.getBoundSql(params);
        
    	List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
    	String sql = boundSql.getSql();
    	int[] sqlTypes = null;
    	Object[] args = null;
    	if(parameterMappings != null) {
			MapSqlParameterSource paramSource = new MapSqlParameterSource(params);
        	int cnt = parameterMappings.size();
        	sqlTypes = new int[cnt];
        	args = new Object[cnt];
        	ParameterMapping parameterMapping = null;
        	// args and sqlTypes are filled by position so the i-th ? gets the i-th mapping; OUT
        	// mappings and null entries leave 0 and null in their slots.
        	for(int i = 0; i < cnt; i++) {
        		parameterMapping = parameterMappings.get(i);
        		if(parameterMapping != null && parameterMapping.getMode() != ParameterMode.OUT) {
        			String paramName = parameterMapping.getProperty();
        			sqlTypes[i] = paramSource.getSqlType(paramName);
        			// Values are read with params.get on the property name, so only top-level map
        			// keys bind; a nested path such as a.b finds no key and binds null.
        			args[i] = params.get(paramName);
        		}
        	}
    	}
    	
		// With no mappings both arrays stay null and the statement is prepared without arguments.
		PreparedStatementCreatorFactory pscf = new PreparedStatementCreatorFactory(sql, sqlTypes);
		PreparedStatementCreator psc = pscf.newPreparedStatementCreator(args);
		try {
			return psc.createPreparedStatement(conn);
		} catch (SQLException e) {
			throw new RuntimeSqlException(e);
		}
    }

    public DataSource getCurrentDataSource() {
    	// Returns the target of the acwsDataSource bean, which must be a MultiDataSource or the
    	// cast throws ClassCastException.
    	MultiDataSource dataSource = (MultiDataSource) ApplicationContextHelper.getBean("acwsDataSource");
		return dataSource.getTargetDataSource();
    }
    
    /**
     * 获得数据库链接
     * @return Connection 返回数据库连接
     */
    public Connection getCurrentConnection() {
    	DataSource dataSource = (DataSource) ApplicationContextHelper.getBean("acwsDataSource");
    	// DataSourceUtils returns the connection bound to the current Spring transaction when
    	// there is one, otherwise a new one, so the generated-SQL methods join a surrounding
    	// transaction.
    	return DataSourceUtils.getConnection(dataSource);
    }


    /** 
     * 释放当前数据库连接
     */
    public void releaseCurrentConnection(Connection conn) {
    	DataSource dataSource = (DataSource) ApplicationContextHelper.getBean("acwsDataSource");
    	// DataSourceUtils accepts a null connection and closes it only when no transaction holds
    	// it. Clearing the staged params here makes each public generated-SQL method consume them
    	// once.
    	DataSourceUtils.releaseConnection(conn, dataSource);
    	clearAllParam();
    }
    
    /**
     * Releases what getResultSetIteratorBySqlId left open; it does nothing for a null iterator or
     * result set and swallows every error.
     */
    public static void releaseCurrentResultSetIterator(ResultSetIterator rsi) {
    	if(rsi == null) return;
    	ResultSet rs = rsi.getResultSet();
    	if(rs == null) return;
    	try {
    		Statement st = rs.getStatement();
    		if(st == null) {
    			try { rs.close(); } catch (Throwable ignore) {}
    			return;
        	}
    		// The connection is read from the statement before either is closed, because JDBC
    		// rejects calls on a closed statement.
    		Connection conn = st.getConnection();
    		try { rs.close(); } catch (Throwable ignore) {}
    		try { st.close(); } catch (Throwable ignore) {}
    		DataSourceUtils.releaseConnection(conn, (DataSource) ApplicationContextHelper.getBean("acwsDataSource"));
    	} catch (Throwable ignore){
    		return;
    	}
    }

    private boolean isValidConnection(Connection conn) {
    	if(conn == null) return false;
    	try {
			// A null connection, a closed one, or one whose state cannot be read all count as
			// invalid.
			if(conn.isClosed()) {
				return false;
			}
		} catch (SQLException e) {
			return false;
		}
    	return true;
    }

   
    /** 
     * 取得当前登录用户ID，未登录时返回空字符串
     */
    private String getCurrentUserId() {

        Long userId = Security.getCurrentUserID();

        // A null user id gives an empty string, which the audit stamping reads as no logged-in
        // user.
        if( userId == null) {
            return "";
        }
        return Security.getCurrentUserID().toString();
    }

   
    public void clearAllParam() {
        params.clear();
    }
    

    /**
     * 根据参数更新信息
     * @param conn 数据库链接
     * @param record 值Map
     * @param flag 更新依据
     * @return int 成功更新记录条数大于0;失败返回0
     */
    private int saveOrUpdate(Connection conn, Map<String,Object> record, int flag, Long... multiValue) {

        String tableName = dao.getTableName();

        int mvLength = multiValue.length;

        if (mvLength > 0) {
        	// The table comes from the DAO, or from dao.getMultiTableName with the first
        	// multiValue only.
        	tableName = dao.getMultiTableName(multiValue[0]);
        }

        if (StringUtils.isBlank(tableName)) {
            throw new RuntimeException("数据保存时表名没有指定！");
        }
        if (record == null || record.size() == 0) {
            throw new IllegalArgumentException(StringUtils.replace("【%1】表保存记录时需要保存的记录为空!", "%1", tableName));
        }

        
        List<Map<String,Object>> tbodys = getCurrentTableStructure(conn, tableName);
        // 1、取得主键名称
        //备注:目前只能有一个主键
        String[] pkInfo = getPk(tbodys);
        String pk = pkInfo[0];
        
        // Commons Collections' getString returns null when the key column is missing from record
        // or the table has no key.
        String id = org.apache.commons.collections.MapUtils
				.getString(record, pk);    
        
        // 2、 分别根据新增（无条件）、修改（主键有值）、和新增修改标志(记录存在则为修改，否则为新增)
        
        if (flag == OP_ADD) {
        	// validPk throws for a blank id unless the key is auto-increment; the insert itself
        	// runs without an existence check.
        	validPk(OP_ADD, tableName, pkInfo, id);;
        	return insert(conn, tableName, tbodys, record, pk);
            
        } else if (flag == OP_UPD) {
        	validPk(OP_UPD, tableName, pkInfo, id);
            return update(conn, tableName, tbodys, record, pk);
            
        } else if (flag == OP_DEL) {              
            // Trace for an auto-increment key: a blank id inserts and lets MySQL assign it; id 42
            // with a matching row updates it; id 42 with no row inserts with 42 as given.
            if("1".equals(pkInfo[1])) {//备注:主键是自动增加的
            	if(StringUtils.isNotBlank(id)) {
            		if(isRecordExistByTblNameId(conn, tableName, id)) {//update
            			validPk(OP_UPD, tableName, pkInfo, id);
            			return update(conn, tableName, tbodys, record, pk);
            		} else {//add
            			return insert(conn, tableName, tbodys, record, pk);
            		}
            	} else {//add
            		return insert(conn, tableName, tbodys, record, pk);
            	}
            } else {//备注:主键非自动增加的     
                //记录存在则更新,不存在则新增
            	if(isRecordExistByTblNameId(conn, tableName, id)){
            		validPk(OP_UPD, tableName, pkInfo, id);
            		return update(conn, tableName, tbodys, record, pk);
            	} else {
            		validPk(OP_ADD, tableName, pkInfo, id);
            		return insert(conn, tableName, tbodys, record, pk);
            	}          		
            }        
        } else {
            // Any other flag returns -2 without touching the database; the public callers only
            // pass OP_ADD, OP_UPD or OP_DEL.
            return -2;
        }
    }
    
    /**
     * 根据参数检测主键值是否合法
     * @param opType 操作类型
     * @param tableName 当前操作表的表名
     * @param pkInfo [主键名,自增加标志]
     * @param id 主键值
     * @return String 主键名
     */
    private String validPk(int opType, String tableName, String[] pkInfo, String id) {
        String pk = ""; //主键名
        String autoIc = ""; //自动增加标志
        // Order of checks: a table without a key column throws first; an insert into an
        // auto-increment key needs no id; every other case needs a non-blank id. deleteById uses
        // the returned key name.
        if (StringUtils.isNotBlank(pkInfo[0])) {
            pk = pkInfo[0];
            autoIc = pkInfo[1];
            //自动增加的表新增时不检查主键ID
            if (opType == OP_ADD && "1".equals(autoIc)) {
                return pk;
            }
            //其余情况必须设置ID
            if (StringUtils.isBlank(id)) {
            	String msg = "";
            	if (opType == OP_ADD)
            		msg = "新增记录时";
            	else if (opType == OP_UPD)
            		msg = "修改记录时";
            	else if (opType == OP_DEL)
            		msg = "删除记录时";
            	else if (opType == OP_SEL)
            		msg = "查询记录时";
            	
            	// The message names the operation and table.column, for example T.ID when deleting
            	// from T with a blank id.
            	msg += ",主键ID未指定！(" + tableName + "." + pk + ")";
            	throw new RuntimeSqlException(msg);
            }
        } else {
        	throw new RuntimeSqlException(tableName + ":主键不存在！");
        }
        return pk;
    }
    
    /** 
     * 根据SQL语句和params更新信息
     * @param conn 数据库链接
     * @param sql String 
     * @param params 参数项
     * @return int 成功更新记录条数大于0;失败返回0
     */
    private int excuteSql(Connection conn, String sql, Map<String,Object> params) {
        // SQL语句不能为空
        if (StringUtils.isBlank(sql)) {
            throw new IllegalArgumentException("SQL语句没有传入！");
        }

        PreparedStatement ps = null;

        // An interrupted thread is sent to ExceptionUtils with ERR-0001 before any statement is
        // prepared, and -1 is returned only if that call returns; isInterrupted leaves the flag
        // set.
        if(Thread.currentThread().isInterrupted()){
        	ExceptionUtils.throwAcwsException("ERR-0001");
        	return -1;
        }
        try {
			long startTime = System.currentTimeMillis();
			ps = getStatement(conn, sql, params);
			int ret = ps.executeUpdate();
			// The update bypasses MyBatis, so its session cache is cleared to keep later mapped
			// selects from returning rows read before this write.
			getSqlSession().clearCache();
			AcwsMonitorLog.warnDBVisit(startTime, sql);
			
			return ret;
        } catch (Exception e) {
        	// Any failure is handed to ExceptionUtils.throwAcwsException; -1 is returned only if
        	// that call returns normally.
        	ExceptionUtils.throwAcwsException(e);;
        	return -1;
        } finally {
        	// Closes the statement whether or not the update worked, then checks the interrupt
        	// flag again; if set, ExceptionUtils is called from this finally, and its throw or the
        	// return -1 replaces the try's result or exception.
        	try { if(ps != null) ps.close(); } catch (SQLException e) { throw new RuntimeSqlException(e); }
        	if(Thread.currentThread().isInterrupted()){
            	ExceptionUtils.throwAcwsException("ERR-0001");
            	return -1;
            }
        }
    }

    /** 
     * 初始化过程，请勿随意调整
     */
    private void doInit() {
    	// Runs once per class loader from the first constructor and only checks that the session
    	// factory yields a MyBatis Configuration.
    	Configuration configuration = getSqlSession().getConfiguration();
    	if(configuration == null){
    		throw new IllegalArgumentException("系统启动失败：MyBatis Configuration 对象为空！");
    	}
    }

    /** 
     * 表名为空判断
     * @param tableName 表名称
     * @param operateName 操作名称
     */
    private void checkTableName(String tableName, String operateName) {
        if (StringUtils.isBlank(tableName)) {
            String err = StringUtils.replace("执行[{1}]数据库操作时、表名没有传入！", "{1}", operateName);
            throw new IllegalArgumentException(err);
        }
    }

    public String getDBProductName(Connection conn) {
        DatabaseMetaData dbmd;
		try {
			dbmd = conn.getMetaData();
			// Read from connection metadata on every call, not cached; a SQLException becomes
			// MyBatis' RuntimeSqlException.
			return dbmd.getDatabaseProductName();
		} catch (SQLException e) {
			throw new RuntimeSqlException(e);
		}
    }
    
    public String getKeyPreff(Connection conn) {
    	String keySplit = "";
    	String dbProductName = getDBProductName(conn);
		// MySQL identifiers are wrapped in backticks; for other products the name is used bare, so
		// Oracle receives it unquoted.
		if (StringUtils.containsIgnoreCase(dbProductName, "MySQL")) {
			keySplit = "`";
		}
		return keySplit;
    }
    
    public String getCurrentDataSourceId() {
		return currentDataSourceId;
	}
    
    private void setInsertField(Object params) {
    	// Spring's Assert.notNull throws IllegalArgumentException for null params. User ids are
    	// filled only when the current value is null or blank and a user is logged in; dates only
    	// when null, and both share one timestamp, so a fresh record gets CREATE_DATE equal to
    	// UPDATE_DATE.
    	Assert.notNull(params);
    	
        //获取当前登录人id
        Object updUserId = PropertyUtils.getProperty(params, "UPDATE_USERID");
        String curUserId = getCurrentUserId();
        Date nowDate = DateUtil.getCurDate();
        if( (updUserId == null || StringUtils.isBlank(String.valueOf(updUserId)) ) && StringUtils.isNotBlank(curUserId)) {
        	PropertyUtils.setProperty(params, "UPDATE_USERID", curUserId);
        }
        
        Object creUserId = PropertyUtils.getProperty(params, "CREATE_USERID");
        if( (creUserId == null || StringUtils.isBlank(String.valueOf(creUserId)) ) && StringUtils.isNotBlank(curUserId)) {
        	PropertyUtils.setProperty(params, "CREATE_USERID", curUserId);
        }
        
        Object creDate = PropertyUtils.getProperty(params, "CREATE_DATE");
        
        if(creDate == null)
        	PropertyUtils.setProperty(params, "CREATE_DATE", nowDate);
        Object updDate = PropertyUtils.getProperty(params, "UPDATE_DATE");
        if(updDate == null)
        	PropertyUtils.setProperty(params, "UPDATE_DATE", nowDate);
    }
    
    private void setUpdateField(Object params) {
        Assert.notNull(params);
        
        //获取当前登录人id
        String updUserId = Objects.toString(PropertyUtils.getProperty(params, "UPDATE_USERID"), "");
        String curUserId = getCurrentUserId();
        Date nowDate = DateUtil.getCurDate();
        if( StringUtils.isBlank(updUserId) && StringUtils.isNotBlank(curUserId)) {
        	PropertyUtils.setProperty(params, "UPDATE_USERID", curUserId);
        }
        
        Object updDate = PropertyUtils.getProperty(params, "UPDATE_DATE");
        if(updDate == null)
        	PropertyUtils.setProperty(params, "UPDATE_DATE", nowDate);
    }
    
    /**
     * Converts a value for binding by column type. Null values, blank names or blank types add
     * nothing; blank strings bind as null; strings for DATETIME, DATE, TIME or TIMESTAMP columns
     * are parsed by DateUtil.parseDate; Dates for other columns become text; anything else binds
     * as given.
     */
    private void addSqlParams(String colName, String colType, Object value, Map<String,Object> params) {
    	if(value == null) {
    		return;
    	}
    	
    	if(StringUtils.isBlank(colName) || StringUtils.isBlank(colType)) {
    		return;
    	}
    	
        if (value instanceof String) {
            //字符串为空值时按null入库
            if (StringUtils.isBlank((String) value)) {
                params.put(colName, null);
                return;
            }
            else {
                // Type names are compared case-sensitively in upper case; the MySQL structure
                // query upper-cases DATA_TYPE so its names match.
                if (StringUtils.equals(colType, "DATETIME")
                        || StringUtils.equals(colType, "DATE")
                        || StringUtils.equals(colType, "TIME")
                        || StringUtils.equals(colType, "TIMESTAMP")) {
	                params.put(colName, DateUtil.parseDate((String)value));
	            }
	            else
	            {
	                params.put(colName, value);
	            }
            }            
        } else if(value instanceof Date){
            if(StringUtils.equals(colType, "DATETIME")
                    || StringUtils.equals(colType, "DATE")
                    || StringUtils.equals(colType, "TIME")
                    || StringUtils.equals(colType, "TIMESTAMP")) {
                params.put(colName, value);
            } else {
                // A Date bound to a non-date column is sent as the string from
                // DateUtil.formatTimeMilliSecond rather than left to the driver's conversion.
                params.put(colName, DateUtil.formatTimeMilliSecond((Date)value));
            }
        } else {
	        params.put(colName, value);
    	}
    }
    
    private boolean isMySql(Connection conn) {
    	// Reads the product name again on each call; insert calls it once per column while the key
    	// value is empty.
    	String dbProductName = getDBProductName(conn);
		return StringUtils.containsIgnoreCase(dbProductName, "MySQL");
	}

	private int deleteById(String tableName, String id) {
		
		Connection conn = null;
		try {
			conn = getCurrentConnection();
            
			List<Map<String,Object>> tbodys = getCurrentTableStructure(conn, tableName);
            //备注:只能有一个主键
            String[] pkInfo = getPk(tbodys);
            // Deletes by primary key on its own connection; validPk with OP_DEL throws for a blank
            // id or a keyless table before any SQL runs. For T with key ID on MySQL the statement
            // is DELETE FROM T WHERE `ID`=:ID.
            String pk = validPk(OP_DEL, tableName, pkInfo, id);
            
            String keyPreff = getKeyPreff(conn);
            StringBuffer sql = new StringBuffer();
            sql.append("DELETE FROM ").append(tableName).append(" WHERE ").append(keyPreff).append(pk)
            	.append(keyPreff).append("=:").append(pk);
            HashMap<String,Object> params = new HashMap<String, Object>();
            org.apache.commons.collections.MapUtils.safeAddToMap(params, pk, id);
            return excuteSql(conn, sql.toString(), params);
        } finally {
        	releaseCurrentConnection(conn);
        }
	}
	
    //按"数据源ID.表名"缓存表结构
    private List<Map<String, Object>> getCurrentTableStructure(Connection conn, String tableName) {
        // The table name is used as given, so t and T get separate cache entries even though the
        // catalog query upper-cases both.
        String fullName = getCurrentDataSourceId() + "." + tableName;
        List<Map<String, Object>> tbodys = tableStructure.get(fullName);
        if(tbodys == null) {
            tbodys = getTableStructure(conn, tableName);
            // The result is cached even when empty, so a table first seen as missing keeps
            // throwing below without a new query.
            tableStructure.put(fullName, tbodys);
        }
        if(tbodys == null || tbodys.size() == 0) {
	        throw new RuntimeSqlException("【ACWS框架提示】表不存在：" + tableName);
	    }
        return tbodys;
    }
	

	//是否支持Blob字段直接返回String类型
	public boolean isCanQueryBlobAsString() {
		return canQueryBlobAsString;
	}
	/**
	 * The blob flags are passed by value to each ResultSetIterator this class creates, so a change
	 * affects only iterators built after the call.
	 */
	public void setCanQueryBlobAsString(boolean canQueryBlobAsString) {
		this.canQueryBlobAsString = canQueryBlobAsString;
	}
	
	//是否支持Blob字段直接返回byte[]类型
	public boolean isCanQueryBlobAsBytes() {
		return canQueryBlobAsBytes;
	}
	public void setCanQueryBlobAsBytes(boolean canQueryBlobAsBytes) {
		this.canQueryBlobAsBytes = canQueryBlobAsBytes;
	}

	
	//是否支持Blob字段直接返回InputStream类型
	public boolean isCanQueryBlobAsInputStream() {
		return canQueryBlobAsInputStream;
	}
	public void setCanQueryBlobAsInputStream(boolean canQueryBlobAsInputStream) {
		this.canQueryBlobAsInputStream = canQueryBlobAsInputStream;
	}
	
	
}
