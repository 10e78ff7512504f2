/*
 * Reads a template by first calling readGlobalSettings on the workbook, then handing both the
 * workbook and the data map to the object returned by getExcelTemplate().
 */
package com.bravotor.framework.excelimport.model;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelTemplate extends ExcelTemplateBase {

	@Override
	public List<SheetTemplate> getData(Workbook workbook,
			Map<String, String> data) {
		// This runs before the delegate parses any sheet, so global settings are read first.
		readGlobalSettings(workbook);
		return this.getExcelTemplate().getData(workbook, data);
	}

	@Override
	public SheetTemplate readSheetTemplate(Sheet templateSheet,
			Map<String, String> data) {
		return this.getExcelTemplate().readSheetTemplate(templateSheet, data);
	}

}
