/*
 * Drives the download controller through the base class's mvc, download2 and postJson helpers.
 * Setup inserts two staff rows and registers slowExport, a copy of the example's export whose
 * staff iterator pauses before the second staff: it counts exporting down, then waits on goOn.
 * This lets a test poll status or cancel from the same session while the export runs on another
 * thread; cleanup removes the bean and the rows.
 */
package com.bravotor.framework.download.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.bravotor.example.files.ExampleStaffExportService;
import com.bravotor.framework.AcwsWebTestBase;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Downloads through /framework/download2.do and download.do with the example's handlers (the Excel
 * export's workbook in ExcelExportTest), and the progress and cancel of an Excel export.
 */
public class DownloadControllerTest extends AcwsWebTestBase {
	/**
	 * Lines end in CRLF, salaries keep two decimals, and a null birthday or email leaves its field
	 * empty.
	 */
	private static final String CSV = "工号,姓名,性别,年龄,工资,出生日期,邮箱\r\n"
			+ "E001,张三,男,30,8000.50,1990-05-01,zs@example.com\r\nE002,李四,女,25,6000.00,,\r\n";

	/**
	 * exporting is released by the export on reaching its second staff; goOn is released by the
	 * test to let it continue.
	 */
	private final CountDownLatch exporting = new CountDownLatch(1);
	private final CountDownLatch goOn = new CountDownLatch(1);

