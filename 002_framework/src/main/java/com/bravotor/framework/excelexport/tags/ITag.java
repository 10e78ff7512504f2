package com.bravotor.framework.excelexport.tags;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public interface ITag {
	/**
	 * 解析指令标签
	 * @param context 容器对象
	 * @param sheetOutput 输出Sheet
	 * @param row 当前行
	 * @param cell　当前单元
	 * @return int[]　返回值: int[0]:rowOffset int[1]:colOffset 
	 * rowOffset ：行偏移，这里主要是配合#foreach使用
	 * colOffset: 列偏移，这里目前不知道如何使用
	 */
	int[] parseTag(Object context, Sheet sheetOutput, Row row, Cell cell);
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
}
