/*
 * Manages thread-pool configuration records through a DAO that is taken lazily from the Spring
 * context. saveOrUpdateThreadPool copies only non-blank inputs into a fresh map and stamps update
 * audit fields. It then updates when POOL_ID is present, and otherwise adds creation audit fields
 * and a generated pool code before inserting. selectThreadPoolList is the unfiltered, read-only
 * listing that AcwsScheduledTaskManager reloads every minute.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.system.dao.AcwsThreadPoolDao;
import com.bravotor.framework.system.service.AcwsThreadAbstractManagerService;
import com.bravotor.framework.system.service.AcwsThreadPoolManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("acwsThreadPoolManagerService")
public class AcwsThreadPoolManagerServiceImpl extends AcwsThreadAbstractManagerService implements AcwsThreadPoolManagerService {
	
	/**
	 * Cached DAO, filled on first use by getAcwsThreadPoolDao rather than injected, so every
	 * access goes through that getter.
	 */
	private AcwsThreadPoolDao acwsThreadPoolDao;

	@Override
	public List<Map<String, Object>> getThreadPoolList(Long poolId,String poolCd,String poolName)
			throws BusinessException {
		return getAcwsThreadPoolDao().selectThreadPoolList(poolId, poolCd, poolName);
	}
	
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, isolation = Isolation.READ_COMMITTED, rollbackFor = Exception.class, timeout = 15, readOnly = true)
	public List<Map<String, Object>> selectThreadPoolList(){
		return getAcwsThreadPoolDao().selectThreadPoolList(null, null, null);
	}

	@Override
	public Map<String, Object> getThreadPoolById(String poolId) throws BusinessException {
		return getAcwsThreadPoolDao().getRecordById(poolId);
	}

	@Override
	public int saveOrUpdateThreadPool(Map<String, Object> params)
			throws BusinessException {
		// Only non-blank inputs are copied into this map, so blank fields never reach the DAO.
		Map<String,Object> params_save = new HashMap<String,Object>();
		Long poolId = MapUtils.getLong(params,"POOL_ID",null);
		if(poolId!=null) {
			MapUtils.safeAddToMap(params_save, "POOL_ID", poolId);
		}
		if(StringUtils.isNotBlank(MapUtils.getString(params, "POOL_CD", ""))) {
			MapUtils.safeAddToMap(params_save, "POOL_CD", MapUtils.getString(params, "POOL_CD", ""));
		}
		if(StringUtils.isNotBlank(MapUtils.getString(params, "POOL_NAME", ""))) {
			MapUtils.safeAddToMap(params_save, "POOL_NAME", MapUtils.getString(params, "POOL_NAME", ""));
		}
		if(StringUtils.isNotBlank(MapUtils.getString(params, "MAX_COUNT", ""))) {
			// MAX_COUNT is tested as a string for blankness and then stored as an int.
			MapUtils.safeAddToMap(params_save, "MAX_COUNT", MapUtils.getIntValue(params, "MAX_COUNT"));
		}
		if(StringUtils.isNotBlank(MapUtils.getString(params, "MEMO", ""))) {
			MapUtils.safeAddToMap(params_save, "MEMO", MapUtils.getString(params, "MEMO", ""));
		}
		MapUtils.safeAddToMap(params_save, "UPDATE_DATE", DateUtil.getCurDate());
		MapUtils.safeAddToMap(params_save, "UPDATE_USERID", Security.getCurrentUserID());
		// A present POOL_ID means an update, and the method returns before creation fields or a
		// new code are added.
		if(poolId!=null) {
			return getAcwsThreadPoolDao().update(params_save);
		}
		MapUtils.safeAddToMap(params_save, "CREATE_DATE", DateUtil.getCurDate());
		MapUtils.safeAddToMap(params_save, "CREATE_USERID", Security.getCurrentUserID());
		// On insert the pool code is always replaced by "XCC" plus the current time, overwriting
		// any POOL_CD the caller supplied.
		MapUtils.safeAddToMap(params_save, "POOL_CD", "XCC"+DateUtil.getCurrentTime());
		return getAcwsThreadPoolDao().save(params_save);
	}

	@Override
	public int deleteThreadPool(String poolId) throws BusinessException {
		return getAcwsThreadPoolDao().deleteById(poolId);
	}

	/**
	 * Looks the bean up once and caches it; if the context returns null, an exception is thrown
	 * through ExceptionUtils.
	 */
	private AcwsThreadPoolDao getAcwsThreadPoolDao(){
		if(this.acwsThreadPoolDao==null){
			this.acwsThreadPoolDao=(AcwsThreadPoolDao)ApplicationContextHelper.getBean("acwsThreadPoolDao");
		}
		if(this.acwsThreadPoolDao==null){
			ExceptionUtils.throwAcwsException("AcwsThreadPoolDao没有注入");
		}
		return this.acwsThreadPoolDao;
	}
}
