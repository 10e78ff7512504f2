/*
 * Looks up a content type from a file name's extension in the JDK file name map, with
 * application/octet-stream for unknown names.
 */
package com.bravotor.framework.core.util;

import java.net.URLConnection;

/**
 * 根据文件名取Content-Type
 */
public class MimeUtils {
	public static String getContentTypeFor(String uri) {
		String contentType = URLConnection.getFileNameMap().getContentTypeFor(uri);
		return contentType == null ? "application/octet-stream" : contentType;
	}
}
