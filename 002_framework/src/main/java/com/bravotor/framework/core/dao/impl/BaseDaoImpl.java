package com.bravotor.framework.core.dao.impl;

import com.bravotor.framework.core.dao.BaseDao;
import com.bravotor.framework.core.jdbc.datasource.DataSourceContextHolder;
import com.bravotor.framework.core.util.DBUtils;
import com.bravotor.framework.core.util.ExceptionUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseDaoImpl implements BaseDao {

	protected static Log log = LogFactory.getLog(BaseDaoImpl.class);
	private int tableCount = 0;

	public String getFullSqlId(String sqlId){
		String pkg = this.getClass().getName();
		String prefix = StringUtils.replace(pkg,"com.bravotor.","");
		DataSourceContextHolder.setDbType(this.getDataSourceId());
		return prefix + "." + sqlId;
	}
	
	public String getDataSourceId(){
		return DataSourceContextHolder.getDefaultDataSource();
	}
	

	public int deleteById(String id) {
		if(StringUtils.isBlank(id)){
			return 0;
		}
		if(tableCount > 0){
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.deleteById(id);
	}
	
	public int deleteById(String id,Long multiValue) {
		if(StringUtils.isBlank(id)){
			return 0;
		}
		if(tableCount <= 0){
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.deleteById(id,multiValue);
	}
	

	public Map<String, Object> getRecordById(String id) {
		if(StringUtils.isBlank(id)){
			return null;
		}
		if(tableCount > 0){
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.getRecordById(id);
	}
	
	public Map<String, Object> getRecordById(String id,Long multiValue) {
		if(StringUtils.isBlank(id)){
			return null;
		}
		if(tableCount <= 0){
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.getRecordById(id,multiValue);
	}

	public boolean isRecordExistById(String primaryKeyValue) {
		if(StringUtils.isBlank(primaryKeyValue)){
			return false;
		}
		if(tableCount > 0){
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.isRecordExistById(this.getTableName(), primaryKeyValue);
	}
	

	public int saveOrUpdate(Map<String, Object> params) {
		if(params == null || params.size() == 0){
			return 0;
		}
		if(tableCount > 0){
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.saveOrUpdate(params);
	}
	

	public int saveOrUpdate(Map<String, Object> params,Long multiValue) {
		if(params == null || params.size() == 0){
			return 0;
		}
		if(tableCount <= 0){
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.saveOrUpdate(params,multiValue);
	}

	public int save(Map<String, Object> params) {
		if(params == null || params.size() == 0){
			return 0;
		}
		if(tableCount > 0){
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.save(params);
	}
	

	public int save(Map<String, Object> params,Long multiValue) {
		if(params == null || params.size() == 0){
			return 0;
		}
		if(tableCount <= 0){
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.save(params,multiValue);
	}
	

	public int update(Map<String, Object> params) {
		if(params == null || params.size() == 0){
			return 0;
		}
		if(tableCount > 0){
			ExceptionUtils.throwAcwsException("该函数非分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.update(params);
	}
	
	public int update(Map<String, Object> params,Long multiValue) {
		if(params == null || params.size() == 0){
			return 0;
		}
		if(tableCount <= 0){
			ExceptionUtils.throwAcwsException("该函数分库分表专用。");
		}
		DBUtils dbUtils = new DBUtils(this);
		return dbUtils.update(params,multiValue);
	}

	public int getTableCount() {
		return tableCount;
	}

	public void setTableCount(int tableCount) {
		this.tableCount = tableCount;
	}
	
	public String getMultiTableName(Long multiValue){
		int tableCount = this.getTableCount();
		long v = multiValue % tableCount;
		return getTableName() + v ;
	}
}
