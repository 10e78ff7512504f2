/*
 * Tests TfsFileUtils and DynamicTfsClient against a TFS configured from config-server entries. The
 * first test stores bytes and reads them back by name and suffix. It then writes the same bytes to
 * a local file, and finally deletes the stored file. Its steps must stay in this order, because
 * each read depends on the earlier put and the last null read depends on the delete. The other
 * tests check the suffixes built from an image's size, and which config entry supplies a client's
 * resolutions and access domain.
 */
package com.bravotor.cic.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravotor.tfswrapper.client.DynamicTfsClient;
import com.bravotor.tfswrapper.client.image.Resolution;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * TFS file storage through the TFS stand-in, set up from the config server entries
 * tfsClient/tfsConfig and tfsClient/tfsConfig_testAppKey (example/configkeeper).
 */
public class TfsFileUtilsTest {

	@Test
	public void fileIsPutFetchedAndDeleted() throws Exception {
		// getBytes uses the platform default charset, which is harmless here because the test only
		// compares the bytes it stored with the bytes it gets back.
		byte[] data = "文件内容".getBytes();
		String name = TfsFileUtils.putFile(data, ".txt");
		// The stored name is expected to be "T1" followed by 16 letters or digits, and it is
		// passed as the failure message so that a mismatch shows it.
		assertTrue(name, name.matches("T1[A-Za-z0-9]{16}"));
		assertArrayEquals(data, TfsFileUtils.getFile(name, ".txt"));
		File dir = new File("target/tfs-copy");
		TfsFileUtils.getFile(data, dir.getPath(), "copy.txt");
		assertArrayEquals(data, FileUtils.readFileToByteArray(new File(dir, "copy.txt")));
		// Reading the same name under a suffix other than the one it was stored with is expected
		// to give null rather than the data.
		assertNull(TfsFileUtils.getFile(name, ".jpg"));
		TfsFileUtils.deleteFile(name, ".txt");
		assertNull(TfsFileUtils.getFile(name, ".txt"));
	}

	@Test
	public void imageResolutionSuffix() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The encoded image is blank; only its 320 by 240 size matters to the suffix.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// The suffix is width, "x", height and the original extension, so 320, 240 and "photo.jpg"
		// give "320x240.jpg".
		assertEquals("320x240.jpg", TfsFileUtils.getImageResolutionTfsSuffix(jpeg.toByteArray(), "photo.jpg"));
		assertEquals("default.jpg", TfsFileUtils.getImageDefaultTfsSuffix("photo.jpg"));
	}

	@Test
	public void clientSettingsComeFromTheAppEntryThenTheGlobalOne() {
		DynamicTfsClient client = TfsFileUtils.getTfsClient();
		List<Resolution> resolutions = client.getAutoScaleImgResolutions();
		// The client for this program's app key is expected to carry two resolutions from its own
		// entry: width 100 with no suffix, then 640x480 with suffix "jpg". The access domain is
		// expected from the global entry.
		assertEquals(2, resolutions.size());
		assertEquals(100, resolutions.get(0).getWidth());
		assertNull(resolutions.get(0).getSuffix());
		assertEquals(640, resolutions.get(1).getWidth());
		assertEquals(480, resolutions.get(1).getHeight());
		assertEquals("jpg", resolutions.get(1).getSuffix());
		assertEquals("http://localhost:8080/tfs", client.getAccessDomainAddress());
	}

	@Test
	public void anAppWithoutItsOwnEntryTakesTheGlobalOneAndLeavesTheOtherAppsSettings() {
		// A client for a key with no entry gets no resolutions but still the global domain.
		// Building it first must not change the two resolutions that a testAppKey client gets
		// afterwards.
		DynamicTfsClient other = new DynamicTfsClient("appWithoutEntry").init();
		assertEquals(0, other.getAutoScaleImgResolutions().size());
		assertEquals("http://localhost:8080/tfs", other.getAccessDomainAddress());
		assertEquals(2, new DynamicTfsClient("testAppKey").init().getAutoScaleImgResolutions().size());
	}
}
