/*
 * Decides a text file's encoding by reading the whole file into memory and trying a strict UTF-8
 * decode. Any malformed or unmappable sequence makes it answer GBK without checking the bytes as
 * GBK; pure ASCII and empty files count as UTF-8, and a read failure is rethrown unchecked.
 */
package com.bravotor.framework.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * 探测文本文件的编码：合法的UTF-8按UTF-8，否则按GBK
 */
public class EncodingDetect {
	public static String getJavaEncode(String filePath) {
		byte[] bytes;
		try {
			bytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(filePath));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
