/*
 * Serves file downloads by reading a service name from the request, resolving it to a Spring bean,
 * and handing the response to one of three paths: a plain file copy, a service that writes its own
 * body, or an Excel export with progress tracking. A name starting with "$" is looked up as a bean
 * name; any other name is turned into a class under a fixed package and looked up by type.
 * Failures become a small HTML page unless bytes were already sent. Excel exports keep a
 * DownloadStatus in the HTTP session, which the two AJAX endpoints read to report progress or to
 * interrupt the exporting thread.
 */
package com.bravotor.framework.download.controller;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.JsonUtil;
import com.bravotor.framework.core.util.MapUtils;
import com.bravotor.framework.core.util.PathUtil;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.core.util.ThreadUtils;
import com.bravotor.framework.core.util.WebUtil;
import com.bravotor.framework.download.DownloadOutputStream;
import com.bravotor.framework.download.DownloadResponse;
import com.bravotor.framework.download.DownloadStatus;
import com.bravotor.framework.download.service.DownloadCustomService;
import com.bravotor.framework.download.service.DownloadService;
import com.bravotor.framework.download.service.DownloadSimpleService;
import com.bravotor.framework.excel.DownloadExcelService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 文件下载 
 */
@Controller
@RequestMapping("/framework")
public class DownloadController {

	/**
	 * Shared logger; the finally blocks of both entry points write timing and error lines to it.
	 */
	public static Log log = LogFactory
			.getLog(DownloadController.class);
	
	/**
	 * Prefixes for the target string in the log line: URL: holds a simple service's file URI,
	 * CLASS: holds the requested service name.
	 */
	private static final String SRC_TYPE_URL="URL:";
	private static final String SRC_TYPE_CLASS="CLASS:";
	
