/*
 * Validates and saves an uploaded staff workbook against the .xls V1 template, using the same
 * STAFF_CODE lookup and the same batch insert of ExampleStaffMysqlDaoImpl as the V2 import
 * handler.
 */
package com.bravotor.example.files;

import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.ExcelDataBean;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.ExcelSheetBean;
import com.bravotor.framework.excelimport.model.ColTemplate;
import com.bravotor.framework.excelimport.model.SheetTemplate;
import com.bravotor.framework.excelimport.service.impl.ExcelImportBaseService;
import com.bravotor.framework.upload.common.UploadStatus;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Excel import of the staff list with the older base class and the V1 template
 * excel/staff-import-v1.xls (clazz=$exampleStaffImportV1): all rows are saved, or none when one fails.
 */
@SuppressWarnings("deprecation")
@Service("exampleStaffImportV1Service")
public class ExampleStaffImportV1Service extends ExcelImportBaseService {

	@Resource(name = "exampleStaffDao")
	private ExampleStaffMysqlDaoImpl staffDao;

	@Override
	public String getTempletePath() {
		return ExampleFileService.classpathFile("excel/staff-import-v1.xls");
	}

	/** a staff code already in the table is refused */
	@Override
	public ErrorMsg doCellValidate(MultipartHttpServletRequest request, HttpServletResponse reponse, SheetTemplate sheet,
			ColTemplate col, ArrayList<ExcelRowBean> list, ExcelRowBean rowBean, String value, Map<String, String> params)
			throws Throwable {
		// Returning an ErrorMsg marks this cell of the row with the message, and null accepts it.
		// Each call for a STAFF_CODE cell costs one countByCode query.
		if ("STAFF_CODE".equals(col.getName()) && staffDao.isCodeUsed(value)) {
			return new ErrorMsg(col, rowBean, "工号已存在!");
		}
		return null;
	}

	@Override
	public void doSave(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file,
			ExcelDataBean excelData, ArrayList<SheetTemplate> templeteList, Map<String, String> params,
			UploadStatus status) throws Throwable {
		// Unlike doSaveData of the V2 handler, nothing is returned, so the counts from saveStaffs
		// are dropped. The sheets are written in the order getNoerrDatas gives them.
		for (ExcelSheetBean sheet : excelData.getNoerrDatas()) {
			staffDao.saveStaffs(sheet.getRows(), getProcessbarRefreshCallback(status));
		}
	}
}
