/*
 * Older Excel import flow that saves only when every row passes validation. After reading and
 * validating, any error sheet sets status E01 and returns an error map without saving. Otherwise
 * it reports S03 with the total row count, calls doSave and returns an info message. doSaveData is
 * closed off here, so saving must come through doSave. The returned error map is shaped for a
 * front-end grid: one entry per sheet with errors, holding the sheet name, a fixed three-column
 * layout and one row per ErrorMsg, with the column KEYs matching the keys of each error row.
 */
package com.bravotor.framework.excelimport.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.PathUtil;
import com.bravotor.framework.excel.WorkbookUtils;
import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.ExcelDataBean;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.ExcelSheetBean;
import com.bravotor.framework.excelimport.model.ColTemplate;
import com.bravotor.framework.excelimport.model.SheetTemplate;
import com.bravotor.framework.excelimport.service.ExcelImportService;
import com.bravotor.framework.upload.common.UploadStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * exceL导入服务实现，这里属于基类的实现，具体的用户实现需并需继承此类。</br>
 * 注意：该类已过时，请改用ExcelImport2BaseService。
 */
@Deprecated
public abstract class ExcelImportBaseService extends ExcelImportTopBaseService implements ExcelImportService {


    /**
     * 本类不支持该方法，调用即抛出异常
     */
    @Override
    public Map<String, Object> doSaveData(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file, ExcelDataBean excelData, ArrayList<SheetTemplate> templeteList, Map<String, String> params, UploadStatus status) throws Throwable {
        // Throws straight away, so the return below is only there to satisfy the compiler.
        ExceptionUtils.throwAcwsException("请把基类改成ExcelImport2BaseService才支持doSaveData()，ExcelImportBaseService已过时！");
        return null;
    }

    /**
     * Unlike the newer flow, saving is all or nothing: one invalid cell anywhere keeps every row
     * from being saved.
     */
    @Override
    public Map doExcute(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file, Map<String, String> params, UploadStatus status) throws Throwable {
        // Kept outside the try so the finally block can close it after any failure.
        InputStream excelStream = null;
        // Skipped when no status object is given; otherwise progress restarts at S01 with zero
        // steps.
        if (status != null) {
            status.setStatus("S01");
            status.setCurrentStep(0L);
            status.setTotalStep(0L);
            status.setRate("0");
        }
        try {
            //取模板路径
            String templetePath = getTempletePath();
            // A blank template path is rejected before PathUtil is called.
            if (StringUtils.isBlank(templetePath)) {
                throw new BusinessException("模板读取失败,请和管理员联系！\n模板文件:" + templetePath);
            }
            templetePath = PathUtil.getAbsolutePath(templetePath);
            // The cast needs an ArrayList; any other List type fails here and is wrapped by the
            // catch below.
            ArrayList<SheetTemplate> templeteList = (ArrayList) readTemplete(templetePath, params, status);
            if (templeteList == null) {
                throw new BusinessException("模板读取失败,请和管理员联系！\n模板文件:" + templetePath);
            }

            //打开excel文件
            excelStream = file.getInputStream();
            //根据模板要求读取excel文件，并加载excel文件
            String ext = FilenameUtils.getExtension(file.getOriginalFilename());

            // Only the extension decides the format: "x.XLSX" is read as xlsx, while "x.xls" or a
            // name with no extension is not.
            Workbook workbook = WorkbookUtils.openWorkbook(excelStream, "xlsx".equalsIgnoreCase(ext));

            if (workbook == null) {
                throw new BusinessException("EXCEL数据读取失败,可能EXCEL文件已损坏，请确认后再上传！");
            }
            ExcelDataBean excelData = readExcel(request, reponse, file, workbook, templeteList, params, status);
            if (excelData == null) {
                throw new BusinessException("EXCEL数据读取失败,可能EXCEL文件已损坏，请确认后再上传！");
            }

            //有错误则返回至前台批注错误，否则全部保存
            int dataCount = excelData.getTotalRowCount();
            // With zero rows the error check is skipped, so an empty workbook goes straight to
            // doSave.
            if (dataCount > 0) {
                //做校验
                this.validExcel(request, reponse, file, workbook, excelData, templeteList, params, status);
                // Error messages are built before the check below, so they exist whether or not
                // the import stops here.
                this.createErrMessage(excelData);
                // One error sheet is enough to stop, and doSave is never reached on this path.
                if (excelData.getErrorDatas().size() > 0) {
                    Map<String, Object> outputData = new HashMap<String, Object>();
                    if (status != null) {
                        status.setStatus("E01");
                    }
                    // The returned map carries ERROR_MAP and, unless INFO_MSG is already set, an
                    // info message.
                    this.addReturnErrorMessage(outputData, excelData);
                    return outputData;
                }
            }
            // Only reached when there were no errors, so the total row count equals the number of
            // rows saved.
            super.doSwithStatus(status, "S03", excelData.getTotalRowCount());
            //执行保存数据过程
            this.doSave(request, reponse, file, excelData, templeteList, params, status);

            Map<String, Object> outputData = new HashMap<String, Object>();
            // A successful import returns only the info message, with no ERROR_MAP key.
            this.addReturnInfoMessage(outputData, excelData);
            return outputData;

        } catch (Throwable e) {
            // Callers see every failure, including BusinessException, as a RuntimeException that
            // wraps the original.
            throw new RuntimeException(e);
        } finally {
            try {
                // Close errors are ignored, including the one raised when the failure came before
                // the stream was opened.
                excelStream.close();
            } catch (Exception e) {
            }
            excelStream = null;
        }
    }

