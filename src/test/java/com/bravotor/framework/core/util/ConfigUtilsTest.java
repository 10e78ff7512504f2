/*
 * Tests ConfigUtils and CKUtils against the example's config adapters and the config server.
 * Adapters are looked up by bean name, and the no-arg or empty-name lookup gives the program's own
 * settings. CKUtils entries are read both by a "group/dataId" path and by separate dataId and
 * group. PropertiesUtil is checked to save a file and leave no descriptor open on it. Missing
 * entries give null, and a path without a group part is rejected.
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.config.ConfigAdapter;
import com.bravotor.framework.core.config.ConfigKeeperAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.junit.Test;

/**
 * ConfigUtils over the example's adapters (a properties file by classpath and by file path, a config
 * server entry), and CKUtils asking the config server stand-in (example/configkeeper).
 */
public class ConfigUtilsTest extends AcwsWebTestBase {

	@Test
	public void propertiesFileByClasspathAndByFilePath() {
		ConfigAdapter classpath = ConfigUtils.getInstance("exampleClasspathConfig");
		assertEquals("ACWS example", classpath.getFieldValue("example.title"));
		// A missing key gives an empty string, not null.
		assertEquals("", classpath.getFieldValue("example.none"));
		ConfigAdapter file = ConfigUtils.getInstance("exampleFileConfig");
		assertEquals("20", file.getProperties().getProperty("example.pageSize"));
		// getValue returns the raw text of the source, so the line appears as it was written.
		assertTrue(classpath.getValue().contains("example.title=ACWS example"));
		assertTrue(file.getValue().contains("example.pageSize=20"));
	}

	@Test
	public void defaultAdapterReadsTheProgramSettings() {
		assertEquals("acws", ConfigUtils.getInstance().getFieldValue("acws.jdbc.username"));
		// The no-arg lookup and an empty name return the same instance.
		assertSame(ConfigUtils.getInstance(), ConfigUtils.getInstance(""));
	}

	@Test
	public void configServerEntryByPathAndByDataIdAndGroup() {
		// The expected text includes the trailing newline, so getValue must return the entry byte
		// for byte.
		String text = "serviceUrl=http://localhost:8080/\npageSize=50\n";
		assertEquals(text, CKUtils.getValue("example/util"));
		// dataId "util" in group "example" is the same entry as the path "example/util".
		assertEquals(text, CKUtils.getValue("util", "example"));
		assertEquals("50", CKUtils.getProperties("example/util").getProperty("pageSize"));
		assertEquals("http://localhost:8080/", CKUtils.getProperties("util", "example").getProperty("serviceUrl"));

		ConfigAdapter keeper = ConfigUtils.getInstance("exampleKeeperConfig");
		assertEquals("50", keeper.getFieldValue("pageSize"));
		assertEquals(text, keeper.getValue());
	}

	@Test
	public void propertiesFileSavedAndClosed() throws Exception {
		// An absolute, time-stamped name under target, so the path compares equal to what /proc
		// reports.
		File file = new File("target/saved-" + System.nanoTime() + ".properties").getAbsoluteFile();
		PropertiesUtil util = new PropertiesUtil("file:" + file.getPath());
		util.setProperty("pageSize", "30");
		util.save();
		// Each entry in /proc/self/fd is a link to something this process holds open; none may
		// still point at the saved file. This relies on a Linux /proc.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertNotEquals(file.getPath(), Files.readSymbolicLink(fd.toPath()).toString());
			} catch (NoSuchFileException closedMeanwhile) {
			}
		}
		// A fresh instance reads the file back, so the value was really written.
		assertEquals("30", new PropertiesUtil("file:" + file.getPath()).readProperty("pageSize"));
	}

	@Test
	public void missingEntriesAndBadPaths() {
		assertNull(CKUtils.getValue("example/none"));
		assertNull(CKUtils.getProperties("none", "example"));
		// A path with no group part finds nothing through either call, and
		// ConfigKeeperAdapter.setPath rejects it with code ERR-U002.
		assertNull(CKUtils.getValue("util"));
		assertNull(CKUtils.getProperties("util"));
		try {
			new ConfigKeeperAdapter().setPath("util");
			fail();
		} catch (BusinessException e) {
			assertEquals("ERR-U002", e.getCode());
		}
	}
}
