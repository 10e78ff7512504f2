/*
 * Collects the rows read from an uploaded workbook, grouped per sheet, and splits them into sheets
 * that passed the first validation and sheets that failed it. Sheets are added with setSheetData
 * and then found by their workbook index or by name. The pass and fail lists are filled through
 * their setters or through the live lists that the getters return. Lookups scan the lists in order
 * and return the first match. A miss yields null for sheet lookups and an empty list for row
 * lookups.
 */
package com.bravotor.framework.excelimport;

import com.bravotor.framework.excelimport.model.SheetTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Description:<br>
 * 用来从excel读取的值
 * Program Name: ExcelDataBean <br>
 */
public class ExcelDataBean
{
    /**
     * Only stored here and never derived from the sheets held.
     */
    private int totalRowCount = 0; // excel文件中数据总行数

    private List<ExcelSheetBean> sheetDatas = new ArrayList<>();

    // 第一次校验成功的数据集合
    private List<ExcelSheetBean> noerrDatas = new ArrayList<>();

    // 第一次校验失败的数据集合
    private List<ExcelSheetBean> errorDatas = new ArrayList<>();
    
    List<SheetTemplate> templeteList = new ArrayList<>(); // excel对应的模板对象

    public List<SheetTemplate> getTempleteList()
    {
        return templeteList;
    }

    public void setTempleteList(List<SheetTemplate> tempList)
    {
        templeteList = tempList;
    }

    public int getTotalRowCount()
    {
        return totalRowCount;
    }

    public void setTotalRowCount(int totalRowCount)
    {
        this.totalRowCount = totalRowCount;
    }

    /**
     * 按照实际Excel中sheet的序号获取sheet对象
     */
    public ExcelSheetBean getSheet(int index) {
        // Only indexes below -1 are rejected here, so -1 is still searched; getSheetData rejects
        // every negative index.
        if (index < -1) {
            return null;
        }
        for (ExcelSheetBean sheetBean : sheetDatas) {
            if (sheetBean == null) {
                continue;
            }
            int indexSrc = sheetBean.getIndex();
            if (indexSrc == index) {
                return sheetBean;
            }
        }
        return null;
    }

    /**
     * 按照实际Excel中sheet的名称获得sheet对象
     */
    public ExcelSheetBean getSheet(String sheetName) {
        if (StringUtils.isBlank(sheetName)) {
            return null;
        }
        // Names made only of digits are treated as indexes, so "2" finds the sheet whose index is
        // 2 rather than a sheet named "2". A digit string too long for an int makes
        // Integer.parseInt throw NumberFormatException.
        if (StringUtils.isNumeric(sheetName)) {
            return this.getSheet(Integer.parseInt(sheetName));
        }
        for (ExcelSheetBean sheetBean : sheetDatas) {
            if (sheetBean == null) {
                continue;
            }
            String sheetNameSrc = sheetBean.getSheetName();
            if (StringUtils.equals(sheetNameSrc, sheetName)) {
                return sheetBean;
            }
        }
        return null;
    }

    public List<ExcelSheetBean> getSheetBeans()
    {
        // Returns the live list, so changes made by the caller affect later lookups.
        return sheetDatas;
    }

    /**
     * 按照实际Excel中sheet的序号获得sheet的所有行
     */
    public ArrayList<ExcelRowBean> getSheetData(int index) {
        if (index < 0) {
            return new ArrayList<>();
        }
        for (ExcelSheetBean sheetBean : sheetDatas) {
            if (sheetBean == null) {
                continue;
            }
            int indexSrc = sheetBean.getIndex();
            if (indexSrc == index) {
                // The rows must have been stored as an ArrayList, as setSheetData does; any other
                // List type fails this cast with ClassCastException.
                return (ArrayList<ExcelRowBean>)sheetBean.getRows();
            }
        }
        return new ArrayList<>();
    }

