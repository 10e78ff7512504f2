/*
 * Fills an output sheet from template rows: each template row is appended as a new row, string
 * cells have their ${...} expressions resolved against a context by dotted property paths, and
 * other values are copied. Shared state lives in the caller's params map: the next row number for
 * each output sheet and a cache from template styles to output styles. Repeated parse calls with
 * the same params therefore keep appending and reuse styles. getTagClass turns "#name" into a new
 * NameTag from a registered package.
 */
package com.bravotor.framework.excel;

import com.bravotor.framework.core.util.PropertyUtils;
import com.bravotor.framework.excel.bigdatatags.ITag;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel模板解析：${表达式}取值，#xxx标签对应已注册包中的XxxTag
 */
public class ExcelParser {
	/** 标签类所在的包 */
	public static Map<String, String> tagPackageMap = new ConcurrentHashMap<String, String>();

	static {
		// Lookups read only the keys. Iteration order is unspecified, so if two packages hold a
		// class with the same name, which one is found is not fixed.
		tagPackageMap.put("com.bravotor.framework.excel.bigdatatags", "com.bravotor.framework.excel.bigdatatags");
	}

	/**
	 * [^}]* stops at the first closing brace, so "${a}x${b}" holds two expressions.
	 */
	private static final Pattern EXPR = Pattern.compile("\\$\\{([^}]*)\\}");

	/** 每个输出Sheet的下一行行号在params中的键前缀 */
	private static final String KEY_ROWNUM = "$ROWNUM_";

	/** 模板样式到输出样式的对应表在params中的键 */
	private static final String KEY_STYLES = "$STYLES";

