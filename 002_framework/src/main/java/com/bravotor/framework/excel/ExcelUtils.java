/*
 * Fills an Excel template with data and streams the result out as an XLSX. export opens the
 * template, parseWorkbookForBigData copies each sheet into a streaming SXSSFWorkbook, and
 * parseSheetForBigData walks the template rows: the first tag found in a row takes over that row,
 * and every other row goes to ExcelParser.parse. One params map is created per workbook and passed
 * to every sheet and tag. The streaming workbook must be written before dispose removes its
 * temporary files. The remaining static helpers turn template cells into strings, format numeric
 * date cells from the cell's format string, and register extra tag packages.
 */
package com.bravotor.framework.excel;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.download.DownloadStatus;
import com.bravotor.framework.excel.bigdatatags.ITag;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * AcWs客户端导出Excel服务类
 *
 */
public class ExcelUtils {
	/**
	 * Thread-local because DecimalFormat is not thread-safe. The pattern has only optional digits
	 * and no grouping, so trailing fraction zeros and the point disappear: 3.0 becomes "3" and
	 * 1234.50 becomes "1234.5".
	 */
	private static ThreadLocal<DecimalFormat> NUM_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("##################################.######################"));

	/**
	 * Full weekday name in the JVM default locale; thread-local because SimpleDateFormat keeps
	 * mutable state.
	 */
	private static ThreadLocal<SimpleDateFormat> EEE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("EEEE"));

	/**
	 * Excel导出
	 *
	 * @param excelData       要导出的数据
	 * @param templeteFilename 模板文件名
	 * @param out             输出流
	 */
	public static void export(Object excelData, String templeteFilename, OutputStream out) {
		// Declared outside the try so the finally block can dispose the streaming workbook's
		// temporary files whether writing succeeds or fails; it stays null if the template cannot
		// be opened.
		SXSSFWorkbook outputWorkbook = null;
		try {
			// 获取模板文件
			Workbook templeteWorkbook = WorkbookUtils.openWorkbook(templeteFilename);
			// 根据模板和后台数据计算模板里标签对应的实际数据在另一个workboook中
			outputWorkbook = parseWorkbookForBigData(excelData, templeteWorkbook, new DownloadStatus());

			// 把最终的数据写到excel中
			saveWorkbook(outputWorkbook, out);
		} catch (Exception e) {
			// Any failure is reduced to one message naming the template. An error wrapped twice by
			// parseSheetForBigData and parseWorkbookForBigData yields a message that is the inner
			// wrapper's toString, which itself embeds the original exception's toString.
			String err = getErrMessage(templeteFilename, e);
			ExceptionUtils.throwAcwsException(new BusinessException("导出失败！<br>" + err));
		} finally {
			if (outputWorkbook != null) {
				outputWorkbook.dispose();
			}
		}
	}

	/**
	 * Excel导出
	 *
	 * @param excelData          要导出的数据
	 * @param templeteFilename   模板文件名
	 * @param out                输出流
	 * @param downloadStatus 导出结果
	 */
	public static void export(Object excelData, String templeteFilename, OutputStream out, DownloadStatus downloadStatus) {
		SXSSFWorkbook outputWorkbook = null;
		try {
			// 获取模板文件
			Workbook templeteWorkbook = WorkbookUtils.openWorkbook(templeteFilename);
			// 根据模板和后台数据计算模板里标签对应的实际数据在另一个workboook中
			outputWorkbook = parseWorkbookForBigData(excelData, templeteWorkbook, downloadStatus);
			// 把最终的数据写到excel中
			WorkbookUtils.saveWorkbook(outputWorkbook, out);

			// Finished and success are set only after the bytes have been written, so the status
			// reports success only for complete output.
			downloadStatus.setIsFinish(true);
			downloadStatus.setStatus("导出成功！");
		} catch (Exception e) {
			String err = getErrMessage(templeteFilename, e);
			// The error flag, finished flag and message are set before the exception call, so the
			// status object carries the same failure text that is raised.
			downloadStatus.setError(true);
			downloadStatus.setIsFinish(true);
			downloadStatus.setStatus("导出失败！<br>" + err);
			ExceptionUtils.throwAcwsException(new BusinessException("导出失败！<br>" + err));
		} finally {
			if (outputWorkbook != null) {
				outputWorkbook.dispose();
			}
		}
	}

	/**
	 * 解析Excel模板为具体的EXCEL<br>
	 * 大数据量优化版<br>
	 *
	 * @param excelData          要导出的数据
	 * @param templeteWorkbook   模板文件
	 * @param downloadStatus 导出结果
	 * @return 导出的结果
	 */
	public static SXSSFWorkbook parseWorkbookForBigData(Object excelData, Workbook templeteWorkbook, DownloadStatus downloadStatus) {
		// A null template yields null, and export's finally block then has nothing to dispose.
		if (templeteWorkbook == null) {
			return null;
		}

		// 构造输出内存文件
		SXSSFWorkbook outputWorkbook = new SXSSFWorkbook(100);
		// The window of 100 keeps only the latest 100 rows per sheet in memory and flushes older
		// rows to temporary files; compressing those files saves disk space on large exports at
		// some CPU cost.
		outputWorkbook.setCompressTempFiles(true);

		// Shared by every sheet of this workbook and handed to each tag and to ExcelParser.parse,
		// so values stored while parsing one sheet stay visible to later sheets.
		Map<String, Object> params = new HashMap<String, Object>();

		try {
			// 循环模板的Sheet
			int sheetCount = templeteWorkbook.getNumberOfSheets();
			for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {

				Sheet sheetTemplete = templeteWorkbook.getSheetAt(sheetIndex);
				String sheetName = sheetTemplete.getSheetName();

				// sheet初始化
				Sheet sheetOutput = outputWorkbook.createSheet(sheetName);
				if (downloadStatus != null) {
					// Stored as a raw format string with %s and %d placeholders; this method fills
					// neither and only records the sheet name and resets the step to 1.
					downloadStatus.setStatus("正在导出【%s】中的第%d条数据...");
					downloadStatus.setSheetName(sheetName);
					downloadStatus.setCurrentStep(1);
					downloadStatus.setLastReflashTime();
				}
				// Only the defaults are copied here; explicit column widths are copied column by
				// column at the end of parseSheetForBigData.
				sheetOutput.setDefaultRowHeightInPoints(sheetTemplete.getDefaultRowHeightInPoints());
				sheetOutput.setDefaultColumnWidth(sheetTemplete.getDefaultColumnWidth());

				parseSheetForBigData(excelData, sheetTemplete, sheetOutput, params, downloadStatus);
			}
			return outputWorkbook;
		} catch (Exception e) {
			// Checked exceptions are wrapped so the method needs no throws clause; export catches
			// the wrapper.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解析Excel模板为具体的Sheet<br>
	 * 大数据量优化版<br>
	 *
	 * @param excelData   要导出的数据
	 * @param sheetTemplete 模板Sheet
	 * @param sheetOutput   输出Sheet
	 * @param params    临时变量
	 * @param downloadStatus 导出结果
	 */
	public static void parseSheetForBigData(Object excelData, Sheet sheetTemplete, Sheet sheetOutput, Map<String, Object> params,
	                                        DownloadStatus downloadStatus) {
		try {
			int colCount = 0;
			// rownum is advanced by hand instead of by a for loop because a tag can consume
			// several template rows and moves rownum past them.
			int rownum = sheetTemplete.getFirstRowNum();
			while (rownum <= sheetTemplete.getLastRowNum()) {

				Row rowTemplete = sheetTemplete.getRow(rownum);
				// Rows never created in the template come back null and produce no output.
				if (null == rowTemplete) {
					rownum++;
					continue;
				}

				// 获得此Sheet中最大的列数
				int colCountNow = rowTemplete.getLastCellNum();
				// colCount only grows, so a short row after a wide one is still scanned up to the
				// wide row's width.
				if (colCount < colCountNow) {
					colCount = colCountNow;
				}

				List<Cell[]> templeteCells = new ArrayList<Cell[]>();
				// 开始处理处理模板中的每一行
				Cell[] cellTempletes = new Cell[colCount];
				// 每一行的各个模板cell
				boolean hasTag = false;

				// 循环获得每个cell
				int colnum = Math.max(rowTemplete.getFirstCellNum(), 0);
				while (colnum < colCount) {

					Cell cellTemplete = rowTemplete.getCell(colnum);
					Object cellValue = WorkbookUtils.getObjectCellValue(cellTemplete);
					// Empty cells are still stored so the row array keeps every column position.
					if (cellValue == null) {
						cellTempletes[colnum] = cellTemplete;
						colnum++;
						continue;
					}

					// 处理字符串
					if ((cellValue instanceof RichTextString) || (cellValue instanceof String)) {
						// 单元格的原始值
						String tagStr = cellValue.toString();
						if (StringUtils.isBlank(tagStr)) {
							cellTempletes[colnum] = cellTemplete;
							colnum++;
							continue;
						} else {
							// 获得该列的数据标签命令
							ITag tag = ExcelParser.getTagClass(tagStr);
							// A string that ExcelParser.getTagClass does not recognise as a tag is
							// treated as ordinary template text.
							if (tag == null) {
								hasTag = false;
								cellTempletes[colnum] = cellTemplete;
								colnum++;
								continue;
							}

							// The tag writes its own output for this position and may consume
							// several template rows.
							tag.parseTag(tagStr, excelData, sheetTemplete, rownum, colnum, sheetOutput, params, downloadStatus);
							hasTag = true;
							// 跳过标签已处理的模板行
							rownum = rownum + tag.getTagLineNums() - 1;
						}
						// Reached only after a tag has been handled. Cells to the right of it are
						// never examined, and the partly filled row array is not passed to the
						// general parser because hasTag is true.
						break;
					}
					// 普通格式的处理
					else {
						// Non-string values are never tags. Because hasTag is also reset for
						// unknown strings, it ends true only when the scan stops at the break
						// above.
						hasTag = false;
						cellTempletes[colnum] = cellTemplete;
						colnum++;
						continue;
					}
				}
				templeteCells.add(cellTempletes);

				// row没有标签，按普通方式解析
				if (!hasTag) {
					// Only rows whose scan found no tag reach the general parser, together with
					// the shared params map.
					ExcelParser.parse(excelData, templeteCells, sheetOutput, true, params);
				}
				rownum++;
			}

			// Widths are copied for each column up to the widest row seen; rows skipped by a tag's
			// line count do not count toward colCount.
			for (int i = 0; i < colCount; i++) {
				int colWidth = sheetTemplete.getColumnWidth(i);
				sheetOutput.setColumnWidth(i, colWidth);
			}
		} catch (Exception e) {
			// This exception is wrapped again by parseWorkbookForBigData, so export receives a
			// RuntimeException whose cause is another RuntimeException.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 向上下文里添加对象并设值
	 *
	 * @param context 上下文
	 * @param key     键
	 * @param value   值
	 */
	public static void addValue(Object context, String key, Object value) {
		// Only DynaBean and Map contexts are written; any other context, including null, is left
		// unchanged and raises no error.
		if (context instanceof DynaBean) {
			DynaBean dynaBean = (DynaBean) context;
			dynaBean.set(key, value);
		} else if (context instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> contextHash = (Map<String, Object>) context;
			contextHash.put(key, value);
		}
	}

	/**
	 * 注册标签(比如你在自己的class中自己写了一些标签就可以用这个函数注册下)<br>
	 * PS:这里不能删除已有标签，只能添加
	 *
	 * @param packageName 包名
	 */
	public synchronized static void registerTagPackage(String packageName) {
		// The package name is both key and value, so registering the same package twice leaves one
		// entry. Synchronisation on the class serialises calls to this method only.
		ExcelParser.tagPackageMap.put(packageName, packageName);
	}

	/**
	 * 获得单元格内容.主要针对小标签命令用，如：jx表示表达式等
	 *
	 * @param settingSheet 命令标签所在的sheet页
	 * @param rowIndex     命令标签所在的行
	 * @param colIndex     命令标签所在的列
	 * @return 单元格内容
	 */
	public static String getCellValue(Sheet settingSheet, int rowIndex, int colIndex) {
		Row row = settingSheet.getRow(rowIndex);
		return getCellValue(row, colIndex);
	}

	/**
	 * 获得单元格内容.主要针对小标签命令用，如：jx表示表达式<br>
	 *
	 * @param row      单元格所在的行
	 * @param colIndex 命令标签所在的列
	 * @return 单元格内容
	 */
	public static String getCellValue(Row row, int colIndex) {
		// A missing row or cell reads as an empty string, so these overloads never return null.
		if (row == null) {
			return "";
		}
		Cell cell = row.getCell(colIndex);
		return getCellValue(cell);
	}

	/**
	 * 获得单元格内容.主要针对小标签命令用，如：jx表示表达式<br>
	 *
	 * @param cell 单元格
	 * @return 单元格内容
	 */
	public static String getCellValue(Cell cell) {
		if (cell == null) {
			return "";
		}
		// getCellType returns the int constants of the older POI API; blank, error and any
		// unlisted type all become empty strings.
		int cellType = cell.getCellType();

		switch (cellType) {
			case Cell.CELL_TYPE_BLANK: {
				return "";
			}

			case Cell.CELL_TYPE_BOOLEAN: {
				return String.valueOf(cell.getBooleanCellValue());
			}

			case Cell.CELL_TYPE_ERROR:
				return "";

			case Cell.CELL_TYPE_FORMULA: {
				Workbook wb = cell.getSheet().getWorkbook();
				CreationHelper creationHelper = wb.getCreationHelper();
				FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
				// The formula is evaluated so its cached result is current, then the cell is
				// switched to string type so the result can be read as text. This changes the cell
				// itself, so a later read of the same cell takes the string branch.
				evaluator.evaluateFormulaCell(cell);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				return cell.getStringCellValue();
			}

			case Cell.CELL_TYPE_NUMERIC: {
				// Numeric cells may hold dates; getNumberDateStringValue picks the text layout
				// from the cell's format string.
				return getNumberDateStringValue(cell);
			}

			case Cell.CELL_TYPE_STRING: {
				return cell.getStringCellValue();
			}

			default:
				return "";
		}
	}

	/**
	 * 判断一个对象是否可以在Excel里输出
	 *
	 * @param value 要判断的对象
	 * @return true:可以在Excel里输出 false:不可以在Excel里输出
	 */
	public static boolean isCanShowType(Object value) {
		if (null == value) {
			return false;
		}
		// The match is on the exact runtime class name, so Long, Short and subclasses such as
		// java.sql.Date return false.
		String valueType = value.getClass().getName();
		return "java.lang.String".equals(valueType) || //
				"java.lang.Double".equals(valueType) || //
				"java.lang.Integer".equals(valueType) || //
				"java.lang.Boolean".equals(valueType) || //
				"java.sql.Timestamp".equals(valueType) || //
				"java.util.Date".equals(valueType) || //
				"java.lang.Byte".equals(valueType) || //
				"java.math.BigDecimal".equals(valueType) || //
				"java.math.BigInteger".equals(valueType) || //
				"java.lang.Float".equals(valueType) || //
				value.getClass().isPrimitive();
	}


	/**
	 * 错误提示信息
	 */
	private static String getErrMessage(String templateFileName, Exception e) {
		return "Excel导出异常(模板=" + templateFileName + "):" + e.getMessage();
	}

	/**
	 * Like getCellValue, but date cells use formatTimeMilliSecond and string or formula text goes
	 * through formatDateString, so text that parses as a date comes out in that same layout.
	 */
	public static String getNumberDateValue(Cell cell) {
		if (cell == null) {
			return "";
		}
		int cellType = cell.getCellType();

		switch (cellType) {
			case Cell.CELL_TYPE_BLANK: {
				return "";
			}

			case Cell.CELL_TYPE_BOOLEAN: {
				return String.valueOf(cell.getBooleanCellValue());
			}

			case Cell.CELL_TYPE_ERROR:
				return "";

			case Cell.CELL_TYPE_FORMULA: {
				Workbook wb = cell.getSheet().getWorkbook();
				CreationHelper creationHelper = wb.getCreationHelper();
				FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
				evaluator.evaluateFormulaCell(cell);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				String formulaValue = cell.getStringCellValue();

				return formatDateString(formulaValue);
			}

			case Cell.CELL_TYPE_NUMERIC: {
				CellStyle cellStyle = cell.getCellStyle();
				int formatIndex = cellStyle.getDataFormat();

				String formatStr = cellStyle.getDataFormatString();
				double value = cell.getNumericCellValue();
				// isADateFormat looks at both the built-in format index and the custom format
				// string; any other number is written through NUM_FORMAT.
				if (!DateUtil.isADateFormat(formatIndex, formatStr)) {
					return NUM_FORMAT.get().format(value);
				}

				try {
					// false selects the 1900-based date system; if conversion or formatting
					// throws, the plain number text is returned.
					Date d = DateUtil.getJavaDate(value, false);
					return com.bravotor.framework.core.util.DateUtil.formatTimeMilliSecond(d);
				} catch (Throwable e) {
					return NUM_FORMAT.get().format(value);
				}
			}

			case Cell.CELL_TYPE_STRING: {
				return formatDateString(cell.getStringCellValue());
			}

			default:
				return "";
		}
	}

	/**
	 * Expects a non-null numeric cell. The checks run in a fixed order and the first match wins:
	 * s, h, d, yy or mmmmm, then aaa. Example: "yyyy-mm-dd hh:mm:ss" contains s and goes to
	 * formatTime_. "yyyy-mm-dd" has no s or h but has d and yy, so it goes to formatYYYYMMDD_.
	 */
	public static String getNumberDateStringValue(Cell cell) {
		CellStyle cellStyle = cell.getCellStyle();
		int formatIndex = cellStyle.getDataFormat();

		String formatStr = cellStyle.getDataFormatString();
		double value = cell.getNumericCellValue();
		if (!DateUtil.isADateFormat(formatIndex, formatStr)) {
			return NUM_FORMAT.get().format(value);
		}

		try {
			Date d = DateUtil.getJavaDate(value, false);
			// 秒
			if (StringUtils.isBlank(formatStr)) {
				return com.bravotor.framework.core.util.DateUtil.formatTimeMinite_(d);
			} else if (StringUtils.contains(formatStr, "s")) {
				if (isChinese(formatStr)) {
					return com.bravotor.framework.core.util.DateUtil.formatTimeCn(d);
				} else {
					return com.bravotor.framework.core.util.DateUtil.formatTime_(d);
				}
			}
			// 时分
			else if (StringUtils.contains(formatStr, "h")) {
				if (isChinese(formatStr)) {
					return com.bravotor.framework.core.util.DateUtil.formatTimeMiniteCn(d);
				} else {
					return com.bravotor.framework.core.util.DateUtil.formatTimeMinite_(d);
				}
			}
			// 月日
			else if (StringUtils.contains(formatStr, "d")) {
				if (isChinese(formatStr)) {
					if (StringUtils.contains(formatStr, "yy")) {
						return com.bravotor.framework.core.util.DateUtil.formatYYYYMMDDCn(d);
					} else {
						return com.bravotor.framework.core.util.DateUtil.formatMMDDCn(d);
					}
				} else {
					if (StringUtils.contains(formatStr, "yy")) {
						return com.bravotor.framework.core.util.DateUtil.formatYYYYMMDD_(d);
					} else {
						return com.bravotor.framework.core.util.DateUtil.formatMMDD_(d);
					}
				}
			}
			// 年月
			else if (StringUtils.contains(formatStr, "yy") || //
					StringUtils.contains(formatStr, "mmmmm")) {
				if (isChinese(formatStr)) {
					return com.bravotor.framework.core.util.DateUtil.formatYYYYMMCn(d);
				} else {
					return com.bravotor.framework.core.util.DateUtil.formatYYYYMM_(d);
				}
			}
			// 星期
			else if (StringUtils.contains(formatStr, "aaa")) {
				return EEE_FORMAT.get().format(d);
			}
			// 特殊字符
			else {
				// Any other date format gets a year-month layout when Chinese and a full date
				// layout otherwise.
				if (isChinese(formatStr)) {
					return com.bravotor.framework.core.util.DateUtil.formatYYYYMMCn(d);
				} else {
					return com.bravotor.framework.core.util.DateUtil.formatYYYYMMDD_(d);
				}
			}
		} catch (Throwable e) {
			// Any failure in date conversion or formatting falls back to the plain number text.
			return NUM_FORMAT.get().format(value);
		}
	}

	/**
	 * 判断格式是否为中文…… <br>
	 */
	private static boolean isChinese(String formatStr) {
		// A format counts as Chinese if it contains the token $-F800 or any of the listed Chinese
		// date and time unit characters; a blank format never does.
		if (StringUtils.isBlank(formatStr)) {
			return false;
		}

		if (StringUtils.contains(formatStr, "$-F800")) {
			return true;
		}

		if (StringUtils.contains(formatStr, "年") || //
				StringUtils.contains(formatStr, "月") || //
				StringUtils.contains(formatStr, "日") || //
				StringUtils.contains(formatStr, "时") || //
				StringUtils.contains(formatStr, "点") || //
				StringUtils.contains(formatStr, "分") || //
				StringUtils.contains(formatStr, "秒")) {
			return true;
		}

		return false;
	}

	/**
	 * 日期统一格式化
	 *
	 * @param d 日期字符串
	 * @return 格式化后的日期字符串，无法解析时返回原值
	 */
	private static String formatDateString(String d) {
		// Blank input returns an empty string, not the original whitespace.
		if (StringUtils.isBlank(d)) {
			return "";
		}
		try {
			Date date = com.bravotor.framework.core.util.DateUtil.parseDate(d);
			String sDate = com.bravotor.framework.core.util.DateUtil.formatTimeMilliSecond(date);
			// If the parsed date formats to blank, the original non-blank text is kept, as it also
			// is when parsing throws.
			if (StringUtils.isBlank(sDate) && StringUtils.isNotBlank(d)) {
				return d;
			} else {
				return sDate;
			}
		} catch (Throwable e) {
			return d;
		}
	}

	/**
	 * 写入到Excel
	 *
	 * @param wb Excel对象
	 * @param out 输出流
	 */
	private static void saveWorkbook(Workbook wb, OutputStream out) {
		OutputStream outb = null;
		if (out instanceof BufferedOutputStream) {
			outb = out;
		} else {
			outb = out;
		}

		// The stream is flushed but not closed, so the caller keeps ownership of it.
		try {
			wb.write(outb);
			outb.flush();
		} catch (Exception e) {
			// The underlying exception is not attached, so only this fixed text reaches export,
			// which adds the template name through getErrMessage.
			throw new BusinessException("Excel写入失败!");
		}
	}
}