    /**
     * 按照实际Excel中sheet的名称获得sheet对象的全部行数据
     */
    public ArrayList<ExcelRowBean> getSheetData(String sheetName) {
        if (StringUtils.isBlank(sheetName)) {
            return new ArrayList<>();
        }
        if (StringUtils.isNumeric(sheetName)) {
            return this.getSheetData(Integer.parseInt(sheetName));
        }
        for (ExcelSheetBean sheetBean : sheetDatas) {
            if (sheetBean == null) {
                continue;
            }
            String sheetNameSrc = sheetBean.getSheetName();
            if (StringUtils.equals(sheetNameSrc, sheetName)) {
                return (ArrayList<ExcelRowBean>)sheetBean.getRows();
            }
        }
        return new ArrayList<>();
    }

    /**
     * 设置Excel指定位置sheet的行
     */
    public void setSheetData(int index, String sheetName,
            ArrayList<ExcelRowBean> sheetData, SheetTemplate sheetTemplate) {
        // A blank name means nothing is added, with no error raised. An index or name already
        // present is not replaced; a second bean is appended, and lookups keep returning the first
        // one.
        if (StringUtils.isBlank(sheetName)) {
            return;
        }
        ExcelSheetBean sheetBean = new ExcelSheetBean();
        sheetBean.setSheetName(sheetName);
        sheetBean.setIndex(index);
        sheetBean.setRows(sheetData);
        sheetBean.setSheetTemplate(sheetTemplate);
        sheetDatas.add(sheetBean);
    }

    // 获得一个正确的数据集合
    public ExcelSheetBean getNoerrSheetBean(String sheetName) {
        // Names are compared with StringUtils.equals, so a null name matches a sheet whose name is
        // also null.
        if (noerrDatas.size() == 0) {
            return null;
        }
        for (ExcelSheetBean sheet : noerrDatas) {
            if (sheet == null) {
                continue;
            }
            String sheetNameSrc = sheet.getSheetName();
            if (StringUtils.equals(sheetName, sheetNameSrc)) {
                return sheet;
            }
        }
        return null;
    }

    public ExcelSheetBean getNoerrSheetBean(int index) {
        if (noerrDatas.size() == 0) {
            return null;
        }
        for (ExcelSheetBean sheet : noerrDatas) {
            if (sheet == null) {
                continue;
            }
            int sheetIndexSrc = sheet.getIndex();
            if (sheetIndexSrc == index) {
                return sheet;
            }
        }
        return null;
    }

    public List<ExcelRowBean> getNoerrData(String sheetName) {
        ExcelSheetBean sheetBean = this.getNoerrSheetBean(sheetName);
        if (sheetBean == null) {
            return new ArrayList<>();
        }
        // The returned row list belongs to the sheet bean, not to a copy.
        return sheetBean.getRows();
    }

    public List<ExcelRowBean> getNoerrData(int index) {
        ExcelSheetBean bean = this.getNoerrSheetBean(index);
        if (bean == null) {
            return new ArrayList<>();
        }
        return bean.getRows();
    }

    /**
     * Unlike getSheetData, these error lookups do not treat digit-only names as indexes.
     */
    public List<ExcelRowBean> getErrorData(String sheetName) {
        if (errorDatas.size() == 0) {
            return new ArrayList<>();
        }
        for (ExcelSheetBean sheet : errorDatas) {
            if (sheet == null) {
                continue;
            }
            String sheetNameSrc = sheet.getSheetName();
            if (StringUtils.equals(sheetName, sheetNameSrc)) {
                return sheet.getRows();
            }
        }
        return new ArrayList<>();
    }

    public List<ExcelRowBean> getErrorData(int index) {
        if (errorDatas.size() == 0) {
            return new ArrayList<>();
        }
        for (ExcelSheetBean sheet : errorDatas) {
            if (sheet == null) {
                continue;
            }
            int sheetIndexSrc = sheet.getIndex();
            if (sheetIndexSrc == index) {
                return sheet.getRows();
            }
        }
        return new ArrayList<>();
    }

    public List<ExcelSheetBean> getNoerrDatas()
    {
        return noerrDatas;
    }

    public List<ExcelSheetBean> getErrorDatas()
    {
        return errorDatas;
    }

    public void setNoerrDatas(List<ExcelSheetBean> noerrDatas)
    {
        this.noerrDatas = noerrDatas;
    }

    public void setErrorDatas(List<ExcelSheetBean> errorDatas)
    {
        this.errorDatas = errorDatas;
    }
}
