/*
 * Posts multipart files to the upload endpoints through the base class's upload helper and checks
 * the JSON replies: stored uploads, uploads refused before storing, and UEditor's config and image
 * upload. Each test passes a path from a reply to keptFile, which resolves it under the web root
 * and records it, so removeKeptFiles deletes every stored file after the test, whether it passed
 * or failed.
 */
package com.bravotor.framework.upload.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.util.JsonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Uploads through /framework/upload.ajax to the example's handlers, and UEditor's image upload.
 */
public class UploadControllerTest extends AcwsWebTestBase {
	/**
	 * JUnit 4 builds a new instance for each test method, so this list only holds the files of the
	 * current test.
	 */
	private final List<File> kept = new ArrayList<File>();

	@After
	public void removeKeptFiles() {
		// File.delete returns false instead of throwing, so a file that was never written does not
		// fail the teardown.
		for (File file : kept) {
			file.delete();
		}
	}

	private File keptFile(String pathFromWebRoot) {
		// File(File, String) joins the two parts, so a path with a leading slash, such as
		// UEditor's url "/upload/ueditor/x.png", still resolves under the web root.
		File file = new File(context.getServletContext().getRealPath("/"), pathFromWebRoot);
		// The file is recorded before any assertion reads it, so it is deleted even when that
		// assertion fails.
		kept.add(file);
		return file;
	}

	@Test
	public void uploadedFileIsKeptByTheHandlerAndAnsweredS99() throws Exception {
		MockMultipartFile file = new MockMultipartFile("file", "note.txt", "text/plain", "hello".getBytes());
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax", file, "name", "up1", "clazz", "$exampleFile");
		// IS_SUCCESS is "1" for a stored upload and "2" for a refused one (see the missing name
		// case below).
		assertEquals("1", reply.get("IS_SUCCESS"));
		assertEquals("up1", reply.get("FILE_ID"));
		assertEquals("S99", reply.get("STATUS"));
		assertEquals("100", reply.get("RATE"));
		assertEquals("note.txt", reply.get("FILE_NAME"));
		// Compares the stored bytes with the uploaded ones, not just the file's presence.
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(keptFile((String) reply.get("FILE_PATH")).toPath()));

		// the handler named by its class: com.bravotor.example.files.ExampleFileService
		reply = upload(new MockHttpSession(), "/framework/upload.ajax", file, "name", "up2", "clazz", "example.files.ExampleFile");
		assertEquals("S99", reply.get("STATUS"));
		assertTrue(keptFile((String) reply.get("FILE_PATH")).isFile());

		// a name with an extension the container runs as code (JSP) is kept without it
		MockMultipartFile page = new MockMultipartFile("file", "page.xsp", "text/plain", "hello".getBytes());
		String path = (String) upload(new MockHttpSession(), "/framework/upload.ajax", page, "name", "up3", "clazz", "$exampleFile").get("FILE_PATH");
		// The path is the assertion message, so a failure shows it; 36 hex digits and dashes is
		// the length of a UUID string, with nothing after it.
		assertTrue(path, keptFile(path).isFile() && path.matches("upload/[-0-9a-f]{36}"));
	}

	@Test
	public void uploadsFailingThePreChecksAreRefused() throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockMultipartFile text = new MockMultipartFile("file", "note.txt", "text/plain", "hello".getBytes());
		MockMultipartFile jsp = new MockMultipartFile("file", "shell.jspx", "text/plain", "<% %>".getBytes());
		// The .jspx name is refused with E00005 even though name and clazz are both given.
		assertEquals("E00005", upload(session, "/framework/upload.ajax", jsp, "name", "up1", "clazz", "$exampleFile").get("bizCode"));

		Map<String, Object> noName = upload(session, "/framework/upload.ajax", text, "clazz", "$exampleFile");
		assertEquals("E00001", noName.get("bizCode"));
		assertEquals("2", noName.get("IS_SUCCESS"));
		// A missing name gives E00001 and a missing clazz gives E00002.
		assertEquals("E00002", upload(session, "/framework/upload.ajax", text, "name", "up1").get("bizCode"));

		Map<String, Object> noHandler = upload(session, "/framework/upload.ajax", text, "name", "up1", "clazz", "$noSuch");
		// An unknown handler is answered with success false and a message, not with a bizCode.
		assertEquals(Boolean.FALSE, noHandler.get("success"));
		assertEquals("上传失败：业务处理类不存在!", noHandler.get("msg"));
	}

	@Test
	public void ueditorGetsItsConfigAndTheUploadedImagesUrl() throws Exception {
		// With action=config the endpoint answers with UEditor's settings as JSON, and
		// imageAllowFiles parses to a list, so it is compared with Arrays.asList.
		Map<String, Object> config = JsonUtil.toHashMap(mvc.perform(get("/framework/ueditorUpload.ajax").param("action", "config"))
				.andReturn().getResponse().getContentAsString());
		assertEquals("uploadimage", config.get("imageActionName"));
		assertEquals("file", config.get("imageFieldName"));
		assertEquals(Arrays.asList(".png", ".jpg", ".jpeg", ".gif", ".bmp"), config.get("imageAllowFiles"));
		assertEquals("", config.get("imageUrlPrefix"));

		// These are the first four bytes of the PNG signature, which is enough to compare the
		// stored file byte for byte.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/ueditorUpload.ajax?action=uploadimage",
				new MockMultipartFile("file", "pic.png", "image/png", png));
		String url = (String) reply.get("url");
		// The stored name is UUID-length and keeps the client's .png extension.
		assertTrue(url, url.matches("/upload/ueditor/[-0-9a-f]{36}\\.png"));
		assertEquals("pic.png", reply.get("original"));
		assertEquals("pic.png", reply.get("title"));
		assertEquals("SUCCESS", reply.get("state"));
		assertArrayEquals(png, Files.readAllBytes(keptFile(url).toPath()));

		// a refused upload is not answered as a success
		reply = upload(new MockHttpSession(), "/framework/ueditorUpload.ajax?action=uploadimage",
				new MockMultipartFile("file", "pic.jsp", "image/png", png));
		// A refusal is reported in state, which holds this message where a stored upload gives
		// "SUCCESS".
		assertEquals("处于安全性考虑、禁止上传以jsp开头的扩展名文件!", reply.get("state"));
	}
}
