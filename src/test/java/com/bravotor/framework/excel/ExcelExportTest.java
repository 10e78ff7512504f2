/*
 * Checks ExcelUtils.export two ways that must give the same sheet: through download2 with rows
 * from EXAMPLE_STAFF, and called directly with a map of title, count and staffs. exportWith builds
 * tiny templates in memory to check rows without cells and a #foreach after gaps. rows flattens
 * the output sheet into one string per row, as displayed, so whole sheets compare as lists.
 */
package com.bravotor.framework.excel;

import static org.junit.Assert.assertEquals;

import com.bravotor.framework.AcwsWebTestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.web.MockHttpSession;

/**
 * Excel export through the example's template excel/staff-export.xlsx: ${} cells and a #foreach block of two rows.
 */
public class ExcelExportTest extends AcwsWebTestBase {
	/** the sheet 员工名单 for the staff E001 and E002, one line a row, cells as shown, separated by | */
	private static final List<String> EXPORTED = List.of("二〇二六年员工名单", "共2人", "工号|姓名|性别|年龄|工资",
			"E001|张三|男|30|8,000.50", "|出生日期|1990-05-01|邮箱|zs@example.com",
			"E002|李四|女|25|6,000.00", "|出生日期||邮箱|", "合计|2");

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM EXAMPLE_STAFF");
	}

	/**
	 * DataFormatter gives each cell's displayed text, so 8000.5 in a two-decimal format reads
	 * "8,000.50"; a missing cell formats as "", and a row without cells has getLastCellNum -1 and
	 * gives "". Iterating the sheet visits only rows that exist.
	 */
	private static List<String> rows(byte[] workbook) throws Exception {
		Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(workbook)).getSheet("员工名单");
		DataFormatter formatter = new DataFormatter();
		List<String> rows = new ArrayList<String>();
		for (Row row : sheet) {
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < row.getLastCellNum(); c++) {
				line.append(c == 0 ? "" : "|").append(formatter.formatCellValue(row.getCell(c)));
			}
			rows.add(line.toString());
		}
		return rows;
	}

	/**
	 * SALARY is built from text, so the BigDecimal keeps its scale, as in "8000.50".
	 */
	private static Map<String, Object> staff(String code, String name, String gender, int age, String salary, String birthday, String email) {
		Map<String, Object> staff = new HashMap<String, Object>();
		staff.put("STAFF_CODE", code);
		staff.put("STAFF_NAME", name);
		staff.put("GENDER", gender);
		staff.put("AGE", age);
		staff.put("SALARY", new BigDecimal(salary));
		staff.put("BIRTHDAY", birthday);
		staff.put("EMAIL", email);
		return staff;
	}

	@Test
	public void exportFillsTheTemplateWithOneBlockPerStaff() throws Exception {
		// The same two staff as EXPORTED, the second with no birthday or email.
		jdbc.update("INSERT INTO EXAMPLE_STAFF (STAFF_CODE, STAFF_NAME, GENDER, AGE, SALARY, BIRTHDAY, EMAIL) VALUES "
				+ "('E001', '张三', '男', 30, 8000.5, '1990-05-01', 'zs@example.com'), ('E002', '李四', '女', 25, 6000, NULL, NULL)");
		byte[] downloaded = download2(new MockHttpSession(),
				"{service:'$exampleStaffExport',fileName:'staff.xlsx',title:'二〇二六年员工名单'}").getContentAsByteArray();
		assertEquals(EXPORTED, rows(downloaded));
	}

	@Test
	public void exportCalledByApplicationCodeGivesTheSameWorkbook() throws Exception {
		// The keys title, count and staffs are what the template reads.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", "二〇二六年员工名单");
		data.put("count", 2);
		data.put("staffs", List.of(staff("E001", "张三", "男", 30, "8000.50", "1990-05-01", "zs@example.com"),
				staff("E002", "李四", "女", 25, "6000.00", null, null)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelUtils.export(data, new ClassPathResource("excel/staff-export.xlsx").getFile().getPath(), out);
		assertEquals(EXPORTED, rows(out.toByteArray()));
	}

	/** ExcelUtils.export of the staff E001 and E002 (count 2) through a template sheet 员工名单 made by fill */
	private static List<String> exportWith(Consumer<Sheet> fill) throws Exception {
		// The template is written to a temporary file because export takes a path.
		XSSFWorkbook template = new XSSFWorkbook();
		fill.accept(template.createSheet("员工名单"));
		File file = File.createTempFile("staff-export-", ".xlsx");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			template.write(out);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("count", 2);
		// Only count and STAFF_CODE are read by the templates below; the other values just fill
		// the rows.
		data.put("staffs", List.of(staff("E001", "张三", "男", 30, "1", null, null), staff("E002", "李四", "女", 25, "1", null, null)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelUtils.export(data, file.getPath(), out);
		return rows(out.toByteArray());
	}

	@Test
	public void exportKeepsRowsWithoutCells() throws Exception {
		// Row 1 has only a height and no cells; it must stay as an empty line between the filled
		// rows.
		assertEquals(List.of("共|2", "", "合计"), exportWith(sheet -> {
			sheet.createRow(0).createCell(0).setCellValue("共");
			sheet.getRow(0).createCell(1).setCellValue("${count}");
			sheet.createRow(1).setHeightInPoints(30);
			sheet.createRow(2).createCell(0).setCellValue("合计");
		}));
	}

	@Test
	public void exportTakesTheForeachRowAfterAMissingOrEmptyRow() throws Exception {
		// Row 1 is missing after the marker; the block is rows 2 and 3 (row 3 has only a height),
		// repeated per staff, which gives code then empty line twice, and neither marker row is
		// kept.
		assertEquals(List.of("E001", "", "E002", ""), exportWith(sheet -> {
			sheet.createRow(0).createCell(0).setCellValue("#foreach staff in ${staffs}");
			sheet.createRow(2).createCell(0).setCellValue("${staff.STAFF_CODE}");
			sheet.createRow(3).setHeightInPoints(30);
			sheet.createRow(4).createCell(0).setCellValue("#end");
		}));
	}
}