	/**
	 * 文件下载(自定义版)
	 * 
	 * @param request
	 * @param responsep
	 */
	@RequestMapping(value ="/download2.do", method = RequestMethod.POST)
	public void doDownload2(HttpServletRequest request,
			HttpServletResponse responsep) throws Throwable {
		// Start time for the duration written to the log in the finally block.
		long startTime=System.currentTimeMillis();
		// Every write goes through this wrapper, so the isCommitted checks in the catch and
		// finally blocks see all output.
		DownloadResponse response = new DownloadResponse(responsep);
		// Declared outside the try so the catch and finally blocks can read them; errMsg stays ""
		// on success, and finally relies on that to skip logging.
		String target="";
		String errMsg="";
		try{
			// All parameters arrive as one JSON string in this single form field.
			String strParams = request.getParameter("ACWS_DOWNLOAD_PARAMS");
			Map params=null;
			// Parse failures are swallowed on purpose, so bad JSON reaches the same check below as
			// a missing field.
			try{
				params=JsonUtil.toHashMap(strParams);
			}catch(Throwable e){
				//忽略
			}
			if(params==null||StringUtils.isBlank(strParams)){
				ExceptionUtils.throwAcwsException("下载参数【ACWS_DOWNLOAD_PARAMS】需为JSON格式!");
			}
			String clazz = (String) params.get("service");
			// Set before the service is resolved, so an error during lookup still logs which
			// service was asked for.
			target=SRC_TYPE_CLASS+clazz;
			String contextType = (String) params.get("contextType");
			if (StringUtils.isBlank(contextType)) {
				contextType = "application/octet-stream";
			}
			String fileName = (String) params.get("fileName");
			// The name arrives URL-encoded; it is decoded here and encoded again for the browser
			// in setFilename.
			String downloadFileName = URLDecoder.decode(fileName, "UTF-8");
			if (StringUtils.isBlank(clazz)) {
				throw new RuntimeException("下载源没有指定！");
			}
			
			// Clears any buffered output and headers before this request's content type is set.
			response.reset();
			response.setContentType(contextType);
			
			// 开始处理下载
			DownloadService downloadService = null;
			// Example: "$report" gives the bean named "reportService", while "a.Report" loads
			// class com.bravotor.a.ReportService and fetches the bean of that type.
			if (StringUtils.startsWith(clazz, "$")) {
				String serviceBean = StringUtils.removeStart(clazz, "$")
						+ "Service";
				downloadService = (DownloadService) ApplicationContextHelper
						.getBean(serviceBean);
			} else {
				String serviceClass="com.bravotor."+clazz + "Service";
				// An unknown class throws ClassNotFoundException, which the first catch turns into
				// a "class not found" page.
				Class<?> cl = Class.forName(serviceClass);
				downloadService = (DownloadService) ApplicationContextHelper
						.getBean(cl);
			}
			// The attachment header is set before dispatch so it goes out ahead of any body bytes.
			setFilename(request, response, downloadFileName);
			// The instanceof checks run in this order; a service of none of these three types gets
			// headers but no body.
			if (downloadService instanceof DownloadSimpleService) {
				DownloadSimpleService objService = (DownloadSimpleService) downloadService;
				// For file-copy services the log shows the file URI instead of the service name.
				target=SRC_TYPE_URL+objService.getUri();
				doSimpleDownload(objService, response);
			} else if (downloadService instanceof DownloadCustomService) {
				DownloadCustomService objService = (DownloadCustomService) downloadService;
				target=SRC_TYPE_CLASS+clazz;
				doCustomDownload(request, response, objService,params);
			}else if (downloadService instanceof DownloadExcelService) {
				DownloadExcelService objService = (DownloadExcelService) downloadService;
				target=SRC_TYPE_CLASS+clazz;
				doDownloadExcel(request, response, objService,params);
			}
		}  catch (ClassNotFoundException e) {
			// Once bytes are sent an error page cannot replace them, so only the finally block's
			// logging is left.
			if (response.isCommitted()) {
				return;
			}
			errMsg = "找不到类："+e.getMessage();
			outputError(response, target, errMsg);
			return;  
		} catch (BusinessException e) { 
			errMsg = e.getMessage();
			if (response.isCommitted()) {
				return;
			}
			outputMsg(response, target, errMsg);
			return;
		} catch (Exception e) {
			errMsg = e.getMessage();
			if (response.isCommitted()) {
				return;
			}
			outputError(response, target, errMsg); 
			return;
		} finally { 
			// A committed response with no error is a finished download and is not logged; any
			// other outcome is logged at error level with duration, login name and target.
			if (response.isCommitted() && StringUtils.isEmpty(errMsg)) {
				return;
			}
			//异常处理不需要抛出,仅仅记录错误日志!
			long endTime=System.currentTimeMillis();
			long time=endTime-startTime;
			String msgTemplate="文件下载(%s毫秒) 操作人(%s):%s";
			log.error(String.format(msgTemplate, time,Security.getUserLoginName(),target));
			if(errMsg.length()>0){
				log.error(errMsg);
			}
		}
	}
	
