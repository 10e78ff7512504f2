/*
 * Expands a template block between a "#foreach" row and the next "#end" row in the same column,
 * writing the block once per element of a collection taken from the context. It finds the "#end"
 * row, reads the loop variable and collection name from the tag text, copies the template cells of
 * the rows strictly between the two markers, and then hands each element with those cells to
 * ExcelParser.parse.
 */
package com.bravotor.framework.excel.bigdatatags;

import com.bravotor.framework.download.DownloadStatus;
import com.bravotor.framework.excel.ExcelParser;
import com.bravotor.framework.excel.WorkbookUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ForeachTag implements ITag {
	private static Logger logger = LoggerFactory.getLogger(ForeachTag.class);
	
	public static final String KEY_FOREACH = "#foreach";
	public static final String KEY_END = "#end";  //#foreach结束位置的标志
	
	/**
	 * Rows the tag spans, markers included. It keeps 3 until parseTag finds an "#end" row, and it
	 * is written by parseTag and read back through getTagLineNums, so a caller must call parseTag
	 * first.
	 */
	private	int tagLineNums = 3;
	
	@Override
	public int[] parseTag(String tagString, 
			Object context,
			Sheet sheetTemplete,
			int rowIndexTemplete,
			int colIndexTemplete,
			Sheet sheetOutput,
			Map<String, Object> params,
			DownloadStatus downloadStatus) {
		
		int forstart = rowIndexTemplete;  //foreach开始
		int forend = -1 ;   //foreach结束
		
		// The scan starts one row below the tag and stops at the first cell in the tag's column
		// that begins with "#end", ignoring case.
		for( int rownum = forstart + 1; rownum<= sheetTemplete.getLastRowNum(); rownum++ ) {
			String cellValue = WorkbookUtils.getStringCellValue(sheetTemplete, rownum, colIndexTemplete);
			if( StringUtils.startsWithIgnoreCase(cellValue, KEY_END) ) {
				forend = rownum;
				// Example: "#foreach" at row 5 and "#end" at row 9 give 9 - 5 + 1 = 5.
				this.tagLineNums = forend - forstart + 1;  //foreach总共占多少行？包括#foreach结束
				break;
			}
		}
		
		// With no "#end" row, nothing is expanded and tagLineNums keeps its earlier value.
		if( forend == -1 ) {
			return new int[]{0,0,1};
		}

		String dataItem = "";
		String dataKey = "";
		StringTokenizer st = new StringTokenizer(tagString, " ");
		int pos = 0;
		// Tokens are split on spaces: token 1 is the key each element is stored under and token 3
		// is the collection expression, so "#foreach item in list" gives dataKey "item" and
		// dataItem "list".
		while(st.hasMoreTokens()) {
			String str = st.nextToken();
			if( pos == 1 ) {
				dataKey = str;
			}
			if( pos == 3 ) {
				dataItem = str;
			}
			pos++;
		}

		List<Cell[]> templeteCells = new ArrayList<Cell[]>();
		int colCount = 0;
		for(int rownum = forstart + 1; rownum < forend; rownum++ ) {
			Row rowTemplete = sheetTemplete.getRow(rownum);
			// Template rows that are absent in the sheet add no entry to templeteCells.
			if (null == rowTemplete) {
				continue; //跳过这一行
			}
			colCount = rowTemplete.getLastCellNum() + 1;
			Cell[] cellTempletes = new Cell[colCount];
			for (int colnum = Math.max(rowTemplete.getFirstCellNum(), 0); colnum <= colCount; colnum++) {
				Cell cellTemplete = rowTemplete.getCell(colnum);
				if(null != cellTemplete) {
					cellTempletes[colnum] = cellTemplete;
				}
			}
			templeteCells.add(cellTempletes);
		}
		
		
		Object collection = ExcelParser.parseStr(context,dataItem);
		if (null == collection) {
			return new int[]{0,0,1};
		}
		
		Iterator iterator = ExcelParser.getIterator(collection);
		if (iterator == null) {
			return new int[]{0,0,1};
		}
		
		int cnt = ExcelParser.getSize(collection);

		// A size of -1 from ExcelParser.getSize ends the tag without output.
		if (cnt == -1) {
			return new int[]{0,0,1};
		}

		int index = 0;
		while (iterator.hasNext()) {
			index++;
			logger.debug("正在导出第{}条",index);
			if (downloadStatus != null) {
				// The progress step is the 1-based number of the element being written.
				downloadStatus.setCurrentStep(index);
			}
			Object obj = iterator.next();
			// Each element gets its own map, so only the loop key is visible to the parser for
			// that pass.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put(dataKey, obj);
			ExcelParser.parse(data, templeteCells, sheetOutput,false, params);
			data = null;
		}
		
		// Every path returns {0, 0, 1}, so row and column offsets are always zero and the third
		// value is always 1.
		return new int[] {0, 0, 1};
	}
	
	
	@Override
	public String getTagName(){
		return KEY_FOREACH;
	}

	@Override
	public boolean hasEndTag() {
		return true;
	}

	@Override
	public int getTagLineNums() {
		return this.tagLineNums;
	}

}
