/*
 * Keeps a java.util.Properties set in memory, loaded from one file whose name the constructor
 * resolves through PathUtil.getAbsolutePath. Reads return an empty string instead of null. Writes
 * change only the in-memory set until save() rewrites the whole file from it.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class PropertiesUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(PropertiesUtil.class);  
	private String fileName="";
	Properties properties =null;
	
	public PropertiesUtil(String fileName) {
		if (StringUtils.isBlank(fileName)) {
			throw new IllegalArgumentException("属性文件名未指定");
		}
		// The resolved name is stored and used by both loadProperties and save, so save writes
		// back to the same file that was read.
		this.fileName = PathUtil.getAbsolutePath(fileName);
		if(properties != null) {
			properties.clear();
		}
		properties = new Properties();
		File file = new File(this.fileName);
		// A missing file is not an error: the object starts with an empty set, and a later save()
		// creates the file.
		if (file.isFile()) {
			loadProperties();
		} else {
			logger.warn("属性文件不存在:" + fileName);
		}
	}
	
	public Properties getProperty()
	{
		return properties;
	}

	public String readProperty(String key ) {
		if(StringUtils.isBlank(key)) {
			return "";
		}
		// A blank key, an absent key and a blank value all give "". For example, a value stored as
		// "  " reads back as "".
		return StringUtils.defaultIfBlank(properties.getProperty(key), "");
	}
	
	public void setProperty(String key,String val)
	{
		properties.setProperty(key, val);
	}
	
	public void save() {
		try (OutputStream outputStream = new FileOutputStream(fileName)) {

		    properties.store(outputStream, "Write by ACWS");

		} catch (IOException e) {
		    // Save failures are thrown unchecked, whereas load failures are only logged.
		    throw new RuntimeException("Properties文件保存失败！filename:" + fileName, e);
		
		} 
	}
	
	private boolean loadProperties() {
		if (StringUtils.isBlank(fileName)) {
			return false;
		}
		InputStream is = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			is = new BufferedInputStream(fis);
			properties.load(is);
		} catch (IOException e) {
			logger.error("Properties文件读取失败！filename:" + fileName + ",error:"
					+ e.getMessage());
			// A read error is only logged. Entries parsed before the error stay in the set, and
			// the constructor ignores the boolean result.
			return false;
		} finally {
			// If opening failed, both streams are still null and the empty catch blocks absorb the
			// NullPointerException. Closing the buffered stream also closes fis, so the second
			// close has no further effect.
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	public static void main(String args[]) throws Exception
	{
		// readProperty reads the in-memory set, so the printed values come from memory, not from
		// the file just saved.
		PropertiesUtil writeutil = new PropertiesUtil("file:c:/acws_test.properties");
		
		writeutil.setProperty("hreshold_http_visit","3500");
		writeutil.setProperty("hreshold_db_visit", "500");
		writeutil.setProperty("中文","张三");
		writeutil.save();
		System.out.println(writeutil.readProperty("hreshold_http_visit"));
		System.out.println(writeutil.readProperty("hreshold_db_visit"));
		System.out.println(writeutil.readProperty("中文"));
	}
}
