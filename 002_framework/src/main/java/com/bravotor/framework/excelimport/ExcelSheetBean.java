/*
 * Mutable bean for one sheet read from Excel: its name, index, rows and the template it is matched
 * against. Rows start as an empty ArrayList, so getRows is not null unless setRows(null) is
 * called, and it returns the live list, so callers add rows to it directly. Index defaults to 0
 * and the template is null until set.
 */
package com.bravotor.framework.excelimport;

import com.bravotor.framework.excelimport.model.SheetTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * excel中读取的一个sheet：名称、序号、行数据和对应的模板
 */
public class ExcelSheetBean {
    private String sheetName;

    private int index;

    private List<ExcelRowBean> rows = new ArrayList<>();

    private SheetTemplate sheetTemplate;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<ExcelRowBean> getRows() {
        return rows;
    }

    public void setRows(List<ExcelRowBean> rows) {
        this.rows = rows;
    }

    public SheetTemplate getSheetTemplate() {
        return sheetTemplate;
    }

    public void setSheetTemplate(SheetTemplate sheetTemplate) {
        this.sheetTemplate = sheetTemplate;
    }
}
