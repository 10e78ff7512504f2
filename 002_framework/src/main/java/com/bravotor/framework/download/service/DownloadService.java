package com.bravotor.framework.download.service;

/**
 * 下载处理类的标记接口：实现DownloadSimpleService、DownloadCustomService或DownloadExcelService之一，
 * 由下载参数service指定($xxx为Spring Bean xxxService，否则为类com.bravotor.xxxService)
 */
public interface DownloadService {
}
