/*
 * Imports a staff workbook: each STAFF_CODE cell is looked up in EXAMPLE_STAFF through
 * ExampleStaffMysqlDaoImpl on top of the template's own checks, and the error-free rows are then
 * batch-inserted sheet by sheet while progress goes to the upload status.
 */
package com.bravotor.example.files;

import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.ExcelDataBean;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.ExcelSheetBean;
import com.bravotor.framework.excelimport.model.ColTemplate;
import com.bravotor.framework.excelimport.model.SheetTemplate;
import com.bravotor.framework.excelimport.service.impl.ExcelImport2BaseService;
import com.bravotor.framework.upload.common.UploadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Excel import of the staff list against the V2.0 template excel/staff-import-v2.xlsx
 * (clazz=$exampleStaffImport): the rows that pass the template's checks and the code check
 * below are saved into EXAMPLE_STAFF, the others are answered in ERROR_MAP.
 */
@Service("exampleStaffImportService")
public class ExampleStaffImportService extends ExcelImport2BaseService {

	@Resource(name = "exampleStaffDao")
	private ExampleStaffMysqlDaoImpl staffDao;

	@Override
	public String getTempletePath() {
		return ExampleFileService.classpathFile("excel/staff-import-v2.xlsx");
	}

	/** a staff code already in the table is refused */
	@Override
	public ErrorMsg doCellValidate(MultipartHttpServletRequest request, HttpServletResponse reponse, SheetTemplate sheet,
			ColTemplate col, ArrayList<ExcelRowBean> list, ExcelRowBean rowBean, String value, Map<String, String> params)
			throws Throwable {
		// Only the STAFF_CODE column is checked, and a code counts as used when countByCode gives
		// more than zero. A code repeated within one upload but not yet in the table therefore
		// passes this check on every row.
		if ("STAFF_CODE".equals(col.getName()) && staffDao.isCodeUsed(value)) {
			return new ErrorMsg(col, rowBean, "工号已存在!");
		}
		return null;
	}

	@Override
	public Map<String, Object> doSaveData(MultipartHttpServletRequest request, HttpServletResponse reponse,
			CommonsMultipartFile file, ExcelDataBean excelData, ArrayList<SheetTemplate> templeteList,
			Map<String, String> params, UploadStatus status) throws Throwable {
		int saved = 0;
		// SAVED_COUNT is the sum of what saveStaffs returns for each sheet. For example,
		// error-free sheets of 30 and 12 rows give 42 if each call returns its row count.
		// getProcessbarRefreshCallback(status) is fetched once per sheet, so every sheet's batches
		// report to the same status.
		for (ExcelSheetBean sheet : excelData.getNoerrDatas()) {
			saved += staffDao.saveStaffs(sheet.getRows(), getProcessbarRefreshCallback(status));
		}
		Map<String, Object> outputData = new HashMap<String, Object>();
		outputData.put("SAVED_COUNT", saved);
		return outputData;
	}
}
