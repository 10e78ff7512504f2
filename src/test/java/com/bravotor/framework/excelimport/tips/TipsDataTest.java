/*
 * Checks that tips are written as cell comments on the sheet named by the model, both on a cell
 * never created in an existing row and on a row that does not exist yet.
 */
package com.bravotor.framework.excelimport.tips;

import static org.junit.Assert.assertEquals;

import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.model.SheetTemplate;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class TipsDataTest {

	@Test
	public void tipsAreNotedOnEmptyCellsAndMissingRows() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("员工");
		// Row 1 gets only column 0, so the tip at row 1, column 1 needs a new cell, and row 3 is
		// never created.
		sheet.createRow(1).createCell(0).setCellValue("E001");
		HashMap<String, Integer> columns = new HashMap<String, Integer>();
		columns.put("STAFF_CODE", 0);
		columns.put("STAFF_NAME", 1);
		SheetTemplate model = new SheetTemplate();
		model.setSheetName("员工");
		new TipsData().tipsData(workbook, List.of(new ErrorMsg(1, 1, "", "不能为空!", "STAFF_NAME", "姓名"),
				new ErrorMsg(3, 0, "", "不能为空!", "STAFF_CODE", "工号")), columns, new ByteArrayOutputStream(), model);
		assertEquals("不能为空!", sheet.getRow(1).getCell(1).getCellComment().getString().getString());
		assertEquals("不能为空!", sheet.getRow(3).getCell(0).getCellComment().getString().getString());
	}
}
