/*
 * Reads templates in the V1.0 layout. getData walks the workbook's sheets, picks those whose name
 * contains "模板配置_" and turns each into a SheetTemplate through readSheetTemplate. The sheet name
 * and data start row come from fixed cells, and each row from ROW_SETTING_START down becomes one
 * ColTemplate whose settings sit at fixed column positions. Date bounds, the date flag and the
 * range pass through changeValue, so they may hold ${...} variables filled from the caller's map.
 */
package com.bravotor.framework.excelimport.model;

import com.bravotor.framework.core.util.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 旧版本模板（V1.0）
 */
public class ExcelTemplate0 extends ExcelTemplateBase {
	/**
	 * 名称
	 */
	public static final int ROW_SHEET_NAME = 1;
	/**
	 * POI indexes are zero-based, so row 1, column 2 is the cell shown as C2 in Excel.
	 */
	public static final int COL_SHEET_NAME = 2;
	/**
	 * 数据开始行
	 */
	public static final int ROW_BEGIN_ROW = 2;
	/**
	 * Row 2, column 2 is the cell shown as C3.
	 */
	public static final int COL_BEGIN_ROW = 2;
	/**
	 * 设置开始行
	 */
	public static final int ROW_SETTING_START = 9;
	/**
	 * V1.0模板列
	 */
	public static final int COL_CHINESE_NAME = 1;
	/**
	 * Column positions are zero-based: COL_CHINESE_NAME 1 is column B and COL_RANGE 16 is column
	 * Q.
	 */
	public static final int COL_ENGLISH_NAME = 2;
	public static final int COL_COL_INDEX = 3;
	public static final int COL_REQUIRE = 4;
	public static final int COL_UNIQUE = 5;
	public static final int COL_LENGTH_MIN = 6;
	public static final int COL_LENGTH_MAX = 7;
	public static final int COL_DATE_TIME_IS = 8;
	public static final int COL_DATE_TIME_MIN = 9;
	public static final int COL_DATE_TIME_MAX = 10;
	public static final int COL_NUMBERIC_IS = 11;
	public static final int COL_NUMBERIC_LEN_INT = 12;
	public static final int COL_NUMBERIC_LEN_DECIMAL = 13;
	public static final int COL_MAIL_IS = 14;
	public static final int COL_CHAR_PROPERTY = 15;
	public static final int COL_RANGE = 16;

	/**
	 * 读取模板数据<br>
	 * 
	 * @param workbook
	 * @param data
	 * @return
	 */
	@Override
	public List<SheetTemplate> getData(Workbook workbook,Map<String, String> data) {
		if (workbook == null) {
			ExceptionUtils.throwAcwsException("Excel导入时模板读取失败！");
		}
		List<SheetTemplate> sheetTemplates = new ArrayList<SheetTemplate>();
		int numSheet = workbook.getNumberOfSheets();
		for (int sheetIndex = 0; sheetIndex < numSheet; sheetIndex++) {
			Sheet sheet = workbook.getSheetAt(sheetIndex);
			String sheetName = sheet.getSheetName();
			// contains matches the marker anywhere in the name; other sheets are skipped, and
			// results keep workbook sheet order.
			if (sheetName.contains("模板配置_")) {
				SheetTemplate sheetTemplate = this
						.readSheetTemplate(sheet, data);
				// readSheetTemplate in this class always returns an object, so here the check only
				// drops null results from a different implementation.
				if (sheetTemplate != null) {
					sheetTemplates.add(sheetTemplate);
				}
			}
		}
		return sheetTemplates;
	}

