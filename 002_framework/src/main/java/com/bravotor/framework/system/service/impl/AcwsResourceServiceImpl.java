/*
 * Manages resources. It lists them, optionally across the menus related to a given menu, and saves
 * them after a unique-name check. It deletes them with a cascade to their permissions and role
 * grants, and lists the menus a resource is linked to, each menu name expanded into a breadcrumb
 * of parent menus. A delete refuses a resource that is still linked to menus, then removes the
 * resource before its permission rows. Five DAOs are fetched from the application context on first
 * use and cached in fields.
 */
package com.bravotor.framework.system.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.SequenceUtils;
import com.bravotor.framework.system.dao.AcwsMenuDao;
import com.bravotor.framework.system.dao.AcwsMenuResDao;
import com.bravotor.framework.system.dao.AcwsResourceAuthDao;
import com.bravotor.framework.system.dao.AcwsResourceDao;
import com.bravotor.framework.system.dao.AcwsRoleAuthDao;
import com.bravotor.framework.system.service.AcwsResourceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("acwsResourceService")
public class AcwsResourceServiceImpl implements AcwsResourceService {
	/**
	 * Sequence key for new resource ids; AcwsResourceAuthServiceImpl passes the same literal for
	 * permission ids.
	 */
	public static final String KEY_ACWS_RES = "ACWS_RES";
	/**
	 * These DAO fields are filled lazily by the getters at the end of the class; read them only
	 * through those getters.
	 */
	private AcwsResourceDao acwsResourceDao;
	private AcwsMenuDao acwsMenuDao;
	private AcwsMenuResDao acwsMenuResDao;
	private AcwsResourceAuthDao acwsResourceAuthDao;
	private AcwsRoleAuthDao acwsRoleAuthDao;

	@Override
	public List<Map<String, Object>> getResList(Map<String, Object> params) {
		Long menuId = MapUtils.getLong(params, "MENU_ID");

		// With a MENU_ID, the ids returned by selectMenuListById are added to the caller's own
		// params as menuIdList, so the map passed in is changed. If that query returns nothing,
		// menuIdList is not added and the resource query runs with params as given.
		if (menuId != null) {
			// 得到当前菜单的所有子菜单
			Map<String, Object> sqlParams = new HashMap<String, Object>();
			MapUtils.safeAddToMap(sqlParams, "MENU_ID", menuId);
			List<Map<String, Object>> list = this.getAcwsMenuDao().selectMenuListById(sqlParams);

			if (list != null && list.size() > 0) {
				List<Long> menuIdList = new ArrayList<Long>();

				for (Map<String, Object> map : list) {
					menuIdList.add(MapUtils.getLong(map, "MENU_ID"));
				}

				MapUtils.safeAddToMap(params, "menuIdList", menuIdList);
			}
		}

		return this.getAcwsResourceDao().getResList(params);
	}

	@Override
	public Integer saveOrUpdateResInfo(Map<String, Object> params) throws BusinessException {
		Integer ret = null;
		String resId = MapUtils.getString(params, "RES_ID");

		// Validation runs before RES_ID is generated, so a blank RES_ID means a new resource both
		// here and in the check.
		checkBeforeSaveOrUpdate(resId, MapUtils.getString(params, "RES_NAME"));

		MapUtils.safeAddToMap(params, "UPDATE_DATE", DateUtil.getCurDate());

		// A new resource gets a sequence id, IS_DEV set to 2 and a CREATE_DATE. An update keeps
		// the caller's RES_ID and gains only UPDATE_DATE.
		if (StringUtils.isBlank(resId)) {
			MapUtils.safeAddToMap(params, "RES_ID", SequenceUtils.getNextValue(KEY_ACWS_RES, ""));
			MapUtils.safeAddToMap(params, "IS_DEV", "2");
			MapUtils.safeAddToMap(params, "CREATE_DATE", DateUtil.getCurDate());
			ret = this.getAcwsResourceDao().save(params);
		} else {
			ret = this.getAcwsResourceDao().update(params);
		}

		return ret;
	}

	private void checkBeforeSaveOrUpdate(String resId, String resName){
		// A blank name skips the check. The lookup uses RES_NAME_EQUAL with no resource or menu
		// scope, so names must differ across all resources.
		if(StringUtils.isBlank(resName)){
			return;
		}else{
			String errMsg = "保存失败，已存在相同的资源名称";
			Map<String, Object> params = new HashMap<String,Object>();
			MapUtils.safeAddToMap(params, "RES_NAME_EQUAL", resName);

			List<Map<String, Object>> resList = this.getAcwsResourceDao().getResList(params);

			if(StringUtils.isBlank(resId)){
				if(resList != null && resList.size()>0){
					throw new BusinessException(errMsg);
				}
			}else{
				// On update, only a match with another RES_ID fails, so saving a resource under
				// its current name passes.
				if(resList != null && resList.size() >0){
					for(Map<String, Object> dataMap : resList){
						if(!resId.equals(MapUtils.getString(dataMap, "RES_ID"))){
							throw new BusinessException(errMsg);
						}
					}
				}
			}
		}
	}

