/*
 * Reads single entries from an open ZipFile as bytes, as an open stream or as UTF-8 text, and
 * compresses or decompresses strings and byte arrays with GZIP. Every ZIP reader goes through
 * getInputStream, which reports a null archive, a blank entry name or a missing entry through
 * ExceptionUtils.throwAcwsException before any reading starts. The GZIP string pair stores
 * compressed bytes as an ISO-8859-1 string, so toUnGzipString can recover exactly the bytes that
 * toGzipString produced. The byte-array pair lets the caller choose the charset, and both sides
 * must use the same one.
 */
package com.bravotor.framework.core.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;

public class ZipUtil {
	/**
	 * Loads the whole entry into memory and closes the stream in the finally block, whether or not
	 * reading succeeds.
	 */
	public static byte[] getFile2Bytes(ZipFile zip, String name) {
		InputStream is = getInputStream(zip, name);
		if (is == null) {
			ExceptionUtils.throwAcwsException("解压时压缩包[{}]时，提取文件[{}]不存在。", zip.getName(), name);
			return null;
		}
		try {
			return IOUtils.toByteArray(is);
		} catch (IOException e) {
			ExceptionUtils.throwAcwsException(e, "解压时压缩包[{}]时，提取文件[{}]失败。\n{}", zip.getName(), name);
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * The returned stream is left open, so the caller must close it; it reads from the ZipFile, so
	 * the archive must stay open until reading ends.
	 */
	public static InputStream getFile2InputStream(ZipFile zip, String name) {
		return getInputStream(zip, name);
	}

	/**
	 * 取ZIP文件中某文件的内容为字符串
	 */
	public static String getFile2String(ZipFile zip, String name) {
		InputStream is = getInputStream(zip, name);
		if (is == null) {
			ExceptionUtils.throwAcwsException("解压时压缩包[{}]时，提取文件[{}]不存在。", zip.getName(), name);
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();

			// Line terminators are dropped and lines are rejoined with "\n", so "a\r\nb\n" comes
			// back as "a\nb": CRLF becomes LF and a trailing newline is lost.
			LineIterator lineIterator = IOUtils.lineIterator(is, "utf-8");

			// The counter only marks the first line, so the separator goes between lines and never
			// before the first one.
			int index = 0;
			while (lineIterator.hasNext()) {
				if (index > 0) {
					sb.append("\n").append(lineIterator.next());
				} else
					sb.append(lineIterator.next());
				index++;
			}
			return sb.toString();
		} catch (IOException e) {
			ExceptionUtils.throwAcwsException(e, "解压时压缩包[{}]时，提取文件[{}]失败。\n{}", zip.getName(), name);
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 取ZIP文件中某文件的InputStream
	 */
	public static InputStream getInputStream(ZipFile zip, String name) {
		if (zip == null) {
			ExceptionUtils.throwAcwsException("解压时压缩包不存在，请确认。");
			return null;
		}

		if (StringUtils.isBlank(name)) {
			ExceptionUtils.throwAcwsException("解压时压缩包[{}]时，提取文件没有指定。", zip.getName());
			return null;
		}

		ZipEntry entry;
		entry = zip.getEntry(name);
		if (entry == null) {
			ExceptionUtils.throwAcwsException("解压时压缩包[{}]时，提取文件[{}]不存在。", zip.getName(), name);
			return null;
		}

		try {
			return new BufferedInputStream(zip.getInputStream(entry));
		} catch (IOException e) {
			ExceptionUtils.throwAcwsException("解压时压缩包[{}]内文件[{}]取得失败。", zip.getName(), name);
		}
		return null;
	}

	/**
	     * 字符串压缩为GZIP字符串（ISO-8859-1）
	     */
	    public static String toGzipString(String str) {
	        // Null or empty input is returned as is, so an empty string never gets a GZIP header.
	        if (str == null || str.length() == 0) {
	            return str;
	        }

	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        GZIPOutputStream gzip = null;
	        try {
	            gzip = new GZIPOutputStream(out);
	            gzip.write(str.getBytes("UTF-8"));
	            // Closing writes the last deflated block and the GZIP trailer, so it must come
	            // before toByteArray; reading the buffer earlier gives truncated data.
	            gzip.close();

	            // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so the bytes survive the
	            // round trip, which UTF-8 decoding would not ensure.
	            return new String(out.toByteArray(), "ISO-8859-1");
	        } catch (Exception e) {
	        	e.printStackTrace();
	        } finally {
	            try {
					out.close();
				} catch (Exception e1) {
				}
	        }

	        // Reached only after a failure, which prints a stack trace and yields an empty string
	        // rather than null.
	        return "";
	    }

	    /**
	     * GZIP字符串（ISO-8859-1）解压缩
	     */
	    public static String toUnGzipString(String str) {
	        if (str == null || str.length() == 0) {
	        	return str;
	        }

	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        ByteArrayInputStream in = null;
	        GZIPInputStream gunzip = null;
	        try {
	            in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
	            gunzip = new GZIPInputStream(in);
	            IOUtils.copy(gunzip, out);
	            in.close();

	            return out.toString("UTF-8");
	        } catch (Exception e) {
	        	ExceptionUtils.throwAcwsException(e, "GZIP字符串解压缩失败。");
	        } finally {
	            // If a constructor failed, in or gunzip may still be null; the empty catch blocks
	            // absorb that, so out is still closed.
	            try {
					in.close();
				} catch (Exception e) {
				}
	            try {
					gunzip.close();
				} catch (Exception e) {
				}
	            try {
					out.close();
				} catch (Exception e) {
				}
	        }

	        return "";
	    }

	/**
	 * 字符串压缩为GZIP字节数组
	 */
	public static byte[] toGzipBytes(String str) {
		return toGzipBytes(str, "utf-8");
	}

	/**
	 * 字符串按指定编码压缩为GZIP字节数组
	 */
	public static byte[] toGzipBytes(String str, String charsetName) {
		// Unlike toGzipString, empty input gives null here, not the input.
		if (str == null || str.length() == 0) {
			return null;
		}
		// A blank charset name falls back to utf-8, the same as the one-argument overload.
		if (StringUtils.isBlank(charsetName)) {
			charsetName = "utf-8";
		}

		try {
			return toGzipBytes(str.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 字节数组压缩为GZIP字节数组
	 */
	public static byte[] toGzipBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(bytes);

			// The trailer is written on close, so close must come before toByteArray.
			gzip.close();

			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}

		// Reached only when compression threw; the stack trace is printed and null is returned.
		return null;
	}

	/**
	 * GZIP字节数组解压缩
	 */
	public static String unGzipBytes(byte[] bytes) {
		return unGzipBytes(bytes, "UTF-8");
	}

	/**
	 * GZIP字节数组按指定编码解压缩
	 */
	public static String unGzipBytes(byte[] bytes, String charsetName) {
		// Null or empty input gives an empty string, so toGzipBytes("") (null) followed by
		// unGzipBytes gives "".
		if (bytes == null || bytes.length == 0) {
			return "";
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = null;
		GZIPInputStream gunzip = null;
		try {
			in = new ByteArrayInputStream(bytes);
			gunzip = new GZIPInputStream(in);
			IOUtils.copy(gunzip, out);
			in.close();

			// The charset must match the one used to encode before compression, or non-ASCII text
			// decodes wrongly.
			return out.toString(charsetName);
		} catch (Exception e) {
			ExceptionUtils.throwAcwsException(e, "GZIP字节数组解压缩失败。");
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				gunzip.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}

		return "";
	}

	public static void main(String[] args) throws Exception {
        // The ratio printed is compressed length times 100 over original length, both counted in
        // chars.
        String str = StringUtils.repeat("李明(liming)", 1000);
        
        String gzipstr = toGzipString(str);
        
        System.out.println("压缩前长度：" + str.length() + "  压缩后长度:" + gzipstr.length() + "  压缩比：" +
        		(gzipstr.length() *100d / str.length()) +"%");
        
        
        String unzipStr = toUnGzipString(gzipstr);
        
        System.out.println("解压后字符串长度：" + unzipStr.length());
        System.out.println("解压后字符串：" + unzipStr);
    }
}
