/*
 * Declares the upload contract: doUpload handles the received file, doExcute runs the operation
 * and returns a result map, and doCancel aborts it. Each method receives the request, the
 * response, the uploaded file, string parameters and a shared UploadStatus for progress.
 */
package com.bravotor.framework.upload.service;

import com.bravotor.framework.upload.common.UploadStatus;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public interface UploadService {
    public void doUpload(MultipartHttpServletRequest request, HttpServletResponse reponse,
            CommonsMultipartFile file, Map<String, String> params, UploadStatus status) throws Throwable ;
    public Map doExcute(MultipartHttpServletRequest request, HttpServletResponse reponse,
            CommonsMultipartFile file, Map<String, String> params, UploadStatus status) throws Throwable;
    /**
     * Unlike the other two methods, cancelling declares no checked exceptions.
     */
    public void doCancel(MultipartHttpServletRequest request, HttpServletResponse reponse,
            CommonsMultipartFile file, Map<String, String> params, UploadStatus status);
}