	@Override
	public Integer deleteRes(Long resId) throws BusinessException {
		//判断下是否有关联菜单
		Map<String, Object> searchMap = new HashMap<String, Object>();
		MapUtils.safeAddToMap(searchMap, "RES_ID", resId);

		// Any menu-resource link blocks the deletion before anything is removed.
		List<Map<String, Object>> menuResList = this.getAcwsMenuResDao().getMenuResList(searchMap);
		if (menuResList != null && menuResList.size() > 0) {
			throw new BusinessException("删除失败，已关联菜单的资源不能删除");
		}

		Integer ret = this.getAcwsResourceDao().deleteById(resId.toString());

		// The cascade runs only when the resource row was deleted. Each permission found by RES_ID
		// is deleted by AUTH_ID, followed by its role grants.
		if (ret > 0) {
			//删除被删除的资源下的所授权限及对应的角色授权信息。
			Map<String, Object> params = new HashMap<String, Object>();
			MapUtils.safeAddToMap(params, "RES_ID", resId);

			List<Map<String, Object>> resAuthList = this.getAcwsResourceAuthDao().getResAuthList(params);
			if (resAuthList != null && resAuthList.size() > 0) {
				for (Map<String, Object> authMap : resAuthList) {
					Long authId = MapUtils.getLong(authMap, "AUTH_ID");
					this.getAcwsResourceAuthDao().deleteById(authId.toString());
					this.getAcwsRoleAuthDao().deleteRoleAuthByAuthId(authId);
				}
			}
		}

		return ret;
	}

	@Override
	public List<Map<String, Object>> viewMenuResDetailList(Long resId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		MapUtils.safeAddToMap(params, "RES_ID", resId);
		List<Map<String, Object>> dataList = this.getAcwsMenuResDao().getMenuResDetailList(params);

		if (dataList != null && dataList.size() > 0) {
			// Each row's MENU_NAME is overwritten with the breadcrumb built upward from its
			// PARENT_MENU_ID.
			for (Map<String, Object> resMap : dataList) {
				String menuName = this.getMenuCrumb(MapUtils.getLong(resMap, "PARENT_MENU_ID"), MapUtils.getString(resMap, "MENU_NAME"));
				MapUtils.safeAddToMap(resMap, "MENU_NAME", menuName);
			}
		}

		return dataList;
	}

	/**
	 * Prefixes menuName with each ancestor's name, joined by '>', by recursing on PARENT_MENU_ID.
	 * Example: a row named Users with parent 5 (Admin), whose parent is 2 (System) with parent 0,
	 * gives System>Admin>Users. Recursion stops at a null or non-positive id, at a missing or
	 * empty record, or at a null or zero parent id.
	 */
	private String getMenuCrumb(Long menuId, String menuName) {
		if (menuId != null && menuId > 0) {
			Map<String, Object> menuMap = this.getAcwsMenuDao().getRecordById(menuId.toString());

			if (menuMap != null && menuMap.size() > 0) {
				menuName = MapUtils.getString(menuMap, "MENU_NAME") + ">" + menuName;

				if (MapUtils.getInteger(menuMap, "PARENT_MENU_ID") != null && MapUtils.getInteger(menuMap, "PARENT_MENU_ID") != 0) {
					menuName = this.getMenuCrumb(MapUtils.getLong(menuMap, "PARENT_MENU_ID"), menuName);
				}
			}
		}

		return menuName;
	}

	@Override
	public Map<String, Object> viewMenuRes(Long resId) throws BusinessException {
		return this.getAcwsResourceDao().getRecordById(resId.toString());
	}

	/**
	 * Each getter resolves its DAO by bean name on the first call and caches it in the matching
	 * field. A null lookup is reported through ExceptionUtils.throwAcwsException.
	 */
	private AcwsMenuDao getAcwsMenuDao() {
		if (this.acwsMenuDao == null) {
			this.acwsMenuDao = (AcwsMenuDao) ApplicationContextHelper.getBean("acwsMenuDao");
		}

		if (this.acwsMenuDao == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuDao没有注入");
		}

		return this.acwsMenuDao;
	}

	private AcwsMenuResDao getAcwsMenuResDao() {
		if (this.acwsMenuResDao == null) {
			this.acwsMenuResDao = (AcwsMenuResDao) ApplicationContextHelper.getBean("acwsMenuResDao");
		}

		if (this.acwsMenuResDao == null) {
			ExceptionUtils.throwAcwsException("AcwsMenuResDao没有注入");
		}

		return this.acwsMenuResDao;
	}

	private AcwsResourceAuthDao getAcwsResourceAuthDao() {
		if (this.acwsResourceAuthDao == null) {
			this.acwsResourceAuthDao = (AcwsResourceAuthDao) ApplicationContextHelper.getBean("acwsResourceAuthDao");
		}

		if (this.acwsResourceAuthDao == null) {
			ExceptionUtils.throwAcwsException("AcwsResourceAuthDao没有注入");
		}

		return this.acwsResourceAuthDao;
	}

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
	 * Same pattern for acwsResourceDao, which serves listing, saving, the name check, deleting and
	 * viewing.
	 */
	private AcwsResourceDao getAcwsResourceDao() {
		if (this.acwsResourceDao == null) {
			this.acwsResourceDao = (AcwsResourceDao) ApplicationContextHelper.getBean("acwsResourceDao");
		}

		if (this.acwsResourceDao == null) {
			ExceptionUtils.throwAcwsException("AcwsResourceDao没有注入");
		}

		return this.acwsResourceDao;
	}
}
