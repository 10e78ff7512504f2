/*
 * Shared helpers for template readers: cell reads that turn a missing row into an empty string,
 * and changeValue, which substitutes ${...} variables. readGlobalSettings picks the reader for a
 * workbook from the version cell on the "全局设置" sheet and stores the version and reader on this
 * object. getVersion and getExcelTemplate return null until it has run.
 */
package com.bravotor.framework.excelimport.model;

import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.excel.ExcelUtils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel导入的模板
 */
public abstract class ExcelTemplateBase implements IExcelTemplate {
	static private Log log = LogFactory.getLog(ExcelTemplateBase.class);
	/**
	 * 全局设置
	 */
	public static final String SHEET_GLOBAL_SETTINGS = "全局设置";
	/**
	 * 版本
	 */
	public static final int COL_VERSION = 7;
	/**
	 * Zero-based row 0 and column 7 is cell H1.
	 */
	public static final int ROW_VERSION = 0;
	/**
	 * 模板版本
	 */
	private String version;
	
	/**
	 * 版本不同模板处理类
	 */
	private IExcelTemplate excelTemplate;
	
	/**
	 * 从指定的sheet中读出一个值，若为空，直接返回空字符串
	 * 
	 * @param settingSheet
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	protected String getCellValue(Sheet settingSheet, int rowIndex,
			int colIndex) {
		Row row = settingSheet.getRow(rowIndex);
		return getCellValue(row, colIndex);
	}

	/**
	 * 从Row对象中取值
	 * 
	 * @param row
	 * @param colIndex
	 * @return
	 */
	protected String getCellValue(Row row, int colIndex) {
		if (row == null) {
			return "";
		}
		Cell cell = row.getCell(colIndex);
		return ExcelUtils.getCellValue(cell);
	}

	/**
	 * 变量替换<br>
	 * ${xxx}被替换<br>
	 * ${现在}、${NOW}特殊处理：表示当前时间<br>
	 * @param val
	 * @param data
	 * @return
	 */
	protected String changeValue(String val,Map<String, String> data) {
		if (StringUtils.isBlank(val)) {
			return "";
		}
		// Trimming first lets " ${NOW} " match the current-time case.
		val = StringUtils.trim(val);
		// 当前日期
		if ("${现在}".equals(val) || "${NOW}".equals(val)) {
			// Both ${现在} and ${NOW} become the current time formatted through DateUtil instead of
			// a map lookup.
			Date d = DateUtil.getCurDate();
			return DateUtil.formatTimeMilliSecond(d);
		}
		// Only whole-cell variables are replaced: "${a" throws, and text such as "x${a}" is
		// returned unchanged.
		if (val.startsWith("${")) {
			if (!val.endsWith("}")) {
				throw new RuntimeException("模板中变量格式错误");
			}
			String key = StringUtils.removeStart(val, "${");
			key = StringUtils.removeEnd(key, "}");
			if(data == null){
				log.debug("EXCEL导入时、参数("+val+")没有参入,按默认为空处理！");
				return "";
			}
			// For "${deptId}" the key is deptId. A key absent from the map returns null rather
			// than an empty string.
			return data.get(key);
		}
		return val;
	}
	
	
	/**
	 * 读全局设置
	 * @param workbook
	 * @return void
	 */
	protected void readGlobalSettings(Workbook workbook){
		if(workbook == null){
			ExceptionUtils.throwAcwsException("Excel导入时模板读取失败！");
		}
		Sheet sheet = workbook.getSheet(SHEET_GLOBAL_SETTINGS);
		if(sheet == null){
			// A workbook without the global sheet is read as V1.0.
			this.version = "V1.0";
			this.excelTemplate = new ExcelTemplate0();
			log.info("EXCEL导入配置模板版本:"+this.version+",使用模板类:" + this.excelTemplate.getClass().getSimpleName());
			return;
		}
		// Only the exact text V2.0 selects ExcelTemplate2. A blank cell or any other text, such as
		// v2.0, falls back to ExcelTemplate0, and a blank cell leaves version blank rather than
		// V1.0.
		this.version = this.getCellValue(sheet, ROW_VERSION, COL_VERSION);
		if(StringUtils.isBlank(this.version)){
			this.excelTemplate =  new ExcelTemplate0();
		}else if(StringUtils.equals(version, "V2.0")){
			this.excelTemplate =  new ExcelTemplate2();
		}else{
			this.excelTemplate =  new ExcelTemplate0();
		}
		log.info("EXCEL导入配置模板版本:"+this.version+",使用模板类:"+  this.excelTemplate.getClass().getSimpleName());
	}
	
	public String getVersion(){
		return this.version;
	}
	
	public IExcelTemplate getExcelTemplate(){
		return this.excelTemplate;
	}

}
