/*
 * Extends commons-lang3 StringUtils with conversions from text to boxed numbers and booleans, int
 * and boolean readers that fall back to defaults, and token splitting into typed lists. It also
 * adds small comparison, concatenation and null-aware toString helpers. parse is the shared
 * converter, and toInt and toBool wrap it with fallbacks.
 */
package com.bravotor.framework.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class StringUtil extends StringUtils {


	/**
	 * @Description 可以支持基础类型
	 * @return T
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parse(String s,Class<? extends T> clazz){
		Object t = null;
		// A null class is treated as String and returns the input unchanged. Numeric targets throw
		// NumberFormatException on null or malformed text, and any other class raises a
		// RuntimeException.
		if(clazz==null||clazz==String.class){
			t = s;
		}else if(clazz==Long.class){
			t = Long.valueOf(Long.parseLong(s));
		}else if(clazz==Double.class){
			t = Double.valueOf(Double.parseDouble(s));
		}else if(clazz==Float.class){
			t = Float.valueOf(Float.parseFloat(s));
		}else if(clazz==Integer.class){
			t = Integer.valueOf(Integer.parseInt(s));
		}else if(clazz==Boolean.class){
			// parseBoolean never throws: anything other than a case-insensitive "true", null
			// included, becomes false.
			t = Boolean.valueOf(Boolean.parseBoolean(s));
		}else{
			throw new RuntimeException("parse参数类型不支持.");
		}
		return (T)t;
	}

	public static int toInt(String s){
		return toInt(s,0);
	}

	/**
	 * Any exception falls back to the default: "12" gives 12, while "12.5", " 12" or null give
	 * defaultValue.
	 */
	public static int toInt(String s,int defaultValue){
		try {
		    return parse(s, Integer.class);
		}catch(Exception e){
		    return defaultValue;
        }
	}

	public static boolean toBool(String s){
		return toBool(s,false);
	}

	public static boolean toBool(String s,boolean defaultValue){
		// Checked before parse, so text like "yes" returns defaultValue instead of the false that
		// parseBoolean would give.
		if(!"true".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s)){
			return defaultValue;
		}
		return parse(s, Boolean.class);
	}

	public boolean isBlankAsCsvString(String ids) {
		if(StringUtils.isBlank(ids))return true;
		// The one-argument split breaks on whitespace, not commas, so "1 2" yields two tokens.
		String[] idarr = StringUtils.split(ids);
		if(idarr==null)return true;
		for(String id:idarr){
			if(StringUtils.isNotBlank(id))return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> split2List(String str,String separatorChar,Class<? extends T> clazz){
		// Blank input returns null, not an empty list.
		if(StringUtils.isBlank(str)) return null;
		if(StringUtils.isBlank(separatorChar)) separatorChar = ",";
		// separatorChar is treated as a set of characters and adjacent separators collapse, so
		// "1,,2" with Long gives [1, 2]. A token with surrounding spaces makes the numeric parse
		// throw, and Boolean is not accepted here, unlike parse.
		String[] parts = StringUtils.split(str, separatorChar);
		List<T> ret = new ArrayList<T>();
		Object t = null;
		for(String part:parts){
			if(clazz==null||clazz==String.class){
				t = part;
			}else if(clazz==Long.class){
				t = Long.parseLong(part);
			}else if(clazz==Double.class){
				t = Double.parseDouble(part);
			}else if(clazz==Float.class){
				t = Float.parseFloat(part);
			}else if(clazz==Integer.class){
				t = Integer.parseInt(part);
			}else{
				throw new RuntimeException("");
			}
			ret.add((T)t);
		}
		return ret;
	}
	/**
	 * 判断字符串，是否等于strs其中一个
	 * @param str
	 * @return
	 */
	public static boolean equalsAny(String str,String[] strs){
		// A null str gives false even when strs contains null.
		if(strs==null || str==null) return false;
		for(String ss:strs){
			if(StringUtils.equals(ss, str)) return true;
		}
		return false;
	}
	/**
	 * *快速连接字符串
	 * @param strings
	 * @return
	 */
	public static String addString(String... strings){
		// Null or no arguments give null. A null element is appended as the text "null", so ("a",
		// null) gives "anull".
		if(strings==null||strings.length==0) return null;
		StringBuilder sbStr = new StringBuilder();
		for(String str:strings){
			sbStr.append(str);
		}
		String ret = sbStr.toString();
		sbStr.setLength(0);
		sbStr = null;
		return ret;
	}
	/**
	 * 去掉 半角的空格,右单引号
	 * @param str
	 * @return
	 */
	public static String removeUnvisiableChar(String str){
		// Null and blank input are returned as given, without compiling a pattern.
		if(StringUtils.isBlank(str)) return str;
		String strPatten = "";
		Pattern pattern = Pattern.compile(strPatten);
		Matcher matcher = pattern.matcher(str);
		return matcher.replaceAll("");
	}

	/**
	 * 获取输入对象的string
	 */
	public static String toString(Object o){
		if(o == null)
			return null;
		return String.valueOf(o);
	}

	/**
	 * 获取输入对象的string
	 * 输入对象为null或empty时，返回默认值
	 */
	public static String toString(Object o,String defaultString){
		// Only null or an empty String triggers the default; " " or an object whose toString is
		// empty is converted as is.
		if(o == null || "".equals(o))
			return defaultString;
		return String.valueOf(o);
	}

}