	@Before
	public void addStaffAndASlowExport() {
		jdbc.update("INSERT INTO EXAMPLE_STAFF (STAFF_CODE, STAFF_NAME, GENDER, AGE, SALARY, BIRTHDAY, EMAIL) VALUES "
				+ "('E001', '张三', '男', 30, 8000.5, '1990-05-01', 'zs@example.com'), ('E002', '李四', '女', 25, 6000, NULL, NULL)");
		// the example's export, waiting before its second staff until the test goes on
		ExampleStaffExportService slowExport = new ExampleStaffExportService() {
			@Override
			protected Iterator<Map<String, Object>> staffs(int count) {
				Iterator<Map<String, Object>> staffs = super.staffs(count);
				return new Iterator<Map<String, Object>>() {
					private int index = 0;

					@Override
					public boolean hasNext() {
						return staffs.hasNext();
					}

					@Override
					public Map<String, Object> next() {
						// index counts from 1, so the pause comes before handing out the second
						// staff, and the status read meanwhile names the second row.
						if (++index == 2) {
							exporting.countDown();
							try {
								// await returns after 10 seconds even if goOn is never counted
								// down; an interrupt becomes an IllegalStateException that ends
								// the export.
								goOn.await(10, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
								throw new IllegalStateException("interrupted", e);
							}
						}
						return staffs.next();
					}
				};
			}
		};
		// Autowiring first injects the bean's dependencies; registerSingleton takes the object as
		// it is. The name slowExportService is reached as $slowExport.
		context.getAutowireCapableBeanFactory().autowireBean(slowExport);
		((DefaultListableBeanFactory) context.getAutowireCapableBeanFactory()).registerSingleton("slowExportService", slowExport);
	}

	@After
	public void cleanUp() {
		((DefaultListableBeanFactory) context.getAutowireCapableBeanFactory()).destroySingleton("slowExportService");
		// Removes the rows inserted before each test, so no staff carries over.
		jdbc.update("DELETE FROM EXAMPLE_STAFF");
	}

	@Test
	public void download2AnswersEachKindOfHandlerWithItsBytes() throws Exception {
		// URLEncoder turns the space into "+", while the expected header carries %20 for it.
		String name = URLEncoder.encode("员工 名单.xlsx", "UTF-8");
		MockHttpServletResponse form = download2(new MockHttpSession(), "{service:'$exampleStaffForm',fileName:'" + name + "'}");
		assertEquals("application/octet-stream", form.getContentType());
		assertEquals("attachment; filename=%E5%91%98%E5%B7%A5%20%E5%90%8D%E5%8D%95.xlsx", form.getHeader("Content-Disposition"));
		// The form handler answers the template workbook's bytes unchanged.
		assertArrayEquals(Files.readAllBytes(new ClassPathResource("excel/staff-import-v2.xlsx").getFile().toPath()), form.getContentAsByteArray());

		MockHttpServletResponse csv = download2(new MockHttpSession(), "{service:'$exampleStaffCsv',fileName:'staff.csv',contextType:'text/csv'}");
		assertEquals("attachment; filename=staff.csv", csv.getHeader("Content-Disposition"));
		assertEquals(CSV, csv.getContentAsString(UTF_8));
	}

	@Test
	public void unknownHandlersAndMissingParametersAnswerTheErrorPage() throws Exception {
		// As the message shows, "$noSuch" names the bean noSuchService: the $ is dropped and
		// Service appended; the error page is HTML with an empty Content-Disposition.
		MockHttpServletResponse bean = download2(new MockHttpSession(), "{service:'$noSuch',fileName:'a.txt'}");
		assertEquals("text/html", bean.getContentType());
		assertEquals("", bean.getHeader("Content-Disposition"));
		assertTrue(bean.getContentAsString(), bean.getContentAsString().contains("<div id='errorInfo'> No bean named &apos;noSuchService&apos; available</div>"));
		// Without $, the value is read as a class name, completed with a package prefix and the
		// Service suffix.
		String clazz = download2(new MockHttpSession(), "{service:'example.files.NoSuch',fileName:'a.txt'}").getContentAsString(UTF_8);
		assertTrue(clazz, clazz.contains("<div id='errorInfo'> 找不到类：com.bravotor.example.files.NoSuchService</div>"));
		// A post with no ACWS_DOWNLOAD_PARAMS at all answers the JSON format error.
		String none = mvc.perform(post("/framework/download2.do")).andReturn().getResponse().getContentAsString(UTF_8);
		assertTrue(none, none.contains("<div id='errorInfo'> 下载参数【ACWS_DOWNLOAD_PARAMS】需为JSON格式!</span></div>"));
	}

	@Test
	public void deprecatedDownloadTakesTheKeysFromTheQueryOrAJsonBody() throws Exception {
		// The older endpoint reads service and fileName from query parameters, or from a JSON body
		// below.
		MockHttpServletResponse query = mvc.perform(get("/framework/download.do").param("service", "$exampleStaffCsv")
				.param("fileName", "staff.csv")).andReturn().getResponse();
		assertEquals("attachment; filename=staff.csv", query.getHeader("Content-Disposition"));
		assertEquals(CSV, query.getContentAsString(UTF_8));
		MockHttpServletResponse body = mvc.perform(post("/framework/download.do")
				.content("{\"service\":\"$exampleStaffCsv\",\"fileName\":\"staff.csv\"}")).andReturn().getResponse();
		assertEquals(CSV, body.getContentAsString(UTF_8));
	}

	/**
	 * Starts download2 with downloadId d1 on another thread and returns once the slow export has
	 * reached its second staff; the shared session lets later status and cancel requests see this
	 * export. The assertion fails after 10 seconds if the export never gets there.
	 */
	private CompletableFuture<MockHttpServletResponse> startSlowExport(MockHttpSession session) throws Exception {
		CompletableFuture<MockHttpServletResponse> running = CompletableFuture.supplyAsync(() -> {
			try {
				return download2(session, "{service:'$slowExport',fileName:'staff.xlsx',downloadId:'d1'}");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(exporting.await(10, TimeUnit.SECONDS));
		return running;
	}

	@Test
	public void exportProgressIsPolledUntilItIsFinished() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// A finished export on the same session; the polls below must report the running export,
		// not this one.
		download2(session, "{service:'$exampleStaffExport',fileName:'earlier.xlsx'}"); // finished, its status never polled
		CompletableFuture<MockHttpServletResponse> running = startSlowExport(session);
		// While the export waits, the status names row 2 of the sheet 员工名单.
		Map<String, Object> progress = postJson(session, "/framework/queryDownloadStatus.ajax", "{}");
		assertEquals("正在导出Sheet【员工名单】中的第2条数据...", progress.get("status"));
		// Releasing the export lets download2 complete with the file's header.
		goOn.countDown();
		assertEquals("attachment; filename=staff.xlsx", running.get(20, TimeUnit.SECONDS).getHeader("Content-Disposition"));

		// The first poll after the end reports success; the next answers the waiting text again,
		// as after a cancel.
		Map<String, Object> finished = postJson(session, "/framework/queryDownloadStatus.ajax", "{}");
		assertEquals("导出成功！", finished.get("status"));
		assertEquals(Boolean.TRUE, finished.get("isFinish"));
		assertEquals(Boolean.FALSE, finished.get("isError"));
		assertEquals("正在取得数据,请稍后...", postJson(session, "/framework/queryDownloadStatus.ajax", "{}").get("status"));
	}

	@Test
	public void cancelStopsARunningExport() throws Exception {
		MockHttpSession session = new MockHttpSession();
		CompletableFuture<MockHttpServletResponse> running = startSlowExport(session);
		// The export ends within 5 seconds, before its 10-second wait would run out, so the cancel
		// itself stops it, with an HTML failure page.
		postJson(session, "/framework/cancelDownload.ajax", "{}");
		MockHttpServletResponse stopped = running.get(5, TimeUnit.SECONDS);
		assertEquals("text/html", stopped.getContentType());
		assertTrue(stopped.getContentAsString(UTF_8).contains("导出失败！"));
		assertEquals("正在取得数据,请稍后...", postJson(session, "/framework/queryDownloadStatus.ajax", "{}").get("status"));
	}
}
