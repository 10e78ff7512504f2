/*
 * Converts between JSON text and Java values, building a fresh AcwsObjectMapper on every call, so
 * no mapper state is shared between calls. toHashMap parses leniently into a raw HashMap.
 * toJsonString serializes any object through a Jackson generator. string2Json reuses toJsonString
 * and then trims the enclosing quotes. Every checked failure is rethrown as RuntimeException.
 */
package com.bravotor.framework.core.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.bravotor.framework.core.AcwsObjectMapper;

import java.io.StringWriter;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * json对象转换(hashMap,string,object) 用的jackson包进行转换
 */
public class JsonUtil {

	/**
	 * 将json字符串转为hashMap对象。若要用jackson进行转换的话，<IE中json不带key或value带斜线（未匹配的双引号加斜线）将会出现异常>
	 */
	public static HashMap toHashMap(String jsonString) {
		// Null, empty or whitespace-only input yields an empty mutable map instead of a parse
		// error.
		if (StringUtils.isBlank(jsonString)) {
			return new HashMap();
		}
		AcwsObjectMapper inputMapper = new AcwsObjectMapper();
		inputMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);// 反斜线(含未匹配的双引号)处理
		inputMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);// 允许不用引号
		inputMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);// 允字符串使用单引号
		inputMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);// 允许注释
		inputMapper.configure(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS, true);// 允许数字以0开头
		try {
			return inputMapper.readValue(jsonString, HashMap.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将object转为json字符串
	 */
	public static String toJsonString(Object value) {
		// Null yields an empty string, not the JSON literal null.
		if (value == null) {
			return "";
		}
		StringWriter sw = null;
		JsonGenerator gen = null;
		try {
			sw = new StringWriter();
			AcwsObjectMapper mapper = new AcwsObjectMapper();
			gen = new JsonFactory().createGenerator(sw);
			mapper.writeValue(gen, value);
			return sw.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (gen != null) {
					gen.close();
				}
			} catch (Exception e1) {
			}
			try {
				sw.close();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 给 string 实现json格式输出：使用toJsonString()，然后将左右的双引号去除
	 *
	 */
	public static String string2Json(String s) {
		String str = JsonUtil.toJsonString(s);
		// For input ab the serialized form is ab wrapped in double quotes; stripping one quote
		// from each end leaves ab, while any inner escapes stay in place.
		str = StringUtils.removeStart(str, "\"");
		str = StringUtils.removeEnd(str, "\"");
		return str;
	}
}
