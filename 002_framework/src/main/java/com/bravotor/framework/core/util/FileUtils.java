/*
 * Reads a whole text file into a String using the charset EncodingDetect reports for that path.
 */
package com.bravotor.framework.core.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	/**
	 * 以文件路径的方式读取文本文件，自动探测文件的正确编码。
	 * @param filePath 文件绝对路径
	 * @return
	 */
	public String readFileToString(String filePath) {
		String encode = EncodingDetect.getJavaEncode(filePath);
		// I/O failures are rethrown wrapped in RuntimeException.
		try {
			return org.apache.commons.io.FileUtils.readFileToString(new File(filePath), encode);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
