package com.bravotor.framework.excel.bigdatatags;

import com.bravotor.framework.download.DownloadStatus;

import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

public interface ITag {
	/**
	 * 解析指令标签
	 * @param customDir 自定义指令
	 * @param context 容器对象
	 * @param sheetTemplete 模板Sheet
	 * @param rowIndexTemplete 模板行号
	 * @param colIndexTemplete 模版列号
	 * @param sheetOutput 输出Sheet
	 * @param params 用户输入参数
	 * @param downloadStatus 下载进度
	 * @return int[]　返回值: int[0]:rowOffset int[1]:colOffset int[2]:orgshift
	 * rowOffset ：行偏移，这里主要是配合#foreach使用
	 * colOffset: 列偏移，这里目前不知道如何使用
	 * orgshift: 行已经处理过了么，这样可以使解析器跳过已处理过的行
	 */
	int[] parseTag( final String customDir, final Object context,
			final Sheet sheetTemplete, final int rowIndexTemplete,
			final int colIndexTemplete, final Sheet sheetOutput,
			final Map<String, Object> params, DownloadStatus downloadStatus);
	/**
	 * 指令是否有结束标志
	 * @return 有结束标志，返回true，否则，false
	 */
	boolean hasEndTag();
	/**
	 * 取得指令名称
	 * @return
	 */
	String getTagName();
	
	/**
	 * 取得tag占用行数
	 * @return
	 */
	int getTagLineNums();
}
