/*
 * Gives upload services a base whose doExcute delegates to doUpload, with empty doUpload and
 * doCancel that subclasses override as needed. It also tracks progress on an UploadStatus.
 * doSwithStatus starts a phase by setting the status code, zeroing the rate and current step, and
 * setting the total. doProcessing then advances the step, caps it at the total, and recomputes the
 * percentage rate as a string.
 */
package com.bravotor.framework.upload.service.impl;

import com.bravotor.framework.upload.common.UploadStatus;
import com.bravotor.framework.upload.service.UploadService;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public abstract class UploadBaseService implements UploadService {
    @Override
    public Map doExcute(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file,
            Map<String, String> params, UploadStatus status)
            throws Throwable {
        this.doUpload(request, reponse, file, params, status);
        // Callers get a null map unless a subclass overrides doExcute.
        return null;
    }
    public void doUpload(MultipartHttpServletRequest request, HttpServletResponse reponse,
            CommonsMultipartFile file, Map<String, String> params, UploadStatus status) throws Throwable{}
    public void doCancel(MultipartHttpServletRequest request, HttpServletResponse reponse,
            CommonsMultipartFile file, Map<String, String> params, UploadStatus status){}

    /**
     * 切换状态， 同时初始化相关的值
     *     1. rate
     *     2. currentStep
     *     3. totalStep
     * @param status
     * @param statusCd
     * @param totalStep
     */
    protected void doSwithStatus(UploadStatus status, String statusCd, int totalStep){
        // Null, empty and whitespace-only codes are all rejected.
        if (StringUtils.isBlank(statusCd)) {
            throw new IllegalArgumentException("创建状态时没有指定状态！实际值：statusCd=" + statusCd);
        }

        status.setStatus(statusCd);

        // Each new phase restarts from 0 percent and step 0.
        status.setRate("0");
        status.setCurrentStep(0);
        status.setTotalStep(totalStep);
    }

    /**
     * 将当前步骤加1
     * 同时在currerntStep大于 totalStep时将currentStep设置为 totalStep的值  即：将所有步骤设置为处理完成
     * @param status
     */
    public void doProcessing(UploadStatus status){
        doProcessing(status, 1);
    }

    /**
     * 将当前步骤加addStep
     * 同时在currerntStep大于 totalStep时将currentStep设置为 totalStep的值  即：将所有步骤设置为处理完成
     * @param status
     * @param addStep
     */
    public void doProcessing(UploadStatus status, int addStep){
        // A null status is ignored without error.
        if (status == null) return ;

        long currentStep = status.getCurrentStep() + addStep;
        long totalStep = status.getTotalStep();
        // Caps the step at the total; for example, current 4 plus 3 with total 5 gives 5.
        if (currentStep > totalStep) currentStep = totalStep;
        status.setCurrentStep(currentStep);
        // Avoids dividing by a zero total.
        if (totalStep == 0) {
            status.setRate("0");
        } else {
            // Truncates instead of rounding; for example, 2 of 3 steps gives 66.66, stored as
            // "66".
            status.setRate(String.valueOf((int)((float)currentStep / (float) totalStep * 100 )));
        }
        status.setTotalStep(totalStep);
    }
}