	/**
	 * 文件下载
	 * @param request
	 * @param responsep
	 */
	@RequestMapping("/download.do")
	@Deprecated
	public void doDownload(HttpServletRequest request,
			HttpServletResponse responsep) throws Throwable {
		long startTime=System.currentTimeMillis();
		DownloadResponse response = new DownloadResponse(responsep);
		String target="";
		String errMsg="";
		try{
			// Deprecated variant with the same flow, except that parameters come from ordinary
			// request fields instead of one JSON field, and it accepts any HTTP method.
			Map params = WebUtil.getRequestParameters(request);
			String clazz = (String) params.get("service");
			target=SRC_TYPE_CLASS+clazz;
			String contextType = (String) params.get("contextType");
			if (StringUtils.isBlank(contextType)) {
				contextType = "application/octet-stream";
			}
			String fileName = (String) params.get("fileName");
			String downloadFileName = URLDecoder.decode(fileName, "UTF-8");
			if (StringUtils.isBlank(clazz)) {
				throw new RuntimeException("下载源没有指定！");
			}
			
			response.reset();
			response.setContentType(contextType);
			
			// 开始处理下载
			DownloadService downloadService = null;
			if (StringUtils.startsWith(clazz, "$")) {
				String serviceBean = StringUtils.removeStart(clazz, "$")
						+ "Service";
				downloadService = (DownloadService) ApplicationContextHelper
						.getBean(serviceBean);
			} else {
				String serviceClass="com.bravotor."+clazz + "Service";
				Class<?> cl = Class.forName(serviceClass);
				downloadService = (DownloadService) ApplicationContextHelper
						.getBean(cl);
			}
			setFilename(request, response, downloadFileName);
			if (downloadService instanceof DownloadSimpleService) {
				DownloadSimpleService objService = (DownloadSimpleService) downloadService;
				target=SRC_TYPE_URL+objService.getUri();
				doSimpleDownload(objService, response);
			} else if (downloadService instanceof DownloadCustomService) {
				DownloadCustomService objService = (DownloadCustomService) downloadService;
				target=SRC_TYPE_CLASS+clazz;
				doCustomDownload(request, response, objService,params);
			}else if (downloadService instanceof DownloadExcelService) {
				DownloadExcelService objService = (DownloadExcelService) downloadService;
				target=SRC_TYPE_CLASS+clazz;
				doDownloadExcel(request, response, objService,params);
			}
		}  catch (ClassNotFoundException e) {
			if (response.isCommitted()) {
				return;
			}
			errMsg = "找不到类："+e.getMessage();
			outputError(response, target, errMsg);
			return;  
		} catch (BusinessException e) { 
			errMsg = e.getMessage();
			if (response.isCommitted()) {
				return;
			}
			outputMsg(response, target, errMsg);
			return;
		} catch (Exception e) {
			errMsg = e.getMessage();
			if (response.isCommitted()) {
				return;
			}
			outputError(response, target, errMsg); 
			return;
		} finally { 
			if (response.isCommitted() && StringUtils.isEmpty(errMsg)) {
				return;
			}
			//异常处理不需要抛出,仅仅记录错误日志!
			long endTime=System.currentTimeMillis();
			long time=endTime-startTime;
			String msgTemplate="文件下载(%s毫秒) 操作人(%s):%s";
			log.error(String.format(msgTemplate, time,Security.getUserLoginName(),target));
			if(errMsg.length()>0){
				log.error(errMsg);
			}
		}
	}
	
	/**
	 * 输出结果
	 * 
	 * @param response
	 * @param target
	 * @param message
	 */
	private void outputMsg(DownloadResponse response,
			String target,String message) {
		// Builds a minimal UTF-8 HTML page holding only the escaped message, so message text
		// cannot inject markup.
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<head>");
		sb
				.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<div id='errorInfo'> ");
		sb.append(WebUtil.xmlESC(message));
		sb.append("</span>");
		sb.append("</div>");
		sb.append("</body>");
		sb.append("</html>");

		// Reset drops the download's content type and buffered bytes so the page replaces them.
		response.reset();
		response.setContentType("text/html");
		// Blanks the attachment header that setFilename may already have set.
		response.setHeader("Content-Disposition", "");
		DownloadOutputStream out = new DownloadOutputStream(response);
		out.println(sb.toString());
	}

	/**
	 * 输出结果
	 * 
	 * @param response
	 * @param target
	 * @param message
	 */
	private void outputError(DownloadResponse response,
			String target,String message) {
		// Same page as outputMsg, with a fixed failure banner placed above the escaped message.
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<head>");
		sb
				.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<span>文件下载失败,请和管理员联系!<br><br><br></span>");
		sb.append("<div id='errorInfo'> ");
		sb.append(WebUtil.xmlESC(message));
		sb.append("</div>");
		sb.append("</body>");
		sb.append("</html>");

		response.reset();
		response.setContentType("text/html");
		response.setHeader("Content-Disposition", "");
		DownloadOutputStream out = new DownloadOutputStream(response);
		out.println(sb.toString());
	}
 

