/*
 * Wraps Druid's ConfigTools to encrypt and decrypt configuration strings. Both methods return null
 * for blank input and catch every Throwable from ConfigTools by returning null, so callers cannot
 * tell a failure from blank input.
 */
package com.bravotor.framework.core.util;

import com.alibaba.druid.filter.config.ConfigTools;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 类描述：属性加密解密工具类
 */
public class EncryptUtils {

	public static String getDruidEncryptString(String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		
		try {
			return ConfigTools.encrypt(text);
		} catch (Throwable e) {
			return null;
		}
	}
	    
	public static String getDruidDecryptString(String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
        
        try {
        	return ConfigTools
        			.decrypt(text);
        } catch (Throwable e) {
        	return null;
        }
	}
	
	public static void main(String[] args) {
		System.out.println(EncryptUtils.getDruidEncryptString("<password>"));	
	}
	
}
