/*
 * Reads an uploaded workbook against per-sheet column templates, validates each row, sorts rows
 * into error and no-error sheets, and writes the result messages the front end shows. readTemplete
 * loads the templates. readExcel turns template-matched rows into an ExcelDataBean and reports
 * progress under status "S01". validExcel then runs validRowData on every row under "S02" and
 * fills the bean's error and no-error lists. addReturnErrorMessage and addReturnInfoMessage write
 * ERROR_MAP and INFO_MSG into the output map. Steps must run in that order, because each one reads
 * what the previous one stored on the shared ExcelDataBean and mutates its rows in place.
 */
package com.bravotor.framework.excelimport.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.excel.ExcelUtils;
import com.bravotor.framework.excel.WorkbookUtils;
import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.ExcelDataBean;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.ExcelSheetBean;
import com.bravotor.framework.excelimport.ProcessbarRefreshCallback;
import com.bravotor.framework.excelimport.ValidateUtil;
import com.bravotor.framework.excelimport.model.ColTemplate;
import com.bravotor.framework.excelimport.model.ExcelTemplate;
import com.bravotor.framework.excelimport.model.SheetTemplate;
import com.bravotor.framework.excelimport.service.ExcelImportService;
import com.bravotor.framework.upload.common.UploadStatus;
import com.bravotor.framework.upload.service.impl.UploadBaseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.util.HtmlUtils;

/**
 * Excel导入流程的基础抽象类
 * 此类扩展了上传的基础类
 * 
 */