	/**
	 * 按浏览器设置下载文件名
	 * @param request
	 * @param response
	 * @param filename
	 */
	private void setFilename(HttpServletRequest request,
			HttpServletResponse response, String filename) {
		String agent = request.getHeader("USER-AGENT");
		try { 
			 
				// Firefox gets the UTF-8 bytes re-read as ISO-8859-1, so the raw UTF-8 bytes pass
				// through the header unchanged.
				if (StringUtils.indexOf(agent, "Firefox") >= 0) {
					filename = new String(filename.getBytes("UTF-8"),
							"ISO8859-1");
				} else {
					// Other browsers get percent-encoding; URLEncoder turns spaces into "+", so
					// they are swapped for %20, e.g. "a b.xls" becomes "a%20b.xls".
					filename = URLEncoder.encode(filename, "UTF-8");
					filename = StringUtils.replace(filename, "+", "%20");
					if(filename.length()>150){
						String guessCharset="gbk";
						filename = new String(filename.getBytes(guessCharset),
								"ISO8859-1");
					} 
				} 
		} catch (UnsupportedEncodingException e) {
		}
		// An encoding failure is ignored, and the header then uses whatever value filename last
		// held.
		response.setHeader("Content-Disposition", "attachment; filename="
				+ filename);
	}

	/**
	 * 自定义导出
	 * @param request
	 * @param response
	 * @param objService
	 * @param params
	 */
	private void doCustomDownload(HttpServletRequest request,
			DownloadResponse response, DownloadCustomService objService, Map params) {
		// The service writes the whole body itself through this stream and receives every request
		// parameter.
		DownloadOutputStream out = new DownloadOutputStream(response);
		objService.doDownload(request, response, out, params);
	}
	
	
	/**
	 * excel导出
	 * @param request
	 * @param response
	 * @param objService
	 * @param params
	 */
	private void doDownloadExcel(HttpServletRequest request,
			DownloadResponse response, DownloadExcelService objService,
			Map<String, Object> params) {
		// downloadId comes from the request and is copied into the new status for the status
		// endpoints.
		String downloadId=(String)params.get("downloadId");
		// Creates the session if none exists, so the status can be stored and polled.
		HttpSession session = request.getSession(true);
		//记录进度条
		DownloadStatus downloadStatus=(DownloadStatus)session.getAttribute(DownloadStatus.KEY_SESSION_STATUS_DOWNLOAD);
		// A status left in the session from an earlier export decides whether this request is
		// treated as a repeat.
		if(downloadStatus!=null){
			Date lastbarReflashTime = downloadStatus.getLastProcessbarReflashTime();
			Date now=DateUtil.getCurDate();
			//距上次进度条更新不足3秒则跳过
			if(lastbarReflashTime!=null&&  DateUtil.diffTime(lastbarReflashTime, now)<3000){
				downloadStatus.setIsFinish(true);
				return;
			}
		}
		{ //每次下载都建立新的进度信息表，不沿用session中上次的(其完成标志、线程ID已过时)
			//建立进度信息表
			downloadStatus=new DownloadStatus();
			// The export runs on the request thread, and doCancelDownload interrupts it by this
			// id.
			downloadStatus.setThreadId(Thread.currentThread().getId());
			downloadStatus.setStatus("正在获取数据，请稍后...");
			downloadStatus.setDownloadId(downloadId);
			downloadStatus.setIsFinish(false);
		}
		downloadStatus.setLastReflashTime();
		// Stored before the export starts, so the AJAX endpoints can read it while doDownloadExcel
		// is still running.
		session.setAttribute(DownloadStatus.KEY_SESSION_STATUS_DOWNLOAD, downloadStatus);
		
		DownloadOutputStream out = new DownloadOutputStream(response);
		objService.doDownloadExcel(request, response, out, params,downloadStatus);
	}
	

