/*
 * Serves the UEditor editor on one endpoint, choosing what to do from the action parameter.
 * "config" returns the image-upload settings the editor needs. "uploadimage" passes the posted
 * image to the inherited generic upload with a generated ID and a fixed handler, then adds the
 * fields the editor reads from the reply. Any other action gets an empty map. The other three
 * handlers override the base ones and only return an empty map or do nothing, so cancel and status
 * queries are not served through them.
 */
package com.bravotor.framework.upload.controller;

import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * UEDittor的上传控件
 */

@Controller
@RequestMapping("/framework")
public class UeditorUploadController extends UploadController{
	
	 public static Log log= LogFactory.getLog(UeditorUploadController.class);
	 
	 @RequestMapping(value = "/ueditorUpload.ajax")
	 @ResponseBody
	 public Map<String, Object> doUploadFile(HttpServletRequest request, HttpServletResponse response,@AjaxParam AjaxParams inputData) throws Throwable {

		 	//判断是否初始化控件
		 	String action =request.getParameter("action");
		 	
		 	//返回的Map数据，无论做什么，最好返回一个Map，但该Map是不能为Null的
		 	Map<String, Object> retMap=new HashMap<String, Object>();

		 	
		 	//返回Ueditor的初始化配置
 			if("config".equals(action)){
 				//===============(1) 设置Ueditor的初始化参数================================
 				MapUtils.safeAddToMap(retMap ,"imageUrlPrefix",""); //图片上传保存的地址前缀                                           
 				// The editor posts images back with this value as action, which is what the
 				// uploadimage branch below matches.
 				MapUtils.safeAddToMap(retMap ,"imageActionName","uploadimage");								    //上传请求路径
 				// Must match the multipart part name "file" that the upload branch reads.
 				MapUtils.safeAddToMap(retMap ,"imageFieldName","file");								    //上传的图片属性对应的名称
 				MapUtils.safeAddToMap(retMap ,"imageAllowFiles",new String[]{".png", ".jpg", ".jpeg", ".gif", ".bmp"});  //允许上传的图片后缀名
 				return retMap;
 			}
 			
	     	 //===============(2) 上传文件================================
	     	 //通过Spring自带的获取流文件内容
         	if("uploadimage".equals(action)){
         		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest)request;
         		CommonsMultipartFile pFile= (CommonsMultipartFile)multipartRequest.getFile("file");

         		 
         	 	//取得准备工作=====================================================
         	 	request.setAttribute("name",UUID.randomUUID().toString());	
         		
        	 	// The leading $ makes the base class look up the Spring bean named
        	 	// uploadOperationImgFileService.
        	 	request.setAttribute("clazz","$uploadOperationImgFile");	
         	 	
         		 // super is required here: this class overrides doUpload with a stub that returns
         		 // an empty map, so an unqualified call would skip the real upload.
         		 retMap= super.doUpload(pFile,request,response); 
          	 	
        	 	//增加Ueditor需要的参数=====================================================
         	 	MapUtils.safeAddToMap(retMap ,"url",retMap.get("fullPath"));
         	 	MapUtils.safeAddToMap(retMap ,"original",pFile.getOriginalFilename());
         	 	MapUtils.safeAddToMap(retMap ,"title",pFile.getOriginalFilename());
         	 	// For example, IS_SUCCESS "1" gives state "SUCCESS", while "2" or a missing value
         	 	// gives bizMsg, or "上传失败" when bizMsg is absent.
         	 	MapUtils.safeAddToMap(retMap ,"state","1".equals(retMap.get("IS_SUCCESS"))?"SUCCESS":MapUtils.getString(retMap,"bizMsg","上传失败"));
         		return retMap;
         	}
         	
         	return retMap;
	 }
	 
  
	 //不支持
	 @RequestMapping(value = "/ueditorUploadEx.ajax")
	 @ResponseBody
	 public Map<String, Object> doUpload(@RequestParam("file") MultipartFile pfile,HttpServletRequest request, HttpServletResponse response) throws Throwable {
		 return new HashMap();
	 }
	 
	//不支持
	 @RequestMapping("ueditorCancelUpload.ajax")
	 protected void doCancelUpload(HttpServletRequest request, HttpServletResponse response){
	 }
	 
	 //不支持
	 @RequestMapping("ueditorQueryUploadStatus.ajax")
	 @ResponseBody
	 protected Map<String, Object> doQueryUploadStatus(HttpServletRequest request, HttpServletResponse response){
		 return new HashMap();
	 }
}
