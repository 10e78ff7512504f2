package com.bravotor.framework.download.service;

/**
 * 简单下载：下载一个文件
 */
public interface DownloadSimpleService extends DownloadService {
	/**
	 * @return 下载文件的路径(按PathUtil.getAbsolutePath解析)
	 */
	String getUri();
}