	/**
	 * 简单导出
	 * @param objService
	 * @param response
	 */
	private void doSimpleDownload(DownloadSimpleService objService,
			HttpServletResponse response) {
		// Writes straight to the servlet stream, not through DownloadOutputStream.
		ServletOutputStream out=null;
		try{
			out=response.getOutputStream();
			String uri = objService.getUri();
			if (StringUtils.isBlank(uri)) {
				// The message names the controller class, not the service.
				throw new RuntimeException("下载文件路径没有指定！\n请将一下信息提供给管理员:\n"+this.getClass().getName()+"#getUri()没有指定下载文件路径！");
			}
			// The service's URI is turned into a filesystem path through PathUtil before copying.
			String filePath = PathUtil.getAbsolutePath(uri);
			FileUtils.copyFile(new File(filePath), out);			 
		}catch(IOException e){
			// IOException is wrapped so the caller's generic Exception catch handles it as an
			// error page.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 取消下载
	 * */
	@ResponseBody
	@RequestMapping("cancelDownload.ajax") 
	public Map<String, Object> doCancelDownload(HttpServletRequest request, HttpServletResponse response) {
		// getSession(true) creates a session when none exists; a new one holds no status, so an
		// empty map is returned.
		HttpSession session=request.getSession(true);
		DownloadStatus downloadStatus=(DownloadStatus) session.getAttribute(DownloadStatus.KEY_SESSION_STATUS_DOWNLOAD);
		Map<String, Object> jv = new HashMap<String, Object>();
		if(downloadStatus==null){
			return jv;
		}
		// Only the thread id is kept in the session, so the thread has to be looked up again here.
		Long threadId = downloadStatus.getThreadId();
		if(threadId!=null){
			Thread thread = ThreadUtils.getThreadById(threadId);
			// A thread is interrupted only if it is still found and the export is not marked
			// finished.
			if(thread!=null && !Boolean.TRUE.equals(downloadStatus.getIsFinish())){
				thread.interrupt();
			}
			// The status is removed whenever a thread id was recorded, even if no interrupt took
			// place.
			session.removeAttribute(DownloadStatus.KEY_SESSION_STATUS_DOWNLOAD);
		}
		// The reply is always an empty map; callers only learn that the request finished.
		return jv;
	}

	/**
	 * 查询状态
	 * */
	@ResponseBody
	@RequestMapping("queryDownloadStatus.ajax")
	public Map<String, Object> doQueryStatus(
			HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> jv = new HashMap<String, Object>(); 
		HttpSession session = request.getSession(true);
		DownloadStatus downloadStatus = (DownloadStatus) session
				.getAttribute(DownloadStatus.KEY_SESSION_STATUS_DOWNLOAD);
		// When finished, the status is removed, so later polls fall through to the waiting
		// message.
		if (downloadStatus != null && downloadStatus.getIsFinish()) { 
			//更新完成
			session.removeAttribute(DownloadStatus.KEY_SESSION_STATUS_DOWNLOAD);
			// Reports the final status text, a finish flag and the error flag taken from the
			// status.
			MapUtils.safeAddToMap(jv,"status", String.format("%s", downloadStatus.getStatus()));
			MapUtils.safeAddToMap(jv,"isFinish",true);
			MapUtils.safeAddToMap(jv,"isError",downloadStatus.isError());
		} else if(downloadStatus != null && downloadStatus.getCurrentStep()!=null){
			// In progress, reports the current sheet name and the row number the export has
			// reached.
			MapUtils.safeAddToMap(jv,"status", String.format("正在导出Sheet【%s】中的第%d条数据...",downloadStatus.getSheetName(),downloadStatus.getCurrentStep()));
		}else {
			// With no status, or no step recorded yet, only a generic waiting message is sent,
			// with no isFinish key.
			MapUtils.safeAddToMap(jv,"status", "正在取得数据,请稍后...");
		}
		return jv;
	}  
	
}
