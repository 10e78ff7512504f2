/*
 * Holds one column's import rules as read from a template sheet: display and field names,
 * validation settings kept as raw strings (empty by default), an optional range list, the source
 * column index and display settings. setColSettings parses a JSON string and overwrites width,
 * alignment, cell type, sort and format from it. Both setColSettings and setIsDate fill a blank
 * format with a date pattern chosen from the cell type, so the format a column ends with depends
 * on which of them runs last.
 */
package com.bravotor.framework.excelimport.model;

import com.bravotor.framework.core.util.JsonUtil;
import com.bravotor.framework.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 模板信息
 */
public class ColTemplate implements Serializable {

	private static final long serialVersionUID = -4381898365214131634L;

	public static final String KEY_ERRMSG = "_ERRMSG_";
	private String chineseName = "";
	private String name = "";
	private String require = "";
	private String unique = "";
	private String minLen = "";
	private String maxLen = "";
	private String isDate = "";

	private String minDate = "";
	private String maxDate = "";
	private String isNum = "";
	private String intNum = "";
	private String decimalNum = "";
	private String isEmail = "";
	private String charCheck = "";
	/**
	 * Stays null unless a caller sets it; a null range means no list of allowed values was given.
	 */
	private String[] range = null;

	/**
	 * -1 until setColIndex runs, so it can be told apart from a real zero-based column.
	 */
	private int colIndex = -1;

	/*---------------------可扩展的列--------------------*/

	// v2--js--列设置
	private String colSettings = "";

	// v2--js--列宽
	private int colWidth = 100;//列宽

	// v2--js--对齐方式
	private String colAlign;//对齐方式

	// v2--js--单元格类型
	private String colCellType;//单元格类型

	// v2--js--排序
	private String colSort;//排序

	// v2--js--格式化
	private String colFormat = "";//格式化

	public String getColFormat() {
		return colFormat;
	}

	public void setColFormat(String colFormat) {
		this.colFormat = colFormat;
	}

	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}

	public String getColAlign() {
		return colAlign;
	}

	public void setColAlign(String colAlign) {
		this.colAlign = colAlign;
	}

	public String getColCellType() {
		return colCellType;
	}

	public void setColCellType(String colCellType) {
		this.colCellType = colCellType;
	}

	public String getColSort() {
		return colSort;
	}

	public void setColSort(String colSort) {
		this.colSort = colSort;
	}

	public String getColSettings() {
		return colSettings;
	}

	/**
	 * The raw string is stored first, so getColSettings returns it even when parsing fails and no
	 * other field changes.
	 */
	public void setColSettings(String colSettings) {
		this.colSettings = colSettings;
		if (StringUtils.isBlank(this.colSettings)) {
			return;
		}
		HashMap data = null;
		try {
			// Any parse error is swallowed and leaves data null, which ends the method below.
			data = JsonUtil.toHashMap(this.colSettings);
		} catch (Throwable e2) {

		}
		if (data == null) {
			return;
		}
		// Each key is read in its own try, so one bad or missing value keeps that field's previous
		// value and does not stop the keys after it.
		try {
			colWidth = MapUtils.getInteger(data, "width");
		} catch (Throwable e) {

		}
		try {
			colAlign = MapUtils.getString(data, "align");
		} catch (Throwable e) {

		}
		try {
			colCellType = MapUtils.getString(data, "celltype");
		} catch (Throwable e) {

		}
		try {
			colSort = MapUtils.getString(data, "sort");
		} catch (Throwable e) {

		}
		// The format is read without a guard and replaces any format set earlier, including one
		// filled by setIsDate.
		colFormat = MapUtils.getString(data, "format");

		// Only the codes at, ad and am get a default pattern; for example cell type ad with no
		// format gives yyyy-MM-dd, while any other cell type leaves the format blank.
		if (StringUtils.isBlank(colFormat)) {
			// 日期做设置兼容处理
			if (StringUtils.equals(colCellType, "at")) {
				colFormat = "yyyy-MM-dd HH:mm:ss";
			} else if (StringUtils.equals(colCellType, "ad")) {
				colFormat = "yyyy-MM-dd";
			} else if (StringUtils.equals(colCellType, "am")) {
				colFormat = "yyyy-MM";
			}
		}

	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRequire() {
		return require;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public String getMinLen() {
		return minLen;
	}

	public void setMinLen(String minLen) {
		this.minLen = minLen;
	}

	public String getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(String maxLen) {
		this.maxLen = maxLen;
	}

	public String getIsDate() {
		return isDate;
	}

	/**
	 * The default is applied whenever the format is blank, whatever value isDate holds, even
	 * empty. With no cell type set, the else branch gives yyyy-MM-dd.
	 */
	public void setIsDate(String isDate) {
		this.isDate = isDate;
		// 日期做设置兼容处理
		if (StringUtils.isBlank(colFormat)) {
			if (StringUtils.equals(colCellType, "at")) {
				colFormat = "yyyy-MM-dd HH:mm:ss";
			} else if (StringUtils.equals(colCellType, "ad")) {
				colFormat = "yyyy-MM-dd";
			} else if (StringUtils.equals(colCellType, "am")) {
				colFormat = "yyyy-MM";
			} else {
				colFormat = "yyyy-MM-dd";
			}
		}
	}

	public String getMinDate() {
		return minDate;
	}

	public void setMinDate(String minDate) {
		this.minDate = minDate;
	}

	public String getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(String maxDate) {
		this.maxDate = maxDate;
	}

	public String getIsNum() {
		return isNum;
	}

	public void setIsNum(String isNum) {
		this.isNum = isNum;
	}

	public String getIntNum() {
		return intNum;
	}

	public void setIntNum(String intNum) {
		this.intNum = intNum;
	}

	public String getDecimalNum() {
		return decimalNum;
	}

	public void setDecimalNum(String decimalNum) {
		this.decimalNum = decimalNum;
	}

	public String getIsEmail() {
		return isEmail;
	}

	public void setIsEmail(String isEmail) {
		this.isEmail = isEmail;
	}

	public String getCharCheck() {
		return charCheck;
	}

	public void setCharCheck(String charCheck) {
		this.charCheck = charCheck;
	}

	public String[] getRange() {
		return range;
	}

	public void setRange(String[] range) {
		this.range = range;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

}
