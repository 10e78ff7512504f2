/*
 * Holds one import validation error: the row and column it was found at, the field name and
 * display name, the cell text and the message shown to the user. Both constructors also build a
 * spreadsheet-style cell reference such as "A1" from the zero-based row and column indexes.
 */
package com.bravotor.framework.excelimport;

import com.bravotor.framework.excelimport.model.ColTemplate;

import java.io.Serializable;

/**
 * Description:<br>
 * 用来记录导入excel时,出现的错误信息.<br>
 * It includes the error message displayed to the user and some error location identification.<br>
 * Program Name: ErrorMsg <br>
 */
public class ErrorMsg implements Serializable
{
    private static final long serialVersionUID = -8467548905676004672L;

    private int rowIndex;

    private int colIndex;

    private String name;

    private String context;

    private String msg;

    private String chineseName;
    
    private String cell;

    public ErrorMsg(int rowIndex, int colIndex, String context, String msg,
            String name, String chineseName) { // 不关联ColTemplete或ExcelRowBean对象的构造

        this.rowIndex = rowIndex;
        this.name = name;
        this.msg = msg;
        this.context = context;
        this.colIndex = colIndex;
        this.chineseName = chineseName;
        // The cell reference is built only here and in the other constructor, so setRow and
        // setColIndex later leave getCell unchanged. Example: row 0, column 0 gives "A1".
        this.cell = index2Column(colIndex) + (rowIndex + 1);
    }

    // 默认构造器不用ErrorMsg(new ColTemplete(), new ExcelRowBean(),
    // "数据类型不合法!"),那么可能出现 什么都空了，只有个 msg
    public ErrorMsg(ColTemplate colTemplete, ExcelRowBean rowBean, String msg) {
        // The name field must be set before the cell text is read, because rowBean.getValue(name)
        // looks the value up under that field.
        this.rowIndex = rowBean.getRowIndex();
        this.name = colTemplete.getName();
        this.msg = msg;
        this.context = rowBean.getValue(name);
        this.colIndex = colTemplete.getColIndex();
        this.chineseName = colTemplete.getChineseName();
        this.cell = index2Column(colIndex) + (rowIndex + 1);
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setRow(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }

    public int getColIndex()
    {
        return colIndex;
    }

    public void setColIndex(int colIndex)
    {
        this.colIndex = colIndex;
    }

    public String getContext()
    {
        return context;
    }

    public void setContext(String context)
    {
        this.context = context;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getChineseName()
    {
        return chineseName;
    }

    public void setChineseName(String chineseName)
    {
        this.chineseName = chineseName;
    }

    public String getCell()
    {
        return cell;
    }

    /**
     * 由索引返回26进制表示的字符串，如0-->A, 1-->B, 2-->C, 29->AD, ...
     */
    private String index2Column(int index) {
        if (index < 0) {
            throw new RuntimeException("Excel列索引不能小于0，实际值为：" + index);
        }
        // Letters are built right to left. Every pass after the first subtracts 1 because this
        // numbering has no zero digit. Example: 29 gives 'D' (29 % 26 = 3), leaving 1; then 1 - 1
        // = 0 gives 'A', which yields "AD". Likewise, 26 yields "AA".
        String column = "";
        do {
            // 补差
            if (column.length() > 0) {
                index--;
            }
            column = ((char) (index % 26 + 'A')) + column;
            index = (index - index % 26) / 26;
        } while (index > 0);
        return column;
    }
}