	/**
	 * 从模版中读出一个模板对象
	 * 
	 * @param templateSheet
	 * @param data
	 * @return
	 */
	@Override
	public SheetTemplate readSheetTemplate(Sheet templateSheet,Map<String, String> data) {
		SheetTemplate sheetTemplate = new SheetTemplate();
		String sheetName = getCellValue(templateSheet, ROW_SHEET_NAME,
				COL_SHEET_NAME);
		sheetTemplate.setSheetName(sheetName);
		String beginRow = getCellValue(templateSheet, ROW_BEGIN_ROW,
				COL_BEGIN_ROW);
		sheetTemplate.setBeginRow(beginRow);
		List<ColTemplate> list = new ArrayList<ColTemplate>();
		// getLastRowNum is the zero-based index of the last row, hence the inclusive bound.
		int rowNum = templateSheet.getLastRowNum();
		for (int i = ROW_SETTING_START; i <= rowNum; i++) {
			Row row = templateSheet.getRow(i);
			if (row == null) {
				continue;
			}
			String chineseName = getCellValue(row, COL_CHINESE_NAME);
			String name = getCellValue(row, COL_ENGLISH_NAME);
			String colIndex = getCellValue(row, COL_COL_INDEX);
			// A row with all three key cells blank is treated as a gap. One with some but not all
			// of them filled aborts the whole read with an exception.
			if (StringUtils.isBlank(chineseName) && StringUtils.isBlank(name)
					&& StringUtils.isBlank(colIndex)) {
				// 第一列、第二列、第三列都为空，则继续向下读
				continue;
			}
			if (StringUtils.isBlank(chineseName)) {
				throw new RuntimeException("模板设置不正确：数据项不能为空！");
			}
			if (StringUtils.isBlank(name)) {
				throw new RuntimeException("模板设置不正确：字段名不能为空！");
			}
			if (StringUtils.isBlank(colIndex)) {
				throw new RuntimeException("模板设置不正确：列索引不能为空！");
			}
			ColTemplate colTemplate = new ColTemplate();
			colTemplate.setChineseName(chineseName);
			colTemplate.setName(name);
			// Text that is not a plain integer makes parseInt throw NumberFormatException.
			colTemplate.setColIndex(Integer.parseInt(colIndex));
			// 是否必须
			String mustIn = getCellValue(row, COL_REQUIRE);
			colTemplate.setRequire(mustIn);
			// 是否唯一
			String unique = getCellValue(row, COL_UNIQUE);
			colTemplate.setUnique(unique);
			// length
			String minLen = getCellValue(row, COL_LENGTH_MIN);
			String maxLen = getCellValue(row, COL_LENGTH_MAX);
			colTemplate.setMinLen(minLen);
			colTemplate.setMaxLen(maxLen);
			// datetime
			String isDate = changeValue(getCellValue(row, COL_DATE_TIME_IS),data);
			String minDate = changeValue(getCellValue(row, COL_DATE_TIME_MIN),data);
			String maxDate = changeValue(getCellValue(row, COL_DATE_TIME_MAX),data);
			// setIsDate runs for every row, and a new ColTemplate has no format or cell type, so
			// every column built here gets the format yyyy-MM-dd.
			colTemplate.setIsDate(isDate);
			colTemplate.setMinDate(minDate);
			colTemplate.setMaxDate(maxDate);
			// numberic
			String isNum = getCellValue(row, COL_NUMBERIC_IS);
			String intNum = getCellValue(row, COL_NUMBERIC_LEN_INT);
			String decimalNum = getCellValue(row, COL_NUMBERIC_LEN_DECIMAL);
			colTemplate.setIsNum(isNum);
			colTemplate.setIntNum(intNum);
			colTemplate.setDecimalNum(decimalNum);
			// email
			String isEmail = getCellValue(row, COL_MAIL_IS);
			colTemplate.setIsEmail(isEmail);
			// char
			String charCheck = getCellValue(row, COL_CHAR_PROPERTY);
			colTemplate.setCharCheck(charCheck);
			// range
			String rangeStr = changeValue(getCellValue(row, COL_RANGE),data);
			if (StringUtils.isNotBlank(rangeStr)) {
				// Values are split on commas without trimming, so "A, B" gives "A" and " B".
				colTemplate.setRange(rangeStr.split(","));
			}
			list.add(colTemplate);
		}
		sheetTemplate.setColTemplates(list);
		return sheetTemplate;
	}
}
