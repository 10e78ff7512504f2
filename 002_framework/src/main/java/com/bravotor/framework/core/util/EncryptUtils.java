package com.bravotor.framework.core.util;

import com.alibaba.druid.filter.config.ConfigTools;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 类描述：属性加密解密工具类
 */
public class EncryptUtils {

	public static String getDruidEncryptString(String key) {
		if (StringUtils.isBlank(key)) {
			return null;
		}
		
		try {
			return ConfigTools.encrypt(key);
		} catch (Throwable e) {
			return null;
		}
	}
	    
	public static String getDruidDecryptString(String key) {
		if (StringUtils.isBlank(key)) {
			return null;
		}
        
        try {
        	return ConfigTools
        			.decrypt(key);
        } catch (Throwable e) {
        	return null;
        }
	}
	
	public static void main(String[] args) {
		System.out.println(EncryptUtils.getDruidEncryptString("<password>"));	
	}
	
}