public abstract class ExcelImportTopBaseService extends UploadBaseService
		implements ExcelImportService {
	/**
	 * Row key under which the newline-joined error text of a row is stored by
	 * addReturnErrorMessage and createErrMessage.
	 */
	public static final String KEY_ERRMSG = "_ERRMSG_";
	public static final String KEY_ERR_GRID_SETTINGS = "GRID_SETTINGS";
	/**
	 * 判断是否为自定义校验
	 * 
	 * @param params
	 * @return true：自定义校验
	 */
	protected boolean isCostomValidErrForm(Map<String, String> params) {
		// Null or empty params mean no custom error form, without looking up any key.
		if (params==null || params.size()==0){
			return false;
		}
		// MapUtils.getString yields null for a missing key, and StringUtils.equals(null, "1") is
		// false, so only an exact "1" enables the custom form.
		String customErrorForm = MapUtils.getString(params, "customerrorform");
		return StringUtils.equals(customErrorForm, "1");
	}
	/**
	 * 根据名字取得EXCEL模板
	 * 
	 * @param sheetTemplateList
	 * @param sheet
	 * @return
	 */
	protected SheetTemplate getSheetTemplate(
			ArrayList<SheetTemplate> sheetTemplateList, String sheet) {
		if (sheetTemplateList == null || sheetTemplateList.size() == 0) {
			return null;
		}
		if (StringUtils.isBlank(sheet)) {
			return null;
		}
		// Linear search by exact, case-sensitive sheet name; null entries are skipped, the first
		// match wins on duplicates, and null means no match.
		for (SheetTemplate template : sheetTemplateList) {
			if (template == null) {
				continue;
			}
			if (StringUtils.equals(template.getSheetName(), sheet)) {
				return template;
			}
		}
		return null;
	}

	/**
	 * 添加错误信息到结果集中
	 * 
	 * @param outputData
	 * @param excelData
	 */
	protected void addReturnErrorMessage(Map<String, Object> outputData,
			ExcelDataBean excelData) {
		// Returns early when ERROR_MAP is already present, so a repeated call neither rebuilds it
		// nor touches INFO_MSG.
		Object errMap = outputData.get("ERROR_MAP");
		if (errMap != null) {
			return;
		}
		// 取得错误信息
		List<ExcelSheetBean> errList = excelData.getErrorDatas();
		if (errList != null && errList.size() > 0) {
			// 进行一次格式转换
			formatErrorData(excelData);
			List<Map<String, Object>> sheetErrList = new ArrayList<Map<String, Object>>();
			// 进行SHEET循环
			for (ExcelSheetBean sheetBean : errList) {
				if (sheetBean == null) {
					continue;
				}
				Map<String, Object> errItemMap = new HashMap<String, Object>();
				// 取得列设置信息
				SheetTemplate sheetTemplate = sheetBean.getSheetTemplate();
				// Sheets lacking a template or column settings are left out of the error map
				// entirely.
				if (sheetTemplate == null) {
					continue;
				}
				List<ColTemplate> cols = sheetTemplate.getColTemplates();
				if (cols == null || cols.size() == 0) {
					continue;
				}
				// 设置SHEET名字
				errItemMap.put("SHEET_NAME", sheetBean.getSheetName());
				// 设置列信息
				errItemMap.put("COLS", getColSetting(cols));
				// 设置数据
				errItemMap.put("DATAS", sheetBean.getRows());
				// DATAS holds the same row list as the sheet, so the KEY_ERRMSG values put below
				// also appear in the output; a sheet with no rows is dropped before being added.
				List<ExcelRowBean> rows = sheetBean.getRows();
				if (rows == null || rows.size() == 0) {
					continue;
				}
				for (ExcelRowBean row : rows) {
					if (row == null || row.size() == 0) {
						continue;
					}
					String errMsg = changeErr2String(row);
					row.put(KEY_ERRMSG, errMsg);
				}
				sheetErrList.add(errItemMap);
			}
			outputData.put("ERROR_MAP", sheetErrList);
		}
		// INFO_MSG is only composed here when the caller has not already set one.
		String infoMsg = MapUtils.getString(outputData, "INFO_MSG");
		if (StringUtils.isBlank(infoMsg)) {// 无提示信息时
			// 添加提示信息到结果集中
			addReturnInfoMessage(outputData, excelData);
		}
	}

	/**
	 * Passing a null message makes the three-argument overload compose the text from the row
	 * counts.
	 */
	protected void addReturnInfoMessage(Map<String, Object> outputData,
			ExcelDataBean excelData) {
		addReturnInfoMessage(outputData, excelData, null);
	}

	/**
	 * 添加提示信息到结果集中
	 * 
	 * @param outputData
	 * @param excelData
	 */
	protected void addReturnInfoMessage(Map<String, Object> outputData,
			ExcelDataBean excelData, String msg) {
		// 取得无错误信息的数据
		List<ExcelSheetBean> noerrMap = excelData.getNoerrDatas();
		// Total of clean rows over all no-error sheets; sheets with 3 and 2 clean rows give 5.
		int noerrCount = 0; // 正确记录数
		if (noerrMap != null) {
			for (ExcelSheetBean sheetBean : noerrMap) {
				if (sheetBean == null) {
					continue;
				}
				List<ExcelRowBean> rows = sheetBean.getRows();
				if (rows == null || rows.size() == 0) {
					continue;
				}
				noerrCount += rows.size(); // 当前SHEET的正确数
			}
		}
		List<ExcelSheetBean> errorSheetList = excelData.getErrorDatas(); // 取得错误记录的列表
		// Counts sheets that hold error rows, not individual error rows.
		int errSheetCount = 0;
		if(errorSheetList != null){
			errSheetCount = errorSheetList.size();
		}
		StringBuilder sbMsg = new StringBuilder();
		// A non-blank msg is stored verbatim; otherwise a message is built and always ends with
		// "请确认!".
		if (StringUtils.isBlank(msg)) {
			if(errSheetCount>0){ // 有错误记录信息时
				// The "已导入N条记录," prefix appears only when some rows passed, e.g.
				// "已导入5条记录,以下记录有误,请修改后重新导入!请确认!".
				if (noerrCount > 0) {
					sbMsg.append("已导入");
					sbMsg.append(noerrCount);
					sbMsg.append("条记录,");
				}
				sbMsg.append("以下记录有误,请修改后重新导入!");
			}else{
				// 取得模板
				List<SheetTemplate> sheetTemplates = excelData.getTempleteList();
				// A missing template list aborts through ExceptionUtils.
				if (sheetTemplates == null) {
					ExceptionUtils.throwAcwsException("Excel导入模板取得失败!");
				}
				sbMsg.append("Excel导入完成、以下是各Sheet导入成功的记录条数:<br>");
				List<ExcelRowBean> noerrRows;
				for (SheetTemplate sheetTemplate : sheetTemplates) {
					if (sheetTemplate == null) {
						continue;
					}
					String sheetName = sheetTemplate.getSheetName();
					noerrRows = null;
					// A numeric template sheet name is a sheet index: clean rows and the real
					// sheet name are fetched by that index. Any failure is swallowed, leaving the
					// count at 0 and the name numeric.
					if (StringUtils.isNumeric(sheetName)) {
						try {
							int index = Integer.parseInt(sheetName);
							noerrRows = excelData.getNoerrData(index);
							ExcelSheetBean sheetBean = excelData.getSheet(index);
							sheetName = sheetBean.getSheetName();
						} catch (Throwable e) {
							;
						}
					} else {
						noerrRows = excelData.getNoerrData(sheetName);
					}
					int noerrSheetCount = 0;
					if (noerrRows != null) {
						noerrSheetCount = noerrRows.size();
					}
					sbMsg.append("　　");
					// A name that is still numeric is shown as a one-based ordinal, so "0" renders
					// as 【第1个Sheet】.
					if(StringUtils.isNumeric(sheetName)){
						sbMsg.append("【第");
						sbMsg.append(Integer.parseInt(sheetName)+1);
						sbMsg.append("个Sheet】");
					}else{
						sbMsg.append("【");
						// Other names are HTML-escaped because the message itself carries markup
						// such as <br> and the span below.
						sbMsg.append(HtmlUtils.htmlEscape(sheetName));
						sbMsg.append("】Sheet");
					}
					sbMsg.append(" : <span class='bitian'>");
					sbMsg.append(noerrSheetCount);
					sbMsg.append("</span>条<br>");
				}
			}
			sbMsg.append("请确认!");
			msg = sbMsg.toString();
		}
		outputData.put("INFO_MSG", msg);
	}

	/**
	 * 取得列模板中格式化后的设置信息，用于返回到前台进行错误信息的显示
	 * 
	 * @param templeteList
	 * @return
	 */
	private List<Map<String, Object>> getColSetting(
			List<ColTemplate> templeteList) {
		// Returns null for no columns. Otherwise each non-null column becomes a map with KEY,
		// NAME, WIDTH, TYPE, ALIGN and SORT, in template order, for the error grid.
		if (templeteList == null || templeteList.size() == 0) {
			return null;
		}
		List<Map<String, Object>> colList = new ArrayList<Map<String, Object>>();
		for (ColTemplate colTemplate : templeteList) {
			if (colTemplate == null) {
				continue;
			}
			HashMap<String, Object> colInfo = new HashMap<String, Object>();
			colInfo.put("KEY", colTemplate.getName());
			colInfo.put("NAME", colTemplate.getChineseName());
			colInfo.put("WIDTH", colTemplate.getColWidth());
			colInfo.put("TYPE", colTemplate.getColCellType());
			colInfo.put("ALIGN", colTemplate.getColAlign());
			colInfo.put("SORT", colTemplate.getColSort());
			colList.add(colInfo);
		}
		return colList;
	}

	/**
	 * 判断是否有错误记录
	 * 
	 * @param bean
	 * @param sheetName
	 * @return
	 */
	protected boolean hasErrorData(ExcelDataBean bean, String sheetName) {
		// True only when the named sheet has at least one error row; a null bean or blank name
		// gives false.
		if (bean == null) {
			return false;
		}
		if (StringUtils.isBlank(sheetName)) {
			return false;
		}
		List<ExcelRowBean> rowList = bean.getErrorData(sheetName);
		if (rowList == null || rowList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否有错误记录
	 * 
	 * @param bean
	 * @return
	 */
	protected boolean hasErrorData(ExcelDataBean bean) {
		// validExcel adds an error sheet only when it holds at least one row, so a non-empty list
		// means some row failed.
		if (bean == null) {
			return false;
		}
		List<ExcelSheetBean> sheetList = bean.getErrorDatas();
		if (sheetList == null || sheetList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 格式化错误信息
	 * 
	 * @param excelData
	 */
	protected void formatErrorData(ExcelDataBean excelData) {
		// Rewrites, in place, only columns whose isDate is "是", whose value is non-blank and
		// parses through DateUtil.
		if (excelData == null) {
			return;
		}
		List<ExcelSheetBean> sheetList = excelData.getErrorDatas();
		if (sheetList == null || sheetList.size() == 0) {
			return;
		}
		// 进行SHEET循环
		for (ExcelSheetBean sheetBean : sheetList) {
			if (sheetBean == null) {
				continue;
			}
			List<ExcelRowBean> rows = sheetBean.getRows();
			if (rows == null || rows.size() == 0) {
				continue;
			}
			SheetTemplate sheetTemplate = sheetBean.getSheetTemplate();
			if (sheetTemplate == null) {
				continue;
			}
			// 取得需要格式化的列
			List<ColTemplate> formatCols = sheetTemplate.getColTemplates();
			if (formatCols == null || formatCols.size() == 0) {
				continue;
			}

			for (ExcelRowBean errData : rows) {
				for (ColTemplate colTemplate : formatCols) {
					String key = colTemplate.getName();
					String format = colTemplate.getColFormat();
					String isDate = colTemplate.getIsDate();
					String val = errData.get(key);
					if (StringUtils.isBlank(val)) {
						continue;
					}
					if (!StringUtils.equals(isDate, "是")) {
						continue;
					}
					Date date = DateUtil.parseDate(val);
					if (date == null) {
						continue;
					}
					// An invalid or null pattern makes SimpleDateFormat throw; the catch leaves
					// the cell value as it was.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(format);
						val = sdf.format(date);
						errData.put(key, val);
					} catch (Throwable e) {
						;
					}
				}
			}
		}

	}

	/**
	 * 取得格式化后的列模板设置信息
	 * 
	 * @param sheetTemplate
	 * @return
	 */
	protected List<ColTemplate> getFormatedColTemplates(
			SheetTemplate sheetTemplate) {
		// Keeps, in template order, the columns whose cell type is exactly "ad" or "at" or starts
		// with "abd("; a null template yields an empty list.
		List<ColTemplate> colRet = new ArrayList<ColTemplate>();
		if (sheetTemplate == null) {
			return colRet;
		}
		List<ColTemplate> cols = sheetTemplate.getColTemplates();
		String cellType;
		for (ColTemplate col : cols) {
			cellType = col.getColCellType();
			if (StringUtils.equals(cellType, "ad")
					|| StringUtils.equals(cellType, "at")
					|| StringUtils
							.startsWith(
									cellType,
									"abd(")) {
				colRet.add(col);
			}
		}
		return colRet;
	}

	/**
	 * 为错误数据创建错误信息字符串
	 * 
	 * @param bean
	 */
	protected void createErrMessage(ExcelDataBean bean) {
		// Performs the same per-row KEY_ERRMSG filling as addReturnErrorMessage without building
		// the error map.
		if (bean == null) {
			return;
		}
		List<ExcelSheetBean> sheetList = bean.getErrorDatas();
		for (ExcelSheetBean sheetBean : sheetList) {
			if (sheetBean == null) {
				continue;
			}
			List<ExcelRowBean> rows = sheetBean.getRows();
			if (rows == null || rows.size() == 0) {
				continue;
			}
			for (ExcelRowBean row : rows) {
				if (row == null || row.size() == 0) {
					continue;
				}
				String errMsg = changeErr2String(row);
				row.put(KEY_ERRMSG, errMsg);
			}
		}
	}

	/**
	 * 将错误信息转换为字符串
	 * 
	 * @param errBean
	 * @return
	 */
	private String changeErr2String(ExcelRowBean errBean) {
		// Returns null for a null row or a row with no values, even if it holds errors.
		if (errBean == null || errBean.size() == 0) {
			return null;
		}
		List<ErrorMsg> errMsgList = errBean.getErrList();
		ErrorMsg err = null;
		int errCount = errMsgList.size();
		StringBuilder strErr = new StringBuilder();
		for (int index = 0; index < errCount; index++) {
			err = errMsgList.get(index);
			if (err == null) {
				continue;
			}
			String colName = err.getChineseName();
			// Falls back to the cell reference when the error carries no column display name.
			if (StringUtils.isBlank(colName)) {
				colName = err.getCell();
			}
			// Entries are separated by a newline, so two errors become "A:x\nB:y" with no trailing
			// separator.
			if (strErr.length() != 0) {
				strErr.append("\n");
			}
			strErr.append(colName).append(":").append(err.getMsg());
		}
		return strErr.toString();
	}

	/**
	 * 取得EXCEL的模板信息
	 * 
	 * @param templetePath
	 * @param params
	 * @param status
	 * @return
	 * @throws Throwable 
	 */
	protected List<SheetTemplate> readTemplete(String templetePath,
			Map<String, String> params, UploadStatus status) throws Throwable {
		// A blank path or a workbook that cannot be opened gives null. Otherwise
		// ExcelTemplate.getData builds the sheet templates, receiving params as well.
		if (StringUtils.isBlank(templetePath)) {
			return null;
		}
		Workbook workbook;
		workbook = WorkbookUtils.openWorkbook(templetePath);
		if (workbook == null) {
			return null;
		}
		ExcelTemplate excelTemplate = new ExcelTemplate();
		return excelTemplate.getData(workbook, params);
	}

	/**
	 * 读取Excel信息
	 * @param workbook
	 * @return 返回全部数据
	 * @throws Throwable 
	 */
	protected ExcelDataBean readExcel(MultipartHttpServletRequest request,
			HttpServletResponse reponse, CommonsMultipartFile file,
			Workbook workbook, List<SheetTemplate> templeteList,
			Map<String, String> params, UploadStatus status) throws Throwable {
		// The template list is kept on the result because addReturnInfoMessage later reads it for
		// per-sheet counts.
		ExcelDataBean result = new ExcelDataBean();
		result.setTempleteList(templeteList);
		// 取得最大允许导入的记录数条数
		Integer maxRow = MapUtils.getInteger(params, "maxrow");

		// The estimated total, blank rows included, sizes the progress bar before any row is read.
		int allRowCount = getWorkbookRowCount(workbook, templeteList);
		result.setTotalRowCount(allRowCount);
		// 切换状态为读取Excel
		super.doSwithStatus(status, "S01", allRowCount);
		int sheetCount = templeteList.size();
		int realRowCount = 0;
		for (int index = 0; index < sheetCount; index++) {
			SheetTemplate templete = templeteList.get(index);
			String sheetName = templete.getSheetName();
			Sheet sheet = null;
			// A numeric template name is treated as a sheet index, and the sheet's real name
			// replaces it for storage.
			if (StringUtils.isNumeric(sheetName)) { // 如果模板中的sheet名字填写的是索引
				sheet = workbook.getSheetAt(Integer.parseInt(sheetName));
				sheetName = sheet.getSheetName();
			} else {
				sheet = workbook.getSheet(sheetName);
			}
			if (sheet == null) {
				continue;
			}
			ArrayList<ExcelRowBean> rowList = new ArrayList<ExcelRowBean>();
			// 读取数据
			int startIndex = Integer.parseInt(templete.getBeginRow());
			int endIndex = sheet.getLastRowNum() + 1;
			ExcelRowBean rowData;
			for (int rowIndex = startIndex; rowIndex < endIndex; rowIndex++) {
				rowData = readExcelRow(sheet, templete, rowIndex);
				// Absent or all-blank rows come back null and are neither stored nor counted.
				if (rowData != null) {
					realRowCount++; // 真实的数据行数加1
					rowList.add(rowData);
				}
				// Checked after every row, so with maxrow 100 the exception is thrown as soon as
				// the 101st non-blank row is read.
				if (maxRow != null && maxRow > 0 && maxRow < realRowCount) {
					throw new BusinessException("导入记录条数最多允许" + maxRow
							+ "条，实际记录条数超过此限制，请确认后再导入！");
				}
				// 处理进度条
				super.doProcessing(status);
			}
			// Stored under the workbook's own sheet index and real name, which the index lookups
			// in addReturnInfoMessage rely on.
			int sheetIndex = workbook.getSheetIndex(sheet);
			result.setSheetData(sheetIndex, sheetName, rowList, templete);
		}
		// 将行数设置为正确录入的记录数，跟进度条保持一致
		result.setTotalRowCount(realRowCount);
		return result;
	}

	/**
	 * Cancelling does nothing here; the method is public and not final.
	 */
	@Override
	public void doCancel(MultipartHttpServletRequest request,
			HttpServletResponse reponse, CommonsMultipartFile file, Map<String,String> params,
			UploadStatus status) {

	}

	/**
	 * Binds the callback to this service and the given upload status.
	 */
	protected ProcessbarRefreshCallback getProcessbarRefreshCallback(
			UploadStatus status) {
		return new ProcessbarRefreshCallback(this, status);
	}

	/**
	 * 进行EXCEL的校验
	 * @param request
	 * @param reponse
	 * @param file
	 * @param workbook
	 * @param excelData
	 * @param templeteList
	 * @param params
	 * @param status
	 * @throws Throwable 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void validExcel(MultipartHttpServletRequest request,
			HttpServletResponse reponse, CommonsMultipartFile file,
			Workbook workbook, ExcelDataBean excelData,
			List<SheetTemplate> templeteList, Map<String, String> params,
			UploadStatus status) throws Throwable {
		// The row count stored by readExcel sizes the validation progress bar.
		int dataCount = excelData.getTotalRowCount(); // 取得数据总条数，用来显示进度条
		// 切换状态为进行校验
		super.doSwithStatus(status, "S02", dataCount);
		// With no sheets read, only the status switch happens and both result lists stay
		// untouched.
		List<ExcelSheetBean> sheetList = excelData.getSheetBeans(); // 取得已读入的记录数
		if (sheetList == null || sheetList.size() == 0) {
			return;
		}
		// 进行SHEET循环
		for (ExcelSheetBean sheetBean : sheetList) {
			if (sheetBean == null) {
				continue;
			}
			List<ExcelRowBean> rowDatas = sheetBean.getRows();
			if (rowDatas == null || rowDatas.size() == 0) {
				continue;
			}
			SheetTemplate sheetTemplate = sheetBean.getSheetTemplate();
			if (sheetTemplate == null) {
				continue;
			}
			// 取得列属性
			List<ColTemplate> cols = sheetTemplate.getColTemplates();
			if (cols == null || cols.size() == 0) {
				continue;
			}
			List<ExcelRowBean> errorRowList = new ArrayList<ExcelRowBean>(); // 记录含错误内容的记录
			List<ExcelRowBean> noerrRowList = new ArrayList<ExcelRowBean>(); // 记录无错误内容的记录
			// validRowData appends failures to the row's own error list; a row with any error goes
			// to the error list, otherwise to the no-error list.
			for (ExcelRowBean currentRowData : rowDatas) {
				if (currentRowData == null) {
					continue;
				}
				try {
					validRowData(request, reponse, file, workbook, rowDatas,
							currentRowData, sheetTemplate, params);
				} catch (Throwable e) {
					throw e;
				}
				if (currentRowData.getErrList().size() > 0) { // 如果校验有错误，则将记录移动到错误列表中
					errorRowList.add(currentRowData);
				} else {
					noerrRowList.add(currentRowData);
				}
				// 处理进度条
				this.doProcessing(status);
			}
			// 将错误记录放入错误SHEET集合中
			if (errorRowList.size() > 0) {
				ExcelSheetBean errSheetBean = new ExcelSheetBean();
				errSheetBean.setSheetName(sheetBean.getSheetName());
				errSheetBean.setSheetTemplate(sheetBean.getSheetTemplate());
				errSheetBean.setIndex(sheetBean.getIndex());
				errSheetBean.setRows(errorRowList);
				excelData.getErrorDatas().add(errSheetBean);
			}
			// 将无错误记录放入无错误SHEET集合中
			if (noerrRowList.size() > 0) {
				ExcelSheetBean noerrSheetBean = new ExcelSheetBean();
				noerrSheetBean.setSheetName(sheetBean.getSheetName());
				noerrSheetBean.setSheetTemplate(sheetBean.getSheetTemplate());
				noerrSheetBean.setIndex(sheetBean.getIndex());
				noerrSheetBean.setRows(noerrRowList);
				excelData.getNoerrDatas().add(noerrSheetBean);
			}
		}
	}

	/**
	 * 进行数据行的校验
	 * 
	 * @param request
	 * @param reponse
	 * @param file
	 * @param workbook
	 * @param rowDatas
	 * @param bean
	 * @param sheetTemplate
	 * @param params
	 * @throws Throwable 
	 */
	@SuppressWarnings({ "rawtypes" })
	protected void validRowData(MultipartHttpServletRequest request,
			HttpServletResponse reponse, CommonsMultipartFile file,
			Workbook workbook, List<ExcelRowBean> rowDatas, ExcelRowBean bean,
			SheetTemplate sheetTemplate, Map<String, String> params) throws Throwable {
		List<ColTemplate> colTemplates;
		ErrorMsg errMsg;
		// Failures are appended to the row's own error list, which validExcel then inspects.
		List<ErrorMsg> errorList = bean.getErrList(); // 取得错误集合
		// A missing template or empty column list leaves the row unvalidated, with no error.
		if (sheetTemplate == null
				|| sheetTemplate.getColTemplates() == null
				|| sheetTemplate.getColTemplates().size() == 0 || bean == null) {
			return;
		}
		colTemplates = sheetTemplate.getColTemplates();
		if (colTemplates == null || colTemplates.size() <= 0)
			throw new RuntimeException("Excel模板中Sheet(" + sheetTemplate.getSheetName() + ")没有设置列属性，无法正常导入！");
		// Per column, checks run in a fixed order: required, length, number, date, email,
		// character, range, custom. The first failure records one message, and continue skips the
		// rest, so a column adds at most one error.
		for (ColTemplate colTemplete : colTemplates) { // 遍历所有列Template
			if (colTemplete == null) {
				continue;
			}
			// 取得列名的NAME
			String columnName = colTemplete.getName();
			// Columns without a key name are not validated.
			if (StringUtils.isEmpty(columnName))
				continue;
			/** 是否必须 */
			if ("是".equals(colTemplete.getRequire())) {
				errMsg = ValidateUtil.requiredCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
						.getChineseName());
				if (errMsg != null) {
					errorList.add(errMsg);
					continue;
				}
			}
			/** 长度校验 */
			errMsg = ValidateUtil.lengthCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
					.getChineseName(), colTemplete.getMaxLen(), colTemplete
					.getMinLen());
			if (errMsg != null) {
				errorList.add(errMsg);
				continue;
			}
			/** 是否数字 */
			if ("是".equals(colTemplete.getIsNum())) {
				errMsg = ValidateUtil.numbericCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
						.getChineseName(), colTemplete.getIntNum(),
						colTemplete.getDecimalNum());
				if (errMsg != null) {
					errorList.add(errMsg);
					continue;
				}
			}
			/** 是否日期 */
			if ("是".equals(colTemplete.getIsDate())) {
				errMsg = ValidateUtil.dateTimeCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
						.getChineseName(), colTemplete.getMaxDate(),
						colTemplete.getMinDate());
				if (errMsg != null) {
					errorList.add(errMsg);
					continue;
				}
			}
			/** 是否EMAIL */
			if ("是".equals(colTemplete.getIsEmail())) {
				errMsg = ValidateUtil.emailCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
						.getChineseName());
				if (errMsg != null) {
					errorList.add(errMsg);
					continue;
				}
			}
			/** 特殊校验 */
			String charCheckType = colTemplete.getCharCheck();
			if (StringUtils.isNotEmpty(charCheckType)) {
				errMsg = ValidateUtil.charCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
						.getChineseName(), charCheckType);
				if (errMsg != null) {
					errorList.add(errMsg);
					continue;
				}
			}
			/** 范围校验 */
			String[] ranges = colTemplete.getRange();
			if (ranges != null && ranges.length > 0) {
				errMsg = ValidateUtil.rangeCheck(bean, columnName, colTemplete.getColIndex(), colTemplete
						.getChineseName(), ranges);
				if (errMsg != null) {
					errorList.add(errMsg);
					continue;
				}
			}
			// 进行单元格特殊校验
			errMsg = doCellValidate(request, reponse, sheetTemplate,
					colTemplete, (ArrayList) rowDatas, bean, bean
							.getValue(columnName),params);
			if (errMsg != null) {
				errorList.add(errMsg);
			}
		}
	}
	
	/**
	 * 取得所有符合模板SHEET的记录条数
	 * 
	 * @param workbook
	 * @param templeteList
	 * @return
	 */
	private int getWorkbookRowCount(Workbook workbook,
			List<SheetTemplate> templeteList) {
		// Sums lastRowNum - beginRow + 1 over the matched sheets; lastRowNum 10 with beginRow "1"
		// adds 10. Blank rows are included, so it can exceed the rows later read.
		int sheetCount = templeteList.size();
		SheetTemplate templete;
		Sheet sheet = null;
		String sheetName;
		int allRowCount = 0;
		for (int index = 0; index < sheetCount; index++) {
			templete = templeteList.get(index);
			sheetName = templete.getSheetName();
			if (StringUtils.isNumeric(sheetName)) { // 如果模板中的sheet名字填写的是索引
				sheet = workbook.getSheetAt(Integer.parseInt(sheetName));
			} else {
				sheet = workbook.getSheet(sheetName);
			}
			if (sheet == null) {
				continue;
			}
			allRowCount += sheet.getLastRowNum()
					- Integer.parseInt(templete.getBeginRow()) + 1;
		}
		return allRowCount;
	}

	/**
	 * 读取EXCEL行
	 * 
	 * @param sheet
	 * @param templete
	 * @param index
	 * @return
	 */
	protected ExcelRowBean readExcelRow(Sheet sheet, SheetTemplate templete,
			int index) {
		// Rows that were never written come back from POI as null and are skipped.
		Row row = sheet.getRow(index);
		if (row == null) {
			return null;
		}
		ExcelRowBean bean = new ExcelRowBean();
		List<ColTemplate> colTemplates = templete.getColTemplates();
		// A sheet template without columns aborts the import with a message naming the sheet.
		if (colTemplates == null || colTemplates.size() == 0)
			throw new RuntimeException("EXCEL导入时Sheet(" + templete.getSheetName()
					+ ")列没有设置，无法导入！");
		boolean isBlankRow = true; // 该行是否为空行
		for (ColTemplate colTemplate : colTemplates) {
			int colIndex = colTemplate.getColIndex();
			// CREATE_NULL_AS_BLANK returns a blank cell for a missing one, so every template
			// column gets a value, possibly "".
			Cell cell = row.getCell(colIndex, Row.CREATE_NULL_AS_BLANK);
			if (cell == null) {
				continue;
			}
			// 先不考虑单元格的格式，读入的值均为字符串型
			String cellVal = "";
			String isDate = colTemplate.getIsDate();
			// Date columns go through getNumberDateValue; all other columns are read as plain
			// strings by getCellValue.
			if (StringUtils.equals(isDate, "是")) {
				cellVal = ExcelUtils.getNumberDateValue(cell);
			} else {
				cellVal = ExcelUtils.getCellValue(cell);
			}
			if (StringUtils.isNotBlank(cellVal)) {
				isBlankRow = false;
			}
			bean.setValue(colTemplate.getName(), cellVal);
		}
		// A row whose template columns are all blank is treated as absent and returns null.
		if (isBlankRow) { // 判断是否为空行，空行不读取
			return null;
		}
		// The stored index is POI's zero-based row number.
		bean.setRowIndex(index);
		return bean;
	}

	/**
	 * 格式化单元格数据
	 * 
	 * @param value
	 * @param colTemplate
	 * @return
	 */
	protected String formatCellValue(String value, ColTemplate colTemplate) {
		// Blank input becomes "". A missing template or format returns the value unchanged, and a
		// format is applied only to date columns.
		if (StringUtils.isBlank(value)) {
			return "";
		}
		if (colTemplate == null) {
			return value;
		}
		String colFormat = colTemplate.getColFormat();
		if (StringUtils.isBlank(colFormat)) { // 格式没有配置，不进行格式化
			return value;
		}
		String isDate = colTemplate.getIsDate();
		if (StringUtils.equals(isDate, "是")) { // 如果为日期类型
			SimpleDateFormat sdf;
			// If DateUtil cannot parse the value, or the pattern is invalid, the exception is
			// caught and the original value is returned.
			try {
				sdf = new SimpleDateFormat(colFormat);
				return sdf.format(DateUtil.parseDate(value));
			} catch (Throwable e) {
				return value;
			}
		}
		return value;
	}
}
