/*
 * Runs one Excel upload from start to finish. It resolves and reads the template, opens the
 * uploaded workbook, reads the rows into an ExcelDataBean and validates them. It then hands the
 * data to doSaveData even when some rows failed validation, where the deprecated
 * ExcelImportBaseService stops on errors. Progress goes into the optional UploadStatus at each
 * stage. The customerrorform parameter picks how errors are reported once saving is done. The
 * template path and the save step come through the interface methods getTempletePath and
 * doSaveData, and doSave is closed off.
 */
package com.bravotor.framework.excelimport.service.impl;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.PathUtil;
import com.bravotor.framework.excel.WorkbookUtils;
import com.bravotor.framework.excelimport.ExcelDataBean;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.ExcelSheetBean;
import com.bravotor.framework.excelimport.model.SheetTemplate;
import com.bravotor.framework.excelimport.service.ExcelImportService;
import com.bravotor.framework.upload.common.UploadStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * exceL导入服务实现，这里属于基类的实现，具体的用户实现需并需继承此类。</br>
 * 注意：该类与ExcelImportBaseService的区别是，ExcelImport2BaseService可返回错误信息到前台页面的错误列表，把它用于前台。
 */
public abstract class ExcelImport2BaseService extends ExcelImportTopBaseService implements ExcelImportService {

    /**
     * The order is fixed: template, workbook, read, validate, count error-free rows, save, then
     * build the error output, so doSaveData sees the data after validation has split it.
     */
    @Override
    public Map doExcute(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file, Map<String, String> params, UploadStatus status) throws Throwable {
        // Declared outside the try so the finally block can reach it whichever step fails.
        InputStream excelStream = null;
        // Status is optional, so the reset is skipped when it is null; a reused status object
        // starts again from zero steps and rate "0".
        if (status != null) {
            status.setStatus("S01");
            status.setCurrentStep(0L);
            status.setTotalStep(0L);
            status.setRate("0");
        }
        try {
            //取模板路径
            String templetePath = getTempletePath();
            // A blank path fails here, before PathUtil is called.
            if (StringUtils.isBlank(templetePath)) {
                throw new BusinessException("模板读取失败,请和管理员联系！\n模板文件:" + templetePath);
            }
            templetePath = PathUtil.getAbsolutePath(templetePath);
            // Later calls take an ArrayList, so a template list of another List type would fail
            // this cast with ClassCastException, which the catch below wraps.
            ArrayList<SheetTemplate> templeteList = (ArrayList) readTemplete(templetePath, params, status);
            if (templeteList == null) {
                throw new BusinessException("模板读取失败,请和管理员联系！\n模板文件:" + templetePath);
            }

            //打开excel文件
            excelStream = file.getInputStream();
            //根据模板要求读取excel文件，并加载excel文件
            String ext = FilenameUtils.getExtension(file.getOriginalFilename());

            // The format is chosen by extension alone, ignoring case: "a.XLSX" opens as xlsx,
            // while "a.xls" or a name without an extension does not.
            Workbook workbook = WorkbookUtils.openWorkbook(excelStream, "xlsx".equalsIgnoreCase(ext));

            if (workbook == null) {
                throw new BusinessException("EXCEL数据读取失败,可能EXCEL文件已损坏，请确认后再上传！");
            }
            ExcelDataBean excelData = readExcel(request, reponse, file, workbook, templeteList, params, status);
            if (excelData == null) {
                throw new BusinessException("EXCEL数据读取失败,可能EXCEL文件已损坏，请确认后再上传！");
            }

            int dataCount = excelData.getTotalRowCount();
            // With zero rows validation is skipped, and the empty data still goes on to the save
            // step.
            if (dataCount > 0) {
                //做校验
                this.validExcel(request, reponse, file, workbook, excelData, templeteList, params, status);
            }

            //统计无错误的行数
            int noerrCount = 0;
            // Counts rows over the error-free sheets, skipping null sheets and empty row lists;
            // sheets of 3 rows and 0 rows plus a null entry give 3.
            List<ExcelSheetBean> saveDatas = excelData.getNoerrDatas();
            if (saveDatas != null && saveDatas.size() > 0)
                for (ExcelSheetBean noerrSheetBean : saveDatas) {
                    if (noerrSheetBean == null) {
                        continue;
                    }
                    List<ExcelRowBean> rows = noerrSheetBean.getRows();
                    if (rows == null || rows.size() == 0) {
                        continue;
                    }
                    noerrCount += rows.size();
                }
            // The error-free count is passed for S03 here, not the total row count as in
            // ExcelImportBaseService.
            super.doSwithStatus(status, "S03", noerrCount);


            //执行保存数据过程
            Map<String, Object> outputData = doSaveData(request, reponse, file, excelData, templeteList, params, status);

            // A null result is replaced so the error branch below always has a map to write into
            // and the caller never gets null.
            if (outputData == null) {
                outputData = new HashMap<String, Object>();
            }
            //组装返回错误消息
            String customerrorform = MapUtils.getString(params, "customerrorform", "1");
            // When the parameter is missing the default "1" applies: only createErrMessage runs on
            // excelData, and this branch adds nothing to outputData; any other value puts the
            // errors into the returned map.
            if (StringUtils.equals(customerrorform, "1")) {
                this.createErrMessage(excelData);
            } else {
                this.addReturnErrorMessage(outputData, excelData);
            }
            return outputData;

        } catch (Throwable e) {
            // Every failure, including BusinessException, reaches the caller as a RuntimeException
            // with the original as its cause.
            throw new RuntimeException(e);
        } finally {
            try {
                // Any exception from closing is swallowed, including the one raised when a failure
                // came before the stream was opened and it is still null.
                excelStream.close();
            } catch (Exception e) {
            }
            excelStream = null;
        }
    }

    /**
     * 已过时，调用即抛出异常，请使用doSaveData()
     */
    @Override
    public void doSave(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file, ExcelDataBean excelData, ArrayList<SheetTemplate> templeteList, Map<String, String> params, UploadStatus status) throws Throwable {
        // Throws at once, so subclasses must put their saving in doSaveData.
        ExceptionUtils.throwAcwsException("doSave()已过时，请使用doSaveData()函数!");
    }
}
