/*
 * Loads a comma-separated file into a map from key to row and caches it in a static map keyed by
 * file path, so every instance built with the same path shares one in-memory table. The first row
 * is stored under the reserved key KEY_HEADER, and each later row is stored under its first cell.
 * Reads and writes go through getCsvData, which parses the file lazily on first use. When the file
 * does not exist nothing is cached, so setHeader must run before setProperties to create the
 * table. Edits stay in memory: no code here writes the file back.
 */
package com.bravotor.framework.core.util;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * 类描述：属性文件csv
 * 要求csv文件首行为列标题
 * 分隔符为","
 */
public class CSVProperitesUtils {

	private static final String DEFAULT_ENCODING = "utf-8";

	private static final String KEY_HEADER = "ACWS_CSV_HEAD";
	
	/**
	 * Shared by all instances. The inner LinkedHashMap keeps rows in file order, with the header
	 * first.
	 */
	private static ConcurrentHashMap<String, LinkedHashMap<String, String[]>> globMaps = new ConcurrentHashMap<String, LinkedHashMap<String,String[]>>();
	
	private String path = "";
	
	private String encode = "";

	/**
	 * A blank path is rejected at once, and a blank encoding falls back to utf-8.
	 */
	public CSVProperitesUtils(String path, String encode) {
		if (StringUtils.isBlank(path)) {
			throw new IllegalArgumentException("CSV properties filename is empty!");
		}
		if (StringUtils.isBlank(encode)) {
			encode = DEFAULT_ENCODING;
		}
		
		this.encode = encode;
		this.path = path;
	}

	/**
	 * 
	 * <p>
	 * Description:获取key对应的参数值
	 * </p>
	 * 
	 * @param key
	 * @return String[] 如果不存在key返回空
	 */
	public String[] getProperties(String key) {
		HashMap<String, String[]> csvData = getCsvData();
		if (csvData == null) {
			return null;
		}
		return csvData.get(key);
	}

	/**
	 * Bounds are checked in order. A missing key or an index past the end gives defaultValue
	 * before the negative check runs, so a missing key with index -1 still returns the default.
	 * For a 3-cell row, index 2 returns the third cell and index 3 returns defaultValue.
	 */
	public String getProperties(String key, int index, String defaultValue) {
		String[] record = getProperties(key);
		if (record == null || index > (record.length - 1)) {
			return defaultValue;
		} else if (index < 0) {
			throw new RuntimeException("Index<0");
		} else {
			return record[index];
		}
	}

	public void setProperties(String key, String[] val) {
		LinkedHashMap<String, String[]> csvData = getCsvData();
		if (csvData == null) {
			throw new RuntimeException("请先设置Header！");
		}
		// The row must have exactly as many cells as the header, e.g. a 4-column header accepts
		// only arrays of length 4.
		int colCount = getColCount();
		if (val == null || val.length != colCount) {
			throw new IllegalArgumentException("val is invalid!");
		} else {
			csvData.put(key, val);
		}
	}
	
	/**
	 * 
	 * <p>
	 * Description: 获取表的列数
	 * </p>
	 * 
	 * @return
	 */
	public int getColCount() {
		String[] header = getHeader();
		if (header == null) {
			return 0;
		} else {
			return header.length;
		}
	}

	public String[] getHeader() {
		LinkedHashMap<String, String[]> csvData = getCsvData();
		if (csvData == null) {
			return null;
		} else {
			return csvData.get(KEY_HEADER);
		}
	}

	public void setHeader(String header) {
		if (StringUtils.isBlank(header)) {
			throw new IllegalArgumentException("header is blank!");
		} else {
			String[] oldheader = getHeader();
			// StringUtils.split drops empty tokens and applies no CSV quoting, so "a,,b" yields
			// two columns.
			String[] newHeader = StringUtils.split(header, ",");
			// Replacing an existing header may rename columns but never change their count, which
			// keeps stored rows aligned with it.
			if (oldheader != null && oldheader.length != newHeader.length) {
				throw new IllegalArgumentException("header is invalid!");
			}
			LinkedHashMap<String, String[]> csvData = getCsvData();
			if (csvData == null) {
				csvData = new LinkedHashMap<String, String[]>();
				globMaps.put(path, csvData);
			}
			csvData.put(KEY_HEADER, newHeader);
		}
	}

	private LinkedHashMap<String, String[]> getCsvData() {
		if (StringUtils.isBlank(path)) {
			throw new IllegalArgumentException("CSV properties filename is empty or file is closed!");
		} else {
			LinkedHashMap<String, String[]> csvData = globMaps.get(path);
			// A missing file yields null and nothing is cached, so each later call checks the file
			// again.
			if (csvData == null) {
				csvData = initCsv();
			}

			return csvData;
		}
	}

	private LinkedHashMap<String, String[]> initCsv() {
		if (StringUtils.isBlank(path)) {
			throw new IllegalArgumentException("CSV properties filename is empty or file is closed!");
		} else {
			if (StringUtils.isBlank(encode)) {
				encode = DEFAULT_ENCODING;
			}
			InputStream csvInputStream = null;
			InputStreamReader inReader = null;
			CSVReader csvReader = null;

			try {
				File csvFile = new File(path);
				if (!csvFile.exists()) {
					return null;
				}

				csvInputStream = org.apache.commons.io.FileUtils.openInputStream(csvFile);
				inReader = new InputStreamReader(csvInputStream, encode);

				csvReader = new CSVReader(inReader);
				// readAll loads every row into memory before the map is built.
				List<String[]> csvData = csvReader.readAll();
				LinkedHashMap<String, String[]> ret = new LinkedHashMap<String, String[]>();
				String[] header = csvData.get(0);
				if (header == null || header.length == 0) {
					return null;
				} else {
					for (int i = 0; i < csvData.size(); i++) {
						String[] record = csvData.get(i);
						String key = record[0];
						// Row 0 goes under the reserved header key. A data row whose first cell
						// equals that key would replace the header entry.
						if (i == 0) {
							key = KEY_HEADER;
						}

						// A later row with the same first cell replaces the earlier row's value,
						// but the key keeps its original position.
						ret.put(key, record);
					}
				}
				globMaps.put(path, ret);

				return ret;
			} catch (Throwable e) {
				// Any failure, including I/O and charset errors, surfaces as an unchecked
				// RuntimeException. The finally block closes the reader chain either way.
				throw new RuntimeException(e);
			} finally {
				IOUtils.closeQuietly(csvReader);
				IOUtils.closeQuietly(inReader);
				IOUtils.closeQuietly(csvInputStream);

				csvReader = null;
				inReader = null;
				csvInputStream = null;
			}
		}
	}

}
