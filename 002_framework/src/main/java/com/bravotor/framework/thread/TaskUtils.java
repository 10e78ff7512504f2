/*
 * Holds instance add, remove and parameter methods that do no work: add and remove return true,
 * parameter lookup returns null.
 */
package com.bravotor.framework.thread;

import java.util.Map;

public class TaskUtils {
	public boolean addTaskInst(String taskCd, String businessId, Map<String, String> params){
		return true;
	}
	
	public boolean removeTaskInst(String businessId){
		return true;
	}
	
	public Map<String, String> getTaskInstParams(String taskCd, String businessId){
		
		return null;
	}
}
