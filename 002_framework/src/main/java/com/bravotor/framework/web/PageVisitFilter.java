/*
 * Servlet filter around each request: it sets no-cache and UTF-8 headers, lets only super users
 * reach /acwsui/dev/ pages, serves UI files straight from disk in debug mode, and passes
 * everything else down the chain. The acwsSecurity bean, when present, is initialised first and
 * destroyed in the finally block, where the visit is also logged. An exception is written back as
 * JSON with success, code and msg. init must run before doFilter, since it builds the URI prefix
 * the debug branch compares against.
 */
package com.bravotor.framework.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bravotor.framework.core.AcwsInfo;
import com.bravotor.framework.core.AcwsMonitorLog;
import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.ISecurity;
import com.bravotor.framework.core.util.MVCContextHelper;
import com.bravotor.framework.core.util.MimeUtils;
import com.bravotor.framework.core.util.PathUtil;
import com.bravotor.framework.core.util.Security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.h2.util.IOUtils;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class PageVisitFilter implements Filter {
	/**
	 * Disk directory read once at class load; debug resources are resolved under it.
	 */
	private static String acwsuiPath = AcwsInfo.getAcwsUIPath();
	private static String acwsuiUri = "";
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Prefix of the form <context>/acwsui/, compared with the raw request URI; it stays empty
		// until the container calls init.
		acwsuiUri = PathUtil.toJavaPath(AcwsInfo.getContextPath()) + "/acwsui/";
	}
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		long startTime = System.currentTimeMillis();
	    HttpServletRequest request = (HttpServletRequest)req;
	    HttpServletResponse response = (HttpServletResponse)res;
	    String uri = request.getRequestURI();
	    // The context path is removed and the rest lower-cased, so the dev-page check ignores
	    // case: /app/AcwsUI/Dev/x.jsp becomes /acwsui/dev/x.jsp.
	    String uriL = StringUtils.lowerCase(StringUtils.removeStart(uri, request.getContextPath()));
	    AcwsInfo.setCurrentUri(uri);
	    ISecurity objMySecurity = (ISecurity)ApplicationContextHelper.getBean("acwsSecurity");
	    if (objMySecurity != null) objMySecurity.init(request, response);
		try {
	        response.setHeader("Pragma", "No-cache");
	        response.setHeader("Cache-Control", "no-cache");
	        response.setDateHeader("Expires", -1);
	        request.setCharacterEncoding("UTF-8");
	        response.setCharacterEncoding("UTF-8");
			response.setHeader("renderer", "webkit");
			response.setHeader("viewport", "width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0 user-scalable=no");
			if (StringUtils.startsWithAny(uriL, "/acwsui/dev/") && ! Security.isSuperUser()){
				Security.redirectToNoAuth();
			} else {
	            String ext = FilenameUtils.getExtension(uri);
	            if (AcwsInfo.isDebug() && StringUtils.startsWith(uri, acwsuiUri)) {
                    // The added dot lets a URI with no extension be compared too:
                    // /app/acwsui/js/a.js gives .js and is read from disk, while .jsp pages go on
                    // to the container.
                    if (! StringUtils.endsWith("." + ext, ".jsp") ) {
    	                outputDebugResource(request, response, uri);
                    } else {
                        chain.doFilter(request, response);
                    }
	            } else {
	                chain.doFilter(request, response);
	            }
	        }
		} catch (Exception e) {
			RuntimeException targetException = ExceptionUtils.getTargetException(e);
			// With no target exception nothing is written and the response is left as it is.
			if (targetException == null) return;
			if (!(targetException instanceof BusinessException)) {
				e.printStackTrace();
			}
			try {
				MappingJackson2HttpMessageConverter mappingJacksonHttpMessageConverter = (MappingJackson2HttpMessageConverter) MVCContextHelper.getBean("mappingJacksonHttpMessageConverter");
				ObjectMapper objectMapper = mappingJacksonHttpMessageConverter.getObjectMapper();
				Map<String, Object> map = new HashMap<String, Object>();
				String msgCode = "ERR-0000";
				if (targetException instanceof BusinessException) {
					msgCode = ((BusinessException)targetException).getCode();
				}
				map.put("success", false);
				map.put("code", msgCode);
				map.put("msg", targetException.getMessage());
				// Uses the ObjectMapper of the Spring MVC JSON converter, so the error body is
				// serialised with that converter's mapper.
				OutputStream out = response.getOutputStream();
				objectMapper.writeValue(out, map);
			} catch (Exception innerException) {
				innerException.printStackTrace();
			}
		} finally {
			// Runs on every path, including the early return above, so per-request security state
			// is released and the visit is logged.
			if (objMySecurity != null) objMySecurity.destroy();
			AcwsMonitorLog.warnHttpVisit(startTime, request);
		}
	}

	@Override
	public void destroy() {
		
	}
	/**
	 * 输出debug状态下的静态资源
	 * @param request
	 * @param response
	 * @param uri
	 */
    private void outputDebugResource(HttpServletRequest request, HttpServletResponse response, String uri){
        String contentType = MimeUtils.getContentTypeFor(uri);
        response.setContentType(contentType);
        // The acwsui prefix is swapped for the disk directory: /app/acwsui/js/a.js maps to
        // <acwsuiPath>/js/a.js.
        String path = acwsuiPath + "/" + StringUtils.removeStart(uri, acwsuiUri);
        try {
            File baseDir = new File(acwsuiPath + "/").getCanonicalFile();
            File resource = new File(path).getCanonicalFile();
            // Both paths are canonical, so ../ segments are resolved before the check; a file
            // outside the base directory is reported as not found.
            if (!resource.toPath().startsWith(baseDir.toPath())) {
                throw new FileNotFoundException(uri);
            }
            ServletOutputStream output = response.getOutputStream();
            // Only the input stream is closed here; the servlet output stream stays open and is
            // flushed.
            IOUtils.copyAndCloseInput(new FileInputStream(resource), output);
            output.flush();
        } catch (Throwable e) {
            // Any failure, a missing file included, is rethrown unchecked and reaches the catch in
            // doFilter, which writes it as JSON.
            throw new RuntimeException(e);
        }
    }
}
