package com.bravotor.example.files;

import com.bravotor.framework.upload.common.UploadStatus;
import com.bravotor.framework.upload.service.impl.UploadBaseService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * UEditor's image upload (/framework/ueditorUpload.ajax?action=uploadimage): keeps the image under
 * upload/ueditor/ of the web root and answers fullPath, the URL the editor shows it from.
 */
@Service("uploadOperationImgFileService")
public class UploadOperationImgFileService extends UploadBaseService {

	@Override
	public Map doExcute(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file,
			Map<String, String> params, UploadStatus status) throws Throwable {
		Map<String, Object> outputData = new HashMap<String, Object>();
		outputData.put("fullPath", request.getContextPath() + "/" + ExampleFileService.store(request, file, "upload/ueditor"));
		return outputData;
	}
}
