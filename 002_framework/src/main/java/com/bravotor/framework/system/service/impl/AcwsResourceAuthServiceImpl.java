/*
 * Manages the permission records attached to a resource. It saves, deletes, views, lists and
 * reorders them through AcwsResourceAuthDao, and removes the matching role grants through
 * AcwsRoleAuthDao. A save runs the name and group-number checks first. It then either inserts a
 * new record with a generated id, STATUS 1 and the next sequence number, or updates the record
 * named by AUTH_ID. Both DAOs are looked up from the application context on first use and cached
 * in the instance fields.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.SequenceUtils;
import com.bravotor.framework.system.dao.AcwsResourceAuthDao;
import com.bravotor.framework.system.dao.AcwsRoleAuthDao;
import com.bravotor.framework.system.service.AcwsResourceAuthService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("acwsResourceAuthService")
public class AcwsResourceAuthServiceImpl implements AcwsResourceAuthService {
	/**
	 * Filled lazily by getAcwsResourceAuthDao rather than injected, like the field below; read
	 * both only through their getters.
	 */
	private AcwsResourceAuthDao acwsResourceAuthDao;
	private AcwsRoleAuthDao acwsRoleAuthDao;

	@Override
	public Integer saveOrUpdateResAuthInfo(Map<String, Object> params) throws BusinessException {
		// AUTH_ID is read before any id is generated, so a blank value chooses insert. The check
		// below also treats a blank AUTH_ID as a new record, which is why it must run before the
		// generated id is put into params.
		String authId = MapUtils.getString(params, "AUTH_ID");

		// 保存之前校验
		checkBeforeSaveOrUpdate(params);

		MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());

		if (StringUtils.isBlank(authId)) {
			MapUtils.safeAddToMap(params, "AUTH_ID", SequenceUtils.getNextValue("ACWS_RES", ""));
			MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());

			// The sequence number is scoped by RES_ID and TYPE, so a new permission is numbered
			// within the permissions of the same type under the same resource.
			Integer nextSeqNo = this.getAcwsResourceAuthDao().getNextSeqNo(MapUtils.getLong(params, "RES_ID"), MapUtils.getInteger(params, "TYPE"));
			MapUtils.safeAddToMap(params, "STATUS", 1);
			MapUtils.safeAddToMap(params, "SEQNO", nextSeqNo);

			return this.getAcwsResourceAuthDao().save(params);
		}

		// On update, STATUS, SEQNO and CREATE_DATE are not set here, and the row is addressed by
		// the caller's AUTH_ID.
		return this.getAcwsResourceAuthDao().update(params);
	}

	/**
	 * 保存之前校验。 <br>
	 * 1. 权限名称相同时，不允许保存。 <br>
	 * 2. 默认分组类型不能相同。 <br>
	 * 
	 * @param params
	 */
	private void checkBeforeSaveOrUpdate(Map<String, Object> params){
		String authName = MapUtils.getString(params, "AUTH_NAME", "");
		String authId = MapUtils.getString(params, "AUTH_ID", "");
		String resId = MapUtils.getString(params, "RES_ID", "");

		if (StringUtils.isNotBlank(authName)) {
			// 校验权限名称不能相同
			Map<String, Object> params_name = new HashMap<String, Object>();
			MapUtils.safeAddToMap(params_name, "AUTH_NAME", authName);
			MapUtils.safeAddToMap(params_name, "RES_ID", Long.valueOf(resId));

			List<Map<String, Object>> resAuthList = this.getAcwsResourceAuthDao().getResAuthList(params_name);

			// The name match is scoped to the same RES_ID. For a new record any match is a
			// duplicate. For an update, only a match with a different AUTH_ID counts, so saving a
			// record under its own name passes.
			if (StringUtils.isBlank(authId)) {
				if (resAuthList != null && resAuthList.size() > 0) {
					throw new BusinessException("保存失败，已存在相同的权限名称");
				}
			} else {
				if (resAuthList != null && resAuthList.size() > 0) {
					for (Map<String, Object> dataMap : resAuthList) {
						if (!authId.equals(MapUtils.getString(dataMap, "AUTH_ID"))) {
							ExceptionUtils.throwAcwsException("保存失败，已存在相同的权限名称");
						}
					}
				}
			}
		}

		String groupType = MapUtils.getString(params, "GROUP_TYPE", "");
		String groupNum = MapUtils.getString(params, "GROUP_NUM", "");

		if (StringUtils.isNotBlank(groupType) && StringUtils.isNotBlank(groupNum)) {
			// 校验分组编号不能相同
			Map<String, Object> params_group = new HashMap<String, Object>();

			// Group numbers are checked against the opposite group type: GROUP_TYPE 1 looks for
			// type-2 rows with the same GROUP_NUM under this resource, and type 2 looks for type-1
			// rows. Any other type adds no GROUP_TYPE filter, so any row with that number matches.
			if (StringUtils.equals("1", groupType)) {
				MapUtils.safeAddToMap(params_group, "GROUP_TYPE", 2);
			} else if (StringUtils.equals("2", groupType)) {
				MapUtils.safeAddToMap(params_group, "GROUP_TYPE", 1);
			}

			MapUtils.safeAddToMap(params_group, "GROUP_NUM", groupNum);
			MapUtils.safeAddToMap(params_group, "RES_ID", Long.valueOf(resId));

			List<Map<String, Object>> resAuthList = this.getAcwsResourceAuthDao().getResAuthList(params_group);

			if (resAuthList != null && resAuthList.size() > 0) {
				ExceptionUtils.throwAcwsException("保存失败，已存在相同的分组编号");
			}
		}
	}

	@Override
	public Integer deleteResAuth(Long authId) throws BusinessException {
		// Role grants for the permission are removed only when the permission row itself was
		// deleted (ret > 0).
		Integer ret = this.getAcwsResourceAuthDao().deleteById(authId.toString());

		if (ret > 0) {
			this.getAcwsRoleAuthDao().deleteRoleAuthByAuthId(authId);
		}

		return ret;
	}

	@Override
	public Map<String, Object> viewResAuth(Long authId) throws BusinessException {
		return this.getAcwsResourceAuthDao().getRecordById(authId.toString());
	}

	@Override
	public List<Map<String, Object>> getResAuthList(Map<String, Object> params) throws BusinessException {
		return this.getAcwsResourceAuthDao().getResAuthList(params);
	}

	@Override
	public Integer updateResAuthSort(List<Long> authIdList, Long userId) throws BusinessException {
		Integer updCnt = 0;

		if (authIdList != null && authIdList.size() > 0) {
			// Positions start at 0 in list order: for [7, 3, 9], 7 gets SEQNO 0, 3 gets 1 and 9
			// gets 2. The result sums the DAO update counts, and a null or empty list returns 0.
			Integer seqNo = 0;

			for (Long authId : authIdList) {
				Map<String, Object> params = new HashMap<String, Object>();
				MapUtils.safeAddToMap(params, "AUTH_ID", authId);
				MapUtils.safeAddToMap(params, "SEQNO", seqNo++);
				MapUtils.safeAddToMap(params, "UPDATE_USERID", userId);
				MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());
				updCnt += this.getAcwsResourceAuthDao().update(params);
			}
		}

		return updCnt;
	}

	/**
	 * Looks the DAO up by bean name on the first call and keeps it; a null lookup is reported
	 * through ExceptionUtils.throwAcwsException.
	 */
	private AcwsRoleAuthDao getAcwsRoleAuthDao() {
		if (this.acwsRoleAuthDao == null) {
			this.acwsRoleAuthDao = (AcwsRoleAuthDao) ApplicationContextHelper.getBean("acwsRoleAuthDao");
		}

		if (this.acwsRoleAuthDao == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleAuthDao没有注入");
		}

		return this.acwsRoleAuthDao;
	}

	/**
	 * Same lazy lookup as getAcwsRoleAuthDao, for the bean named acwsResourceAuthDao.
	 */
	private AcwsResourceAuthDao getAcwsResourceAuthDao() {
		if (this.acwsResourceAuthDao == null) {
			this.acwsResourceAuthDao = (AcwsResourceAuthDao) ApplicationContextHelper.getBean("acwsResourceAuthDao");
		}

		if (this.acwsResourceAuthDao == null) {
			ExceptionUtils.throwAcwsException("AcwsResourceAuthDao没有注入");
		}

		return this.acwsResourceAuthDao;
	}
}
