/*
 * Reads the example's zip, CSV and text files by path and round-trips text through ZipUtil's gzip
 * methods; every ZipUtil failure checked here is expected as a BusinessException with code
 * ERR-0000, not as null or text.
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bravotor.framework.core.BusinessException;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * ZipUtil, CSVProperitesUtils and FileUtils on the example's data files (example-util/ on the class path).
 */
public class ZipCsvFileUtilsTest {

	/**
	 * getResource answers null for a missing name, and toURI then throws NullPointerException.
	 */
	private String path(String name) throws Exception {
		return new File(getClass().getResource("/example-util/" + name).toURI()).getPath();
	}

	@Test
	public void zipEntryAsStringBytesAndStream() throws Exception {
		// try-with-resources closes the archive after all reads, including the failing one.
		try (ZipFile zip = new ZipFile(path("sample.zip"))) {
			assertEquals("压缩包里的说明\nsecond line", ZipUtil.getFile2String(zip, "readme.txt"));
			assertArrayEquals("1,2,3".getBytes("UTF-8"), ZipUtil.getFile2Bytes(zip, "data/numbers.txt"));
			try (InputStream in = ZipUtil.getFile2InputStream(zip, "data/numbers.txt")) {
				assertEquals("1,2,3", IOUtils.toString(in, "UTF-8"));
			}
			try {
				// An entry missing from the archive throws rather than answering null or an empty
				// array.
				ZipUtil.getFile2Bytes(zip, "none.txt");
				fail();
			} catch (BusinessException e) {
				assertEquals("ERR-0000", e.getCode());
			}
		}
	}

	@Test
	public void gzipRoundTrips() {
		String text = "李明(liming)压缩再解压";
		assertEquals(text, ZipUtil.toUnGzipString(ZipUtil.toGzipString(text)));
		assertEquals(text, ZipUtil.unGzipBytes(ZipUtil.toGzipBytes(text)));
		assertEquals(text, ZipUtil.unGzipBytes(ZipUtil.toGzipBytes(text, "GBK"), "GBK"));
		// Empty text gzips to null, not to an empty archive.
		assertNull(ZipUtil.toGzipBytes(""));
		// The three broken inputs are text that is not gzip, an archive cut to its first 12 bytes,
		// and an unknown charset name.
		for (Runnable corrupt : Arrays.<Runnable>asList(() -> ZipUtil.toUnGzipString("not gzip"),
				() -> ZipUtil.unGzipBytes(Arrays.copyOf(ZipUtil.toGzipBytes(text), 12)), () -> ZipUtil.unGzipBytes(ZipUtil.toGzipBytes(text), "no-such-charset"))) {
			try {
				corrupt.run();
				fail("corrupt input answered as text");
			} catch (BusinessException e) {
				assertEquals("ERR-0000", e.getCode());
			}
		}
	}

	@Test
	public void csvFileAsKeyToRow() throws Exception {
		// The first line is taken as the header, and rows are looked up by their first column.
		CSVProperitesUtils csv = new CSVProperitesUtils(path("cities.csv"), null);
		assertArrayEquals(new String[] { "CODE", "NAME", "PROVINCE" }, csv.getHeader());
		assertArrayEquals(new String[] { "0571", "杭州", "浙江" }, csv.getProperties("0571"));
		// getProperties(key, index, default) answers that column of the key's row, or the default
		// when the key "020" is absent or index 3 passes the last of 3 columns.
		assertEquals("北京", csv.getProperties("010", 1, "?"));
		assertEquals("?", csv.getProperties("020", 1, "?"));
		assertEquals("?", csv.getProperties("010", 3, "?"));
		assertEquals(3, csv.getColCount());

		// The nanoTime suffix gives each run a new file under target, so no row from an earlier
		// run is found.
		CSVProperitesUtils made = new CSVProperitesUtils("target/cities-" + System.nanoTime() + ".csv", null);
		made.setHeader("CODE,NAME,PROVINCE");
		made.setProperties("0571", new String[] { "0571", "杭州", "浙江" });
		assertEquals("杭州", made.getProperties("0571", 1, "?"));
	}

	@Test
	public void textFilesInGbkAndUtf8() throws Exception {
		// No charset is passed, yet the GBK file and the UTF-8 file both read back as the expected
		// text.
		assertEquals("中文文本，GBK编码", new FileUtils().readFileToString(path("gbk.txt")));
		assertEquals("中文文本，UTF-8编码", new FileUtils().readFileToString(path("utf8.txt")));
	}
}
