/*
 * Opens, saves and reads Excel workbooks with Apache POI. A file is opened read-only with its
 * format detected from the content, while a stream needs the caller to name the format. Cell
 * reading maps each cell type to a Java value, and getStringCellValue builds on it to give text,
 * with "" for missing rows or cells.
 */
package com.bravotor.framework.excel;

import com.bravotor.framework.core.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel工作簿的打开、保存和单元格取值
 */
public class WorkbookUtils {

	/**
	 * 打开工作簿(xls或xlsx)，路径按PathUtil.getAbsolutePath解析
	 */
	public static Workbook openWorkbook(String fileName) throws IOException {
		try {
			// The null password and readOnly true open the file read-only; an
			// InvalidFormatException is wrapped so callers only handle IOException.
			return WorkbookFactory.create(new File(PathUtil.getAbsolutePath(fileName)), null, true);
		} catch (org.apache.poi.openxml4j.exceptions.InvalidFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * 从流中打开工作簿
	 * @param isXlsx true:xlsx格式 false:xls格式
	 */
	public static Workbook openWorkbook(InputStream in, boolean isXlsx) throws IOException {
		// A flag that does not match the stream's real format makes POI throw.
		return isXlsx ? new XSSFWorkbook(in) : new HSSFWorkbook(in);
	}

	public static void saveWorkbook(Workbook workbook, OutputStream out) throws IOException {
		// The stream is flushed but not closed; closing it stays with the caller.
		workbook.write(out);
		out.flush();
	}

	/**
	 * 单元格的值：空单元格为null，文本为RichTextString，数字为Double或Date，公式为公式文本
	 */
	public static Object getObjectCellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		CellType type = cell.getCellTypeEnum();
		if (type == CellType.STRING) {
			return cell.getRichStringCellValue();
		} else if (type == CellType.NUMERIC) {
			// Date-formatted numbers come back as java.util.Date, all others as Double.
			return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
		} else if (type == CellType.BOOLEAN) {
			return cell.getBooleanCellValue();
		} else if (type == CellType.FORMULA) {
			// The formula text is returned, not its computed result, for example SUM(A1:A3).
			return cell.getCellFormula();
		}
		// Blank, error and any other cell types give null.
		return null;
	}

	/**
	 * 单元格的文本，没有时为""
	 */
	public static String getStringCellValue(Sheet sheet, int rowIndex, int colIndex) {
		Row row = sheet.getRow(rowIndex);
		Object value = row == null ? null : getObjectCellValue(row.getCell(colIndex));
		// A Double prints as 3.0 rather than 3, and a Date uses Date.toString.
		return value == null ? "" : value.toString();
	}
}
