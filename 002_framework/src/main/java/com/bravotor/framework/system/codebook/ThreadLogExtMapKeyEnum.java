package com.bravotor.framework.system.codebook;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public enum ThreadLogExtMapKeyEnum implements Serializable {

	
	/**
	 * 原因
	 */
	REASON("REASON","原因"),
	
	/**
	 * 执行结果
	 */
	STATUS("STATUS","执行结果"),
	
	/**
	 * 任务编号
	 */
	TASK_CD("TASK_CD","任务编号"),
	
	/**
	 * 处理类
	 */
	TASK_CLASS("TASK_CLASS","处理类");
	
	private String key;
	private String desc;

	/**
	 * 
	 * description:枚举构造方法
	 * <p>
	 * @param key
	 * @param desc
	 */
	ThreadLogExtMapKeyEnum(String key,String desc){
		this.key=key;
		this.desc=desc;
	}
	
	/**
	 * 
	 * description:获取线程日志扩展Map
	 * <p>
	 * @param memo 原因
	 * @param status 执行结果
	 * @param taskCd 任务编号
	 * @param taskClass 处理类
	 * @return
	 */
	public static Map<String, String> getLogExtMap(String memo,String status,String taskCd,String taskClass){
		Map<String,String> extMap = new HashMap<>();
		if(StringUtils.isNotBlank(memo)){
			MapUtils.safeAddToMap(extMap,REASON.getKey(), memo);
		}
		if(StringUtils.isNotBlank(status)){
			MapUtils.safeAddToMap(extMap,STATUS.getKey(), status);
		}
		if(StringUtils.isNotBlank(taskCd)){
			MapUtils.safeAddToMap(extMap,TASK_CD.getKey(), taskCd);
		}
		if(StringUtils.isNotBlank(taskClass)){
			MapUtils.safeAddToMap(extMap,TASK_CLASS.getKey(), taskClass);
		}
		return extMap;
	}
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
	
}
