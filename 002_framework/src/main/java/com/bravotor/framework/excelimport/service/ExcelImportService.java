package com.bravotor.framework.excelimport.service;

import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.ExcelDataBean;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.model.ColTemplate;
import com.bravotor.framework.excelimport.model.SheetTemplate;
import com.bravotor.framework.upload.common.UploadStatus;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * EXCEL导入服务功能接口。 excel读取涉及模板读取、数据加载、校验等功能。
 */
public interface ExcelImportService {

    /**
     * 获取当前用户对应的模板配置
     *
     * @return 模板路径
     */
    public abstract String getTempletePath();

    /**
     * 单元格输入内容校验
     *
     * @param request 请求信息
     * @param reponse 反馈
     * @param sheet   模板配置信息
     * @param col     单元格配置信息
     * @param list    整个sheet表所有已处理的数据信息（注意：list仅包括此函数前的部分）
     * @param rowBean 当前行信息对象(用于存储当前行内容信息)
     * @param value   当前需要校验的单元格信息
     * @param params  一些自定义的参数
     * @return 返回错误对象
     * @throws Throwable 各种异常
     */
    public abstract ErrorMsg doCellValidate(MultipartHttpServletRequest request, HttpServletResponse reponse, SheetTemplate sheet, ColTemplate col, ArrayList<ExcelRowBean> list, ExcelRowBean rowBean, String value, Map<String, String> params) throws Throwable;

    /**
     * 保存数据（已过时，请使用doSaveData()）
     *
     * @param request
     * @param reponse
     * @param file
     * @param excelData
     * @param templeteList
     * @param params
     * @param status
     * @throws Throwable 各种异常
     */
    @Deprecated
    public abstract void doSave(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file, ExcelDataBean excelData, ArrayList<SheetTemplate> templeteList, Map<String, String> params, UploadStatus status) throws Throwable;

    /**
     * 保存数据
     *
     * @param request
     * @param reponse
     * @param file
     * @param excelData
     * @param templeteList
     * @param params
     * @param status
     * @return Map map 用于返回的结果集。
     * @throws Throwable 各种异常
     */
    public abstract Map<String, Object> doSaveData(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file, ExcelDataBean excelData, ArrayList<SheetTemplate> templeteList, Map<String, String> params, UploadStatus status) throws Throwable;
}
