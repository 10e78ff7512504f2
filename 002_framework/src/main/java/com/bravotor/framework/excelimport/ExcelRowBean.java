/*
 * Holds one spreadsheet row as a map from field name to cell text, together with the row's
 * position in the sheet and the validation errors found on it. isNull reports whether the row has
 * any non-blank value, which lets callers skip empty rows.
 */
package com.bravotor.framework.excelimport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Description:<br>
 * 用来从excel读取的值
 * Program Name: ExcelRowBean <br>
 */
public class ExcelRowBean extends HashMap<String, String> // excel中读取的一行
{
    private static final long serialVersionUID = 5256150676250744108L;

    /**
     * Stays -1 until the reader sets the real row index, and ErrorMsg copies it when it builds a
     * cell reference.
     */
    private int rowIndex = -1;

    private List<ErrorMsg> errList = new LinkedList<>();

    public void setValue(String property, String value)
    {
        super.put(property, value);
    }

    public String getValue(String property)
    {
        return super.get(property);
    }

    public String toString()
    {
        return super.toString();
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }

    /*
     * 判断当前行是否为空行
     */
    public boolean isNull() {
        // A row is empty when it has no entries, or when every value is null, empty or whitespace;
        // a single non-blank value makes it non-empty.
        if (super.size() == 0) {
            return true;
        }
        Iterator<?> iter = super.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>)iter.next();
            String val = entry.getValue();
            if (StringUtils.isNotBlank(val)) {
                return false;
            }
        }
        return true;
    }

    public List<ErrorMsg> getErrList()
    {
        return errList;
    }

    public void setErrList(List<ErrorMsg> errList)
    {
        this.errList = errList;
    }
}
