package com.bravotor.framework.core.jdbc.datasource;

import com.bravotor.framework.core.util.ReflectUtils;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @ClassName: MultiDataSource
 * @Description: 动态数据源类。切换数据源使用。
 */
public class MultiDataSource extends AbstractRoutingDataSource {
	Log log = LogFactory.getLog(MultiDataSource.class);
	/**
	 * @Fields targetDataSourceMap : 已解析的数据源列表
	 */
	private Map<Object, DataSource> targetDataSourceMap;

	/* (non-Javadoc)
	 * @Title: determineCurrentLookupKey
	 * @Description: 重载AbstractRoutingDataSource 方法，通过DataSourceContextHolder获得数据源ID
	 * @see org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource#determineCurrentLookupKey()
	 */
	@Override
	protected Object determineCurrentLookupKey() {
		String dataSourceId = DataSourceContextHolder.getDbType();
		if(StringUtils.isBlank(dataSourceId))
			log.debug("数据源没有指定,线程ID为" + Thread.currentThread().getId());
		return dataSourceId;
	}

	/**
	 * @Title: setDefaultDataSourceId
	 * @Description: 保存默认数据源id，并设为当前线程的数据源
	 * @param @param defaultDataSourceId
	 * @return void
	 */
	public void setDefaultDataSourceId(String defaultDataSourceId) {
		if(StringUtils.isBlank(defaultDataSourceId))
			throw new IllegalArgumentException("默认数据库没有设置！");
		DataSourceContextHolder.setDbType(defaultDataSourceId);
		DataSourceContextHolder.setDefaultDataSource(defaultDataSourceId);
		log.info("【框架】默认数据库为" + defaultDataSourceId + ",线程ID为" + Thread.currentThread().getId());
	}

	/**
	 * @Title: getTargetDataSource
	 * @Description: 方法调用AbstractRoutingDataSource 方法 determineTargetDataSource()，取得当前数据源
	 * @param @return
	 * @return DataSource
	 */
	public DataSource getTargetDataSource() {
		return super.determineTargetDataSource();
	}

	/**
	 * @Title: getTargetDataSourceMap
	 * @Description: 取已解析的数据源列表
	 * @param @return
	 * @return Map<Object,DataSource>
	 */
	public Map<Object, DataSource> getTargetDataSourceMap() {
		return this.targetDataSourceMap;
	}

	/**
	 * @Title: afterPropertiesSet
	 * @Description: 初始化后保存默认数据源和已解析的数据源列表
	 * @return void
	 */
	@Override
	public void afterPropertiesSet() {
		super.afterPropertiesSet();
		// 将手动设置的默认数据源值进行保存
		DataSource defaultTargetDataSource = super.determineTargetDataSource();
		super.setDefaultTargetDataSource(defaultTargetDataSource);
		this.targetDataSourceMap = (Map<Object, DataSource>) ReflectUtils.getFieldValue(
				this, "resolvedDataSources");
	}
}
