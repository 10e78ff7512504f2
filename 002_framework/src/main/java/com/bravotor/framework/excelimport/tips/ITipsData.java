/*
 * Callback contract that receives a legacy-format HSSF workbook, the collected ErrorMsg list, a
 * map from names to column numbers, an output stream and the sheet template; implementations may
 * throw any Exception.
 */
package com.bravotor.framework.excelimport.tips;

import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.model.SheetTemplate;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface ITipsData {

    public void tipsData(HSSFWorkbook hssfworkbook, List<ErrorMsg> errorList,
                         HashMap<String, Integer> column_num, OutputStream out, SheetTemplate model)
            throws Exception;
}
