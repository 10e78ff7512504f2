/*
 * Turns selection-list codes into display text and back. Each list is loaded once through
 * BaseDataDetailDao and cached in a static map for the life of the class, keyed by list id and
 * then by each row's ID as a string.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.system.dao.BaseDataDetailDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaseDataUtils {
	/**
	 * The cache is filled only by getBaseDataDetailList and is never cleared or refreshed there.
	 */
	public static HashMap<String,HashMap<String,Map<String,Object>>> datamap = new HashMap<String, HashMap<String,Map<String,Object>>>();
		
	public static void main(String[] args) {
	}
	
	public static String getText(String baseDataId,String val){
		if(StringUtils.isBlank(baseDataId) || StringUtils.isBlank(val)){
			return "";
		}
		HashMap<String,Map<String,Object>> myDataItem = getBaseDataDetailList(baseDataId);
		// Lookup is by the ID string; example: row {ID:1, VAL:"Male"} is stored under "1", so
		// getText(id, "1") returns "Male".
		Map<String,Object> item = myDataItem.get(val);
		if(item==null){
			return "";
		}
		return String.valueOf(item.get("VAL"));
	}
	
	public static String getValue(String baseDataId,String text){
		if(StringUtils.isBlank(baseDataId) || StringUtils.isBlank(text)){
			return "";
		}
		
		HashMap<String,Map<String,Object>> myDataItem = getBaseDataDetailList(baseDataId);
		
		// Text is matched by a linear scan over the rows, and the first row whose VAL is equal to
		// it wins.
		for(Map.Entry<String,Map<String,Object>> entry : myDataItem.entrySet()){
			Map<String,Object> baseData = entry.getValue();
			if(StringUtils.equals(text, (String)baseData.get("VAL"))){
				return (String)baseData.get("ID");
			}
		}
		// No match gives null, while blank input above gives "".
		return null;
	}
	
	/**
	 * Synchronized so that concurrent first calls for one id do not both query the DAO. A blank id
	 * gives null.
	 */
	public static synchronized HashMap<String,Map<String,Object>> getBaseDataDetailList(String baseDataId){
		if(StringUtils.isBlank(baseDataId)){
			return null;
		}
		if(datamap==null){
			datamap = new HashMap<String,HashMap<String,Map<String,Object>>>();
		}
		HashMap<String,Map<String,Object>> ret = datamap.get(baseDataId);
		if(ret!=null){
			return ret;
		}
		
		BaseDataDetailDao baseDataDetailDao = (BaseDataDetailDao)ApplicationContextHelper.getBean("baseDataDetailDaoImpl");
		List<Map<String,Object>> myDatas = baseDataDetailDao.getBaseDataDetailList(baseDataId);
		HashMap<String, Map<String, Object>> myDataItem = new HashMap<String, Map<String,Object>>();
		for(Map<String,Object> item : myDatas){
			myDataItem.put(String.valueOf(item.get("ID")), item);
		}
		// Cached even when the DAO returns no rows, so an empty list is not queried again.
		datamap.put(baseDataId, myDataItem);
		
		return myDataItem;
	}
}
