/*
 * Handles generic multipart uploads. It validates the file and form fields, delegates to an
 * UploadService chosen by the clazz field, and turns the result into a reply map with IS_SUCCESS,
 * FILE_ID, STATUS, RATE, CURRENT and TOTAL. An UploadStatus is registered in the session under the
 * name field before the service runs and is removed in a finally block afterwards.
 * doQueryUploadStatus can therefore report progress only while an upload is in flight in the same
 * session. Form fields come from request parameters merged with string request attributes, which
 * lets a subclass preset name and clazz as attributes before calling doUpload.
 */
package com.bravotor.framework.upload.controller;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.upload.common.UploadStatus;
import com.bravotor.framework.upload.common.UploadStatusFactory;
import com.bravotor.framework.upload.service.UploadService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 上传控件 
 */

@Controller
@RequestMapping("/framework")
public class UploadController{
	
	 public static Log log= LogFactory.getLog(UploadController.class);
	 
	 @RequestMapping(value = "/upload.ajax")
	 @ResponseBody
	 public Map<String, Object> doUpload(@RequestParam("file") MultipartFile pfile,HttpServletRequest request, HttpServletResponse response) throws Throwable {
	        //返回结果
		 	Map<String, Object> outputData=new HashMap<String, Object>();
		 
		 	//取得准备工作=====================================================
	        //文件为空 
	        if(pfile==null){
	        	WebUtil.throwError(outputData,"E00003","文件内容为空！");
	        	return outputData;
	        }
		 	
			//是JSP文件吗? 
			CommonsMultipartFile file=(CommonsMultipartFile)pfile;
			String fn=file.getOriginalFilename();
			// The extension is upper-cased and compared by prefix, so "a.jsp", "a.JSP" and
			// "a.jspx" are all refused, while a name without an extension yields "" and passes.
			if(StringUtils.upperCase(FilenameUtils.getExtension(fn)).startsWith("JSP")){
				WebUtil.throwError(outputData,"E00005","处于安全性考虑、禁止上传以jsp开头的扩展名文件!");
				return outputData;
			}
		
			//取得页面请求参数=====================================================
			Map<String,String> params = parseFormField(request);
		 
			//前台没有进行名称字段赋值
			String fileId = params.get("name");
			// This check and the later failures set IS_SUCCESS "2"; the earlier null-file and
			// extension checks leave it unset.
			if(StringUtils.isBlank(fileId)){
				WebUtil.throwError(outputData,"E00001","文件没有指定！");
				MapUtils.safeAddToMap(outputData,"IS_SUCCESS","2");
				return outputData;
			}
		
			// Renames the part's field to the upload ID before the service sees the file.
			file.getFileItem().setFieldName(fileId);
			
			//文件名为占位名时，说明没有实际的文件上传
			String baseName = FilenameUtils.getBaseName(fn); 
			// For example, a posted "_acws_none_file_.txt" makes the service receive a null file,
			// even though the field was already renamed.
			if (StringUtils.equals(baseName, "_acws_none_file_")) {
				file = null;
			}
	
			//<=>下面的代码，主要是为了获取业务的处理类
			String clazz = params.get("clazz");
			if(StringUtils.isBlank(clazz)){
				WebUtil.throwError(outputData,"E00002","文件上传处理类没有指定！");
				MapUtils.safeAddToMap(outputData,"IS_SUCCESS","2");
				return outputData;
			}
	
			//一切准备就绪
			UploadStatus status = UploadStatusFactory.newInstance(fileId);
			if(status == null){
				WebUtil.throwError(outputData,"E00004","上传初始化失败！肯是因为超时!");
				MapUtils.safeAddToMap(outputData,"IS_SUCCESS","2");
				return outputData;
			}
	
			try {
				
				UploadService uploadService=null;
				//使用Spring中已有的Service
				if(StringUtils.startsWith(clazz,"$")){
					// For example, clazz "$uploadOperationImgFile" looks up the bean named
					// "uploadOperationImgFileService".
					String serviceBean=StringUtils.removeStart(clazz,"$")+"Service";
					uploadService = (UploadService) ApplicationContextHelper.getBean(serviceBean);
					
				}else{
					//使用特定的Class
					String serviceClass="com.bravotor."+clazz+"Service";
					Class cl = Class.forName(serviceClass);
					uploadService = (UploadService) ApplicationContextHelper.getBean(cl);
				}
				
				//获取多文件
				MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest)request;
				
				//调用业务处理==================================
				outputData=uploadService.doExcute(multiRequest , response, file, params, status);
				// A null result is treated as an empty reply, which the check below counts as a
				// success.
				if(outputData==null){
					outputData=new HashMap<String, Object>();
				}
				
				//上传成功、失败的判定只取决与ERROR_MAP，如果ERROR_MAP存在，则认为上传整体失败
				Object errorMap = outputData.get("ERROR_MAP");
				boolean hasError=false;
				// Only a non-empty Map or List under ERROR_MAP counts as a failure; an absent key
				// or any other type counts as a success.
				if(errorMap ==null){
					hasError=false;
				}else if (errorMap instanceof Map){
					hasError=((Map)errorMap).size()>0; 
				}else if (errorMap instanceof List){
					hasError=((List)errorMap).size()>0; 
				}else{
					hasError=false;
				}
				
		
				//处理后的状态，系统上传统一处理==============================
				if(hasError){
					status.setStatus("E01");
					MapUtils.safeAddToMap(outputData,"IS_SUCCESS","2");  //错误
					MapUtils.safeAddToMap(outputData , "FILE_ID" , status.getFileId());
					MapUtils.safeAddToMap(outputData , "STATUS" , status.getStatus());
					MapUtils.safeAddToMap(outputData , "RATE" , status.getRate());
					MapUtils.safeAddToMap(outputData , "CURRENT" , status.getCurrentStep());
					MapUtils.safeAddToMap(outputData , "TOTAL" , status.getTotalStep());
				}else{
					status.setStatus("S99");
					MapUtils.safeAddToMap(outputData,"IS_SUCCESS","1"); //成功
					MapUtils.safeAddToMap(outputData , "FILE_ID" , status.getFileId());
					MapUtils.safeAddToMap(outputData , "STATUS" , status.getStatus());
					// On success RATE is forced to "100" and CURRENT to the total, whatever
					// progress the service recorded.
					MapUtils.safeAddToMap(outputData , "RATE" , "100");
					MapUtils.safeAddToMap(outputData , "CURRENT" , status.getTotalStep());
					MapUtils.safeAddToMap(outputData , "TOTAL" , status.getTotalStep());
				}
				
			}catch(NoSuchBeanDefinitionException e1){
				//1、Service没有定义
				//2、Bean没有定义
				throw new BusinessException("上传失败：业务处理类不存在!");
			}catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// Runs on success and on failure, so a query for a finished upload no longer finds
				// its status and answers NO_FILE.
				UploadStatusFactory.remove(fileId);
			}
			return outputData;
	 }
	 
	 @RequestMapping("cancelUpload.ajax")
	 protected void doCancelUpload(HttpServletRequest request, HttpServletResponse response){
	 }
	 
	 @RequestMapping("queryUploadStatus.ajax")
	 @ResponseBody
	 protected Map<String, Object> doQueryUploadStatus(HttpServletRequest request, HttpServletResponse response){
		 Map inputData = WebUtil.getRequestParameters(request);
	     Map<String, Object> jv = new HashMap<String, Object>();
	     
	     String fileId = (String) inputData.get("name");
	     // A blank name parameter makes getInstance throw rather than answer NO_FILE.
	     UploadStatus uploadStatus = UploadStatusFactory.getInstance(fileId);
	   
		 if (null == uploadStatus) {
			 MapUtils.safeAddToMap(jv , "NO_FILE" ,"1");
		     return jv;
		 }
		  
	     // A registered status whose status string is still blank reports NOT_START instead of
	     // progress figures.
	     if (StringUtils.isBlank(uploadStatus.getStatus())) {
	    	 MapUtils.safeAddToMap(jv , "NOT_START" ,"1");
	    	 return jv;
	     }
	          
	     MapUtils.safeAddToMap(jv , "FILE_ID" , uploadStatus.getFileId());
	     MapUtils.safeAddToMap(jv , "STATUS" , uploadStatus.getStatus());
	     MapUtils.safeAddToMap(jv , "RATE" , uploadStatus.getRate());
	     MapUtils.safeAddToMap(jv , "CURRENT" ,uploadStatus.getCurrentStep());
	     MapUtils.safeAddToMap(jv , "TOTAL" , uploadStatus.getTotalStep());
	    
	     return jv;
	 }
	 
	    /**
	     * 合并请求参数和请求属性中的表单字段
	     */
	    private HashMap<String, String> parseFormField(HttpServletRequest request) throws Throwable {

	        // Each parameter contributes only its first value; blank names and parameters without
	        // values are skipped.
	        HashMap<String, String> result = new HashMap();
	        
	        Enumeration names = request.getParameterNames();
	        while (names.hasMoreElements()) {
	            String name = (String) names.nextElement();
	            if (StringUtils.isBlank(name)) {
	                continue;
	            }
	            String[] vals = request.getParameterValues(name);
	            if(vals==null||vals.length==0){
	            	continue;
	            }
	            result.put(name, vals[0]);
	        }
	        
	        /*
	         *【注意】
	         * Attribute中可能出现与Parameter相同的变量名字。
	         * 对于name,clazz，如果Parameters中有值，则优先使用Parameters中的参数。
	         */
	        String pname=result.get("name"); 
	        // These two are saved before attributes are merged, so that non-blank parameter values
	        // for these keys can be put back afterwards.
	        String pclazz=result.get("clazz"); 
	        
	        //加入Attributes中的字符串变量
	        names = request.getAttributeNames();
	        while (names.hasMoreElements()) {
	            String name = (String) names.nextElement();
	            if (StringUtils.isBlank(name)) {
	                continue;
	            }
	            Object val = request.getAttribute(name);
	            // Non-string attributes are skipped, while string attributes overwrite same-named
	            // parameters, except name and clazz, which are restored below.
	            if(val instanceof String){
	            	result.put(name,(String)val);
	            }
	        }	
	        
	        // For example, parameter name "p1" and attribute name "u1" give "p1", while a blank
	        // parameter leaves the attribute's value in place.
	        if(StringUtils.isNotBlank(pname)){
	            result.put("name",pname);
	        }
	        
	        if(StringUtils.isNotBlank(pclazz)){
	            result.put("clazz",pclazz);
	        }
	        
	        return result;
	    }
}
