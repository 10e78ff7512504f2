/*
 * Marks import validation errors directly in an HSSF workbook. For each ErrorMsg it locates the
 * cell on the template's sheet, using the error's row index and the column number that column_num
 * gives for the error's name. It attaches the message to that cell as a comment and fills the cell
 * solid red. The arguments are checked first, then errorList is walked in order and the workbook
 * is changed in place.
 */
package com.bravotor.framework.excelimport.tips;

import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.model.SheetTemplate;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;

public class TipsData extends AbstractTipsData {

    public void tipsData(HSSFWorkbook hssfworkbook, List<ErrorMsg> errorList, HashMap<String, Integer> column_num, OutputStream out, SheetTemplate model) {
        if (column_num == null || column_num.size() < 1) {
            throw new RuntimeException("英文列名和列号对应值为空!");
        }
        if (out == null) {
            throw new RuntimeException("错误提示文件输出路径为空!");
        }
        if (null == hssfworkbook) {
            throw new RuntimeException("导入文件内容为空!");
        }
        // The sheet name is trimmed before the lookup; if no sheet has that name, getSheet returns
        // null and the first error then fails on sheet.getRow.
        String sheetName = model.getSheetName();
        HSSFSheet sheet = hssfworkbook.getSheet(sheetName.trim());
        Iterator<ErrorMsg> it = errorList.iterator();
        while (it.hasNext()) {
            ErrorMsg error = it.next();
            String colName = error.getName();
            int rowNum = error.getRowIndex();
            String msg = error.getMsg();
            // Each error's name must be a key of column_num; a missing key yields null, and
            // unboxing it to int throws NullPointerException.
            int colNum = column_num.get(colName);
            // 获取要编辑的那一行
            Row row = sheet.getRow(rowNum);
            if (row == null) {
                row = sheet.createRow(rowNum);
            }
            // 获取要编辑的那一列
            Cell cell = row.getCell(colNum, Row.CREATE_NULL_AS_BLANK);
            HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
            HSSFComment comment = patriarch.createComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 2, 3, (short) 0, 0));
            comment.setString(new HSSFRichTextString(msg));
            cell.setCellComment(comment);
            // 设置单元格的颜色
            CellStyle style = hssfworkbook.createCellStyle();
            style.setFillForegroundColor(IndexedColors.RED.getIndex());
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            cell.setCellStyle(style);
        }
    }

}
