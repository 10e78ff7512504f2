package com.bravotor.tfswrapper.client;

import com.bravotor.tfswrapper.client.image.Resolution;

import java.io.OutputStream;
import java.util.List;

/**
 * Tfs客户端
 */
public interface TfsClient {

	/** 初始化客户端 */
	TfsClient init();

	/** 释放客户端 */
	void destroy();

	/** 内网访问地址 */
	String getAccessLocalAddress();

	/** 外网访问地址 */
	String getAccessDomainAddress();

	/** 图片自动缩放的分辨率 */
	List<Resolution> getAutoScaleImgResolutions();

	/** 保存本地文件，返回tfs文件名 */
	String putFile(String localFileName, String tfsSuffix);

	String putFile(String localFileName, String tfsFileName, String tfsSuffix);

	/** 保存数据，返回tfs文件名 */
	String putFile(byte[] data, String tfsSuffix);

	String putFile(byte[] data, String tfsFileName, String tfsSuffix);

	/** 更新tfsFileName(为空时新建)，返回tfs文件名 */
	String updateOrPutFile(String localFileName, String tfsFileName, String tfsSuffix);

	String updateOrPutFile(byte[] data, String tfsFileName, String tfsSuffix);

	/** 取文件写入out */
	boolean getFile(String tfsFileName, String tfsSuffix, OutputStream out);

	/** 取文件存为本地文件 */
	boolean getFile(String tfsFileName, String tfsSuffix, String localFileName);

	/** 取文件内容，不存在时为null */
	byte[] getFileAsBytes(String tfsFileName, String tfsSuffix);

	/** 删除文件 */
	boolean deleteFile(String tfsFileName, String tfsSuffix);
}
