/*
 * Uploads workbooks built in memory to /framework/upload.ajax and checks the reply map, the codes
 * saved in EXAMPLE_STAFF and the error rows. The clazz parameter names the handler bean as $name;
 * the example's V2 handler saves good rows and answers the bad ones, its V1 handler saves all or
 * nothing. Tests that need other behaviour register a subclass as testImportService, which cleanup
 * removes. The progress test holds the first cell check on latches to poll queryUploadStatus
 * mid-run.
 */
package com.bravotor.framework.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravotor.example.files.ExampleStaffImportService;
import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.excelimport.ErrorMsg;
import com.bravotor.framework.excelimport.ExcelRowBean;
import com.bravotor.framework.excelimport.model.ColTemplate;
import com.bravotor.framework.excelimport.model.SheetTemplate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Excel import through /framework/upload.ajax with the example's handlers and its template workbooks
 * (sheet 员工: 工号 required, at most 10 letters/digits, not yet in EXAMPLE_STAFF; 姓名 required, at most
 * 20; 性别 男/女; 年龄 number of 3 digits; 工资 number 8.2; 出生日期 date up to now; 邮箱 email).
 */
public class ExcelImportTest extends AcwsWebTestBase {

	/**
	 * Only tests that call register create testImportService, hence the check.
	 */
	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM EXAMPLE_STAFF");
		DefaultListableBeanFactory beans = (DefaultListableBeanFactory) context.getAutowireCapableBeanFactory();
		if (beans.containsSingleton("testImportService")) {
			beans.destroySingleton("testImportService");
		}
	}

	/** registers handler as the bean testImportService ($testImport) */
	private void register(ExampleStaffImportService handler) {
		// Autowiring first injects the handler's dependencies; registerSingleton takes the object
		// as it is. The bean is reached as $testImport.
		context.getAutowireCapableBeanFactory().autowireBean(handler);
		((DefaultListableBeanFactory) context.getAutowireCapableBeanFactory()).registerSingleton("testImportService", handler);
	}

	/** the example's V2 handler over a copy of its template, its sheet 模板配置_员工 changed by edit */
	private static class EditedTemplateImport extends ExampleStaffImportService {
		/**
		 * Temporary copy of the template with the edit applied, deleted when the JVM exits.
		 */
		private final File template;

		EditedTemplateImport(Consumer<Sheet> edit) throws Exception {
			// Loads the V2 template from the class path, edits its configuration sheet, and writes
			// the copy that getTempletePath answers instead.
			Workbook workbook = WorkbookFactory.create(new ClassPathResource("excel/staff-import-v2.xlsx").getInputStream());
			edit.accept(workbook.getSheet("模板配置_员工"));
			template = File.createTempFile("staff-import-", ".xlsx");
			template.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(template)) {
				workbook.write(out);
			}
		}

		@Override
		public String getTempletePath() {
			return template.getPath();
		}
	}

	/** a workbook with the sheet 员工: the header row, then the rows given (strings and numbers) */
	private static MockMultipartFile workbook(String fileName, Object[]... rows) throws Exception {
		// The configuration expects the sheet 员工.
		return workbook(fileName, "员工", rows);
	}

	private static MockMultipartFile workbook(String fileName, String sheetName, Object[]... rows) throws Exception {
		// Only a lower-case ".xls" ending gives an HSSF workbook, so "STAFF.XLSX" is written as
		// XSSF.
		Workbook workbook = fileName.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		// The header row holds only 工号; data rows start at index 1.
		workbook.createSheet(sheetName).createRow(0).createCell(0).setCellValue("工号");
		for (int r = 0; r < rows.length; r++) {
			Row row = workbook.getSheet(sheetName).createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				// Numbers become numeric cells holding doubles; all else, dates included, become
				// text cells.
				if (rows[r][c] instanceof Number) {
					row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
				} else {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		// Part name "file" with no content type.
		return new MockMultipartFile("file", fileName, null, out.toByteArray());
	}

	private List<String> savedCodes() {
		// Sorted by code so the lists compare in a fixed order.
		return jdbc.queryForList("SELECT STAFF_CODE FROM EXAMPLE_STAFF ORDER BY STAFF_CODE", String.class);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void v2SavesTheGoodRowsAndAnswersTheBadOnes() throws Exception {
		// E900 already exists, so the row with E900 fails the check for an existing code; it stays
		// in the table beside the two saved rows.
		jdbc.update("INSERT INTO EXAMPLE_STAFF (STAFF_CODE, STAFF_NAME) VALUES ('E900', '已有')");
		// Two good rows, then ten rows that each break one rule.
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax", workbook("staff.xlsx",
				new Object[] { "E001", "张三", "男", 30, 8000.5, "1990-05-01", "zs@example.com" },
				new Object[] { "E002", "李四", "女", 25, 6000, "1998-12-31", "" },
				new Object[] { "", "缺工号", "男" },
				new Object[] { "E-03", "工号有横线", "男" },
				new Object[] { "E004", "名字超过二十个字的名字名字名字名字名字名字", "男" },
				new Object[] { "E005", "年龄不是数字", "男", "三十" },
				new Object[] { "E006", "工资三位小数", "男", 30, 100.125 },
				new Object[] { "E007", "日期不对", "男", 30, 100, "1990-13-45" },
				new Object[] { "E008", "未来出生", "男", 30, 100, "2999-01-01" },
				new Object[] { "E009", "邮箱不对", "女", 30, 100, "1991-02-03", "not-an-email" },
				new Object[] { "E010", "性别不对", "未知" },
				new Object[] { "E900", "工号已有", "男" }),
				"name", "imp1", "clazz", "$exampleStaffImport", "customerrorform", "2");
		// IS_SUCCESS "2" with E01: some rows saved, the rest answered; customerrorform "2" asks
		// for ERROR_MAP.
		assertEquals("2", reply.get("IS_SUCCESS"));
		assertEquals("E01", reply.get("STATUS"));
		assertEquals(2, reply.get("SAVED_COUNT"));
		assertEquals("已导入2条记录,以下记录有误,请修改后重新导入!请确认!", reply.get("INFO_MSG"));
		assertEquals(List.of("E001", "E002", "E900"), savedCodes());
		// The birthday text cell is stored as a date.
		assertEquals("1990-05-01", jdbc.queryForObject("SELECT DATE_FORMAT(BIRTHDAY, '%Y-%m-%d') FROM EXAMPLE_STAFF WHERE STAFF_CODE = 'E001'", String.class));

		List<Map<String, Object>> errorMap = (List<Map<String, Object>>) reply.get("ERROR_MAP");
		assertEquals(1, errorMap.size());
		assertEquals("员工", errorMap.get(0).get("SHEET_NAME"));
		// Index 5 is the sixth column; its settings come from the template's configuration.
		Map<String, Object> birthdayCol = ((List<Map<String, Object>>) errorMap.get(0).get("COLS")).get(5);
		assertEquals("BIRTHDAY", birthdayCol.get("KEY"));
		assertEquals("出生日期", birthdayCol.get("NAME"));
		assertEquals(100, birthdayCol.get("WIDTH"));
		assertEquals("ad", birthdayCol.get("TYPE"));
		assertEquals("center", birthdayCol.get("ALIGN"));
		assertEquals("date", birthdayCol.get("SORT"));
		// Error rows are keyed by name since their order is not checked; ten names means one row
		// per bad input.
		Map<String, Map<String, Object>> byName = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> row : (List<Map<String, Object>>) errorMap.get(0).get("DATAS")) {
			byName.put((String) row.get("STAFF_NAME"), row);
		}
		assertEquals(10, byName.size());
		assertEquals("工号:不能为空!", byName.get("缺工号").get("_ERRMSG_"));
		assertEquals("工号:数据类型不正确，此处只允许英文字母和数字!", byName.get("工号有横线").get("_ERRMSG_"));
		// The name is 21 characters against the limit of 20.
		assertEquals("姓名:最大长度超出允许范围!希望不高于20位，实际是21位。", byName.get("名字超过二十个字的名字名字名字名字名字名字").get("_ERRMSG_"));
		assertEquals("年龄:请输入数字!", byName.get("年龄不是数字").get("_ERRMSG_"));
		// 100.125 has three decimals against the 8.2 rule.
		assertEquals("工资:小数位数超长!希望小数点后最多2位，实际是3位。", byName.get("工资三位小数").get("_ERRMSG_"));
		assertEquals("出生日期:日期格式错误!", byName.get("日期不对").get("_ERRMSG_"));
		assertEquals("出生日期:最大日期时间超出许可范围!", byName.get("未来出生").get("_ERRMSG_"));
		assertEquals("邮箱:邮件地址格式不正确!", byName.get("邮箱不对").get("_ERRMSG_"));
		// The error row keeps the birthday as it was entered.
		assertEquals("1991-02-03", byName.get("邮箱不对").get("BIRTHDAY"));
		assertEquals("性别:数据超出许可范围!", byName.get("性别不对").get("_ERRMSG_"));
		assertEquals("工号:工号已存在!", byName.get("工号已有").get("_ERRMSG_"));
	}

	@Test
	public void v2WithTheDefaultErrorFormAnswersNoErrorMapAndReadsXls() throws Exception {
		// An .xls file without customerrorform: the bad row is dropped silently, with no
		// ERROR_MAP, IS_SUCCESS "1" and S99.
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax", workbook("staff.xls",
				new Object[] { "E001", "张三", "男", 30, 8000.5, "1990-05-01", "zs@example.com" },
				new Object[] { "", "缺工号", "男" }),
				"name", "imp1", "clazz", "$exampleStaffImport");
		assertEquals("1", reply.get("IS_SUCCESS"));
		assertEquals("S99", reply.get("STATUS"));
		assertEquals(1, reply.get("SAVED_COUNT"));
		assertNull(reply.get("ERROR_MAP"));
		assertEquals(List.of("E001"), savedCodes());
	}

	@Test
	public void v2ReadsAnUpperCaseXlsxExtension() throws Exception {
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax",
				workbook("STAFF.XLSX", new Object[] { "E001", "张三", "男" }), "name", "imp1", "clazz", "$exampleStaffImport");
		assertEquals("1", reply.get("IS_SUCCESS"));
		assertEquals(List.of("E001"), savedCodes());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void v2RefusesARequiredCellOfSpacesOnly() throws Exception {
		// A code of spaces only counts as empty.
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax", workbook("staff.xlsx",
				new Object[] { "E001", "张三", "男" }, new Object[] { "  ", "空白工号", "男" }),
				"name", "imp1", "clazz", "$exampleStaffImport", "customerrorform", "2");
		assertEquals(List.of("E001"), savedCodes());
		Map<String, Object> error = ((List<Map<String, Object>>) ((List<Map<String, Object>>) reply.get("ERROR_MAP")).get(0).get("DATAS")).get(0);
		assertEquals("工号:不能为空!", error.get("_ERRMSG_"));
	}

	@Test
	public void v2FailsAndSavesNothingWhenACellCheckThrows() throws Exception {
		// Every cell check throws, so the reply is success false with the exception's text, and no
		// row is saved.
		register(new ExampleStaffImportService() {
			@Override
			public ErrorMsg doCellValidate(MultipartHttpServletRequest request, HttpServletResponse reponse, SheetTemplate sheet,
					ColTemplate col, ArrayList<ExcelRowBean> list, ExcelRowBean rowBean, String value, Map<String, String> params) {
				throw new IllegalStateException("工号查不到");
			}
		});
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax",
				workbook("staff.xlsx", new Object[] { "E001", "张三", "男" }), "name", "imp1", "clazz", "$testImport");
		assertEquals(false, reply.get("success"));
		assertTrue(((String) reply.get("msg")).contains("工号查不到"));
		assertTrue(savedCodes().isEmpty());
	}

	@Test
	public void v2TemplateNamingTheSheetByIndexAnswersTheSheetNameAsText() throws Exception {
		// With row 1 cell 2 of the configuration set to "0", the sheet named 员工<新> is still
		// imported, and its name comes back HTML-escaped in INFO_MSG.
		register(new EditedTemplateImport(config -> config.getRow(1).getCell(2).setCellValue("0")));
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax",
				workbook("staff.xlsx", "员工<新>", new Object[] { "E001", "张三", "男" }),
				"name", "imp1", "clazz", "$testImport", "customerrorform", "2");
		assertEquals("Excel导入完成、以下是各Sheet导入成功的记录条数:<br>　　【员工&lt;新&gt;】Sheet : <span class='bitian'>1</span>条<br>请确认!",
				reply.get("INFO_MSG"));
		assertEquals(List.of("E001"), savedCodes());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void v2DatetimeColumnAnswersAfternoonTimes() throws Exception {
		// Row 14 cell 4 gets a column definition of type "at"; the row fails on 性别, so it comes
		// back in ERROR_MAP with its afternoon time kept as 15:30:00.
		register(new EditedTemplateImport(config -> config.getRow(14).getCell(4)
				.setCellValue("{\"width\":100,\"align\":\"center\",\"celltype\":\"at\",\"sort\":\"date\"}")));
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax",
				workbook("staff.xlsx", new Object[] { "E001", "张三", "不详", 30, 100, "1990-05-01 15:30:00" }),
				"name", "imp1", "clazz", "$testImport", "customerrorform", "2");
		Map<String, Object> error = ((List<Map<String, Object>>) ((List<Map<String, Object>>) reply.get("ERROR_MAP")).get(0).get("DATAS")).get(0);
		assertEquals("性别:数据超出许可范围!", error.get("_ERRMSG_"));
		assertEquals("1990-05-01 15:30:00", error.get("BIRTHDAY"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void v1SavesNothingWhenARowFailsAndAllRowsOtherwise() throws Exception {
		// The bad row is data row 2; with the header it is spreadsheet row 3, and 性别 is the third
		// column, C, hence C3.
		Object[] good = { "E001", "张三", "男", 30, 8000.5, "1990-05-01", "zs@example.com" };
		Map<String, Object> reply = upload(new MockHttpSession(), "/framework/upload.ajax",
				workbook("staff.xlsx", good, new Object[] { "E002", "李四", "不详" }),
				"name", "imp1", "clazz", "$exampleStaffImportV1");
		// Nothing is saved though E001 is valid.
		assertEquals("2", reply.get("IS_SUCCESS"));
		assertEquals("E01", reply.get("STATUS"));
		assertTrue(savedCodes().isEmpty());
		Map<String, Object> error = ((List<Map<String, Object>>) ((List<Map<String, Object>>) reply.get("ERROR_MAP")).get(0).get("DATAS")).get(0);
		assertEquals("C3", error.get("cell"));
		assertEquals("性别", error.get("chineseName"));
		assertEquals("不详", error.get("context"));
		assertEquals("数据超出许可范围!", error.get("_ERRMSG_"));

		// Second upload, all rows valid, as .xls: both are saved.
		reply = upload(new MockHttpSession(), "/framework/upload.ajax",
				workbook("staff.xls", good, new Object[] { "E002", "李四", "女" }),
				"name", "imp1", "clazz", "$exampleStaffImportV1");
		assertEquals("1", reply.get("IS_SUCCESS"));
		assertEquals("Excel导入完成、以下是各Sheet导入成功的记录条数:<br>　　【员工】Sheet : <span class='bitian'>2</span>条<br>请确认!", reply.get("INFO_MSG"));
		assertEquals(List.of("E001", "E002"), savedCodes());
	}

	@Test
	public void progressIsPolledWhileTheImportRunsAndNoFileAfter() throws Exception {
		// validating is released when the first cell check starts; goOn is released by the test to
		// let it go on.
		CountDownLatch validating = new CountDownLatch(1);
		CountDownLatch goOn = new CountDownLatch(1);
		ExampleStaffImportService slowImport = new ExampleStaffImportService() {
			@Override
			public ErrorMsg doCellValidate(MultipartHttpServletRequest request, HttpServletResponse reponse, SheetTemplate sheet,
					ColTemplate col, ArrayList<ExcelRowBean> list, ExcelRowBean rowBean, String value, Map<String, String> params)
					throws Throwable {
				validating.countDown();
				// Waits at most 10 seconds, then validates as the example does.
				goOn.await(10, TimeUnit.SECONDS);
				return super.doCellValidate(request, reponse, sheet, col, list, rowBean, value, params);
			}
		};
		// A bean name apart from testImportService, so cleanup leaves it; the finally block
		// removes it.
		context.getAutowireCapableBeanFactory().autowireBean(slowImport);
		DefaultListableBeanFactory beans = (DefaultListableBeanFactory) context.getAutowireCapableBeanFactory();
		beans.registerSingleton("slowImportService", slowImport);
		try {
			MockHttpSession session = new MockHttpSession();
			MockMultipartFile file = workbook("staff.xlsx", new Object[] { "E001", "张三", "男" }, new Object[] { "E002", "李四", "女" });
			// The upload runs on another thread; the shared session lets the polls find the import
			// by its name imp9.
			CompletableFuture<Map<String, Object>> running = CompletableFuture.supplyAsync(() -> {
				try {
					return upload(session, "/framework/upload.ajax", file, "name", "imp9", "clazz", "$slowImport");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			assertTrue(validating.await(10, TimeUnit.SECONDS));
			// While the first check waits: status S02, no row done, 2 in total.
			Map<String, Object> status = postJson(session, "/framework/queryUploadStatus.ajax", "{\"name\":\"imp9\"}");
			assertEquals("imp9", status.get("FILE_ID"));
			assertEquals("S02", status.get("STATUS"));
			assertEquals(0, status.get("CURRENT"));
			assertEquals(2, status.get("TOTAL"));
			goOn.countDown();
			// After the end a poll answers NO_FILE "1": the status for imp9 is no longer held.
			assertEquals("S99", running.get(20, TimeUnit.SECONDS).get("STATUS"));
			assertEquals("1", postJson(session, "/framework/queryUploadStatus.ajax", "{\"name\":\"imp9\"}").get("NO_FILE"));
		} finally {
			beans.destroySingleton("slowImportService");
		}
	}
}