	/**
	 * 取得标签对象：#foreach对应ForeachTag，每次返回新的对象；不是标签时返回null
	 */
	public static ITag getTagClass(String str) {
		// A null string, a lone "#" or "#" plus whitespace is not a tag; this check also
		// guarantees the split below yields at least one token.
		if (!StringUtils.startsWith(str, "#") || StringUtils.isBlank(str.substring(1))) {
			return null;
		}
		// For example, "#foreach items" gives tag name "foreach" and class name "ForeachTag".
		String tagName = StringUtils.split(str.substring(1), " ")[0];
		String className = StringUtils.capitalize(tagName) + "Tag";
		for (String packageName : tagPackageMap.keySet()) {
			try {
				Class<?> clazz = Class.forName(packageName + "." + className);
				if (ITag.class.isAssignableFrom(clazz)) {
					// Needs a public no-argument constructor; a class found but not implementing
					// ITag is skipped and the next package is tried.
					return (ITag) clazz.newInstance();
				}
			} catch (ClassNotFoundException e) {
				continue;
			} catch (Exception e) {
				// Any other reflection failure stops the export as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/**
	 * 解析字符串：整个是一个${表达式}时返回它的值(对象)，含${表达式}时返回替换后的字符串，否则原样返回
	 */
	public static Object parseStr(Object context, String str) {
		if (str == null) {
			return null;
		}
		Matcher matcher = EXPR.matcher(str);
		// A whole-cell expression keeps its value's type: "${a.b}" with b = 5 returns Integer 5,
		// while "n=${a.b}" returns the string "n=5".
		if (matcher.matches()) {
			return getValue(context, matcher.group(1));
		}
		StringBuffer sb = new StringBuffer();
		boolean found = false;
		while (matcher.find()) {
			found = true;
			Object value = getValue(context, matcher.group(1));
			// quoteReplacement makes "$" or "\" in a value literal text rather than a group
			// reference; null becomes empty.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		if (!found) {
			return str;
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/** 按a.b.c逐级取值(Map、DynaBean或JavaBean) */
	private static Object getValue(Object context, String expr) {
		Object value = context;
		// Split drops empty tokens, so "a..b" reads as "a.b", and a blank expression returns the
		// context itself.
		for (String name : StringUtils.split(StringUtils.trim(expr), ".")) {
			value = PropertyUtils.getProperty(value, name);
			if (value == null) {
				return null;
			}
		}
		return value;
	}

	/**
	 * 取得集合的遍历器：数组、Collection、Iterator、Map(遍历其Entry)，其他为null
	 */
	@SuppressWarnings("rawtypes")
	public static Iterator getIterator(Object collection) {
		// Primitive arrays such as int[] are not Object[] and fall through to null.
		if (collection instanceof Iterator) {
			return (Iterator) collection;
		} else if (collection instanceof Collection) {
			return ((Collection) collection).iterator();
		} else if (collection instanceof Map) {
			return ((Map) collection).entrySet().iterator();
		} else if (collection instanceof Object[]) {
			return Arrays.asList((Object[]) collection).iterator();
		}
		return null;
	}

	/**
	 * 集合的大小：Iterator事先不知道大小时为0，不是集合时为-1
	 */
	@SuppressWarnings("rawtypes")
	public static int getSize(Object collection) {
		if (collection instanceof Collection) {
			return ((Collection) collection).size();
		} else if (collection instanceof Map) {
			return ((Map) collection).size();
		} else if (collection instanceof Object[]) {
			return ((Object[]) collection).length;
		} else if (collection instanceof Iterator) {
			// An iterator's length is unknown, so 0 here cannot tell an iterator from an empty
			// collection; -1 marks a non-collection.
			return 0;
		}
		return -1;
	}

	/**
	 * 按模板行输出：每个模板行在输出Sheet末尾追加一行，复制值和样式，${表达式}按context取值
	 * @param context 数据
	 * @param templeteRows 模板行的单元格
	 * @param sheetOutput 输出Sheet
	 * @param isSheetRow true:Sheet中的普通行 false:标签体中的行(两者输出方式相同)
	 * @param params 导出过程中共用的临时变量
	 */
	public static void parse(Object context, List<Cell[]> templeteRows, Sheet sheetOutput, boolean isSheetRow,
			Map<String, Object> params) {
		// One counter per output sheet name, for example "$ROWNUM_Sheet1", starting at 0.
		String rowKey = KEY_ROWNUM + sheetOutput.getSheetName();
		Integer rownum = (Integer) params.get(rowKey);
		if (rownum == null) {
			rownum = 0;
		}
		for (Cell[] cells : templeteRows) {
			// With the counter at 3, two template rows become rows 3 and 4, and 5 is stored for
			// the next call.
			Row rowOutput = sheetOutput.createRow(rownum++);
			for (Cell cellTemplete : cells) {
				// A null entry is a gap in the template row and leaves that output column empty.
				if (cellTemplete == null) {
					continue;
				}
				// The height is copied only when it differs from the output sheet's default.
				if (cellTemplete.getRow().getHeight() != sheetOutput.getDefaultRowHeight()) {
					rowOutput.setHeight(cellTemplete.getRow().getHeight());
				}
				// The template's column index is kept, so gaps and positions match the template.
				Cell cellOutput = rowOutput.createCell(cellTemplete.getColumnIndex());
				cellOutput.setCellStyle(getStyle(cellTemplete.getCellStyle(), sheetOutput.getWorkbook(), params));
				setValue(cellOutput, cellTemplete, context);
			}
		}
		params.put(rowKey, rownum);
	}

	private static void setValue(Cell cellOutput, Cell cellTemplete, Object context) {
		// Blank and error cells get only the style and no value.
		CellType type = cellTemplete.getCellTypeEnum();
		if (type == CellType.NUMERIC) {
			cellOutput.setCellValue(cellTemplete.getNumericCellValue());
		} else if (type == CellType.BOOLEAN) {
			cellOutput.setCellValue(cellTemplete.getBooleanCellValue());
		} else if (type == CellType.FORMULA) {
			// The formula text is copied as is; its references are not moved to the new row.
			cellOutput.setCellFormula(cellTemplete.getCellFormula());
		} else if (type == CellType.STRING) {
			Object value = parseStr(context, cellTemplete.getStringCellValue());
			// A Date is stored as a serial number and shows as a date only if the copied style has
			// a date format; a null value leaves the cell blank.
			if (value instanceof Number) {
				cellOutput.setCellValue(((Number) value).doubleValue());
			} else if (value instanceof Date) {
				cellOutput.setCellValue((Date) value);
			} else if (value instanceof Boolean) {
				cellOutput.setCellValue((Boolean) value);
			} else if (value != null) {
				cellOutput.setCellValue(value.toString());
			}
		}
	}

	/** 把模板样式复制到输出工作簿，同一样式只复制一次；xls模板到xlsx输出时只复制格式 */
	@SuppressWarnings("unchecked")
	private static CellStyle getStyle(CellStyle styleTemplete, Workbook workbookOutput, Map<String, Object> params) {
		// The cache sits in params so that all calls of one export share it, and each template
		// style is created only once in the output workbook.
		Map<CellStyle, CellStyle> styles = (Map<CellStyle, CellStyle>) params.get(KEY_STYLES);
		if (styles == null) {
			styles = new HashMap<CellStyle, CellStyle>();
			params.put(KEY_STYLES, styles);
		}
		CellStyle style = styles.get(styleTemplete);
		if (style == null) {
			style = workbookOutput.createCellStyle();
			try {
				// cloneStyleFrom throws IllegalArgumentException between workbook formats (HSSF to
				// XSSF). Only the data format string is then carried over, so fonts, borders and
				// colours are lost.
				style.cloneStyleFrom(styleTemplete);
			} catch (IllegalArgumentException e) {
				style.setDataFormat(workbookOutput.createDataFormat().getFormat(styleTemplete.getDataFormatString()));
			}
			styles.put(styleTemplete, style);
		}
		return style;
	}
}