    /**
     * Overrides the inherited version so errors come back as grid data in outputData.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void addReturnErrorMessage(Map<String, Object> outputData, ExcelDataBean excelData) {
        //加入动态表对象
        //获取错误
        List<ExcelSheetBean> errList = excelData.getErrorDatas();
        // Sheets that are null, have no template or have no column templates are left out; the
        // sheet's columns are only checked for being present and are not used in the output.
        List<Map<String, Object>> sheetErrList = new ArrayList<Map<String, Object>>();
        for (ExcelSheetBean sheetBean : errList) {
            if (sheetBean == null) {
                continue;
            }
            Map<String, Object> errItemMap = new HashMap<String, Object>();
            SheetTemplate sheetTemplate = sheetBean.getSheetTemplate();
            if (sheetTemplate == null) {
                continue;
            }
            List<ColTemplate> cols = sheetTemplate.getColTemplates();
            if (cols == null || cols.size() == 0) {
                continue;
            }

            // Each entry pairs the sheet name with the fixed grid layout and that sheet's error
            // rows.
            String sheetName = sheetTemplate.getSheetName();
            errItemMap.put("SHEET_NAME", sheetName);
            errItemMap.put("COLS", getColSetting());
            // DATAS can be null when the sheet has no rows, or an empty list when its rows hold no
            // errors.
            errItemMap.put("DATAS", getSheetErrorList(sheetBean));
            sheetErrList.add(errItemMap);
        }
        //错误结果是必须有的
        outputData.put("ERROR_MAP", sheetErrList);

        //提示语
        String infoMsg = MapUtils.getString(outputData, "INFO_MSG");
        // An existing INFO_MSG is kept. The commons-collections getString returns null for a
        // missing key, which counts as blank, so an info message is added.
        if (StringUtils.isBlank(infoMsg)) {
            this.addReturnInfoMessage(outputData, excelData);
        }
    }

    /**
     * Builds a new list on each call, so callers can change it freely. The three KEYs, cell,
     * chineseName and context, match the keys written by getSheetErrorList, which is how each
     * error value lands in its column.
     */
    private List<Map<String, Object>> getColSetting() {
        List<Map<String, Object>> sheetColList = new ArrayList<Map<String, Object>>();
        Map<String, Object> colInfo = new HashMap<String, Object>();
        colInfo.put("KEY", "cell");
        colInfo.put("NAME", "单元格");
        colInfo.put("WIDTH", "50");
        colInfo.put("TYPE", "ro");
        colInfo.put("ALIGN", "left");
        colInfo.put("SORT", "str");
        sheetColList.add(colInfo);
        // Each column needs its own map, because reusing the previous one would overwrite its
        // settings.
        colInfo = new HashMap<String, Object>();
        colInfo.put("KEY", "chineseName");
        colInfo.put("NAME", "列名");
        colInfo.put("WIDTH", "110");
        colInfo.put("TYPE", "ro");
        colInfo.put("ALIGN", "left");
        colInfo.put("SORT", "str");
        sheetColList.add(colInfo);
        colInfo = new HashMap<String, Object>();
        colInfo.put("KEY", "context");
        colInfo.put("NAME", "内容");
        colInfo.put("WIDTH", "179");
        colInfo.put("TYPE", "ro");
        colInfo.put("ALIGN", "left");
        colInfo.put("SORT", "str");
        sheetColList.add(colInfo);
        return sheetColList;
    }

    /**
     * Flattens a sheet's errors row by row: a row with two ErrorMsg entries gives two grid rows,
     * and the source row appears only through the cell value.
     */
    private List<Map<String, Object>> getSheetErrorList(ExcelSheetBean sheetBean) {
        if (sheetBean == null) {
            return null;
        }
        List<Map<String, Object>> errList = new ArrayList<Map<String, Object>>();
        List<ExcelRowBean> rowList = sheetBean.getRows();
        // A sheet with no rows gives null rather than an empty list.
        if (rowList == null || rowList.size() == 0) {
            return null;
        }
        for (ExcelRowBean row : rowList) {
            if (row == null) {
                continue;
            }
            // Rows without an error list add nothing.
            List<ErrorMsg> rowErrs = row.getErrList();
            if (rowErrs == null) {
                continue;
            }
            for (ErrorMsg err : rowErrs) {
                if (err == null) {
                    continue;
                }
                Map<String, Object> errInfo = new HashMap<String, Object>();
                errInfo.put("cell", err.getCell());
                errInfo.put("chineseName", err.getChineseName());
                errInfo.put("context", err.getContext());
                // The message goes under _ERRMSG_, which is not one of the three column KEYs, so
                // it travels with the row without having its own column.
                errInfo.put("_ERRMSG_", err.getMsg());
                errList.add(errInfo);
            }
        }
        return errList;
    }
}
