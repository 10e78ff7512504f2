package com.bravotor.framework.excelimport.model;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public interface IExcelTemplate {

	/**
	 * 读取模板数据<br>
	 * 
	 * @param workbook
	 * @param data
	 * @return
	 */
	public abstract List<SheetTemplate> getData(Workbook workbook,Map<String, String> data);

	/**
	 * 从模版中读出一个模板对象
	 * 
	 * @param templateSheet
	 * @param data
	 * @return
	 */
	public abstract SheetTemplate readSheetTemplate(Sheet templateSheet,Map<String, String> data);

}
