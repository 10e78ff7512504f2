/*
 * Response wrapper that overrides nothing, so every call, getOutputStream included, goes straight
 * to the wrapped response.
 */
package com.bravotor.framework.download;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 下载的响应：包装原响应，getOutputStream()返回原响应的输出流(由DownloadOutputStream包装后写入)
 */
public class DownloadResponse extends HttpServletResponseWrapper {

	public DownloadResponse(HttpServletResponse response) {
		super(response);
	}
}
