/*
 * Writes the whole staff table as UTF-8 CSV: a Chinese header line, then one CRLF-ended line per
 * row in COLUMNS order, quoting fields that hold commas, quotes or line breaks.
 */
package com.bravotor.example.files;

import com.bravotor.framework.download.DownloadOutputStream;
import com.bravotor.framework.download.DownloadResponse;
import com.bravotor.framework.download.service.DownloadCustomService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

/**
 * Custom download (service=$exampleStaffCsv): writes the staff list itself, as UTF-8 CSV.
 */
@Service("exampleStaffCsvService")
public class ExampleStaffCsvService implements DownloadCustomService {
	/**
	 * This order must match the header line's columns.
	 */
	private static final String[] COLUMNS = { "STAFF_CODE", "STAFF_NAME", "GENDER", "AGE", "SALARY", "BIRTHDAY", "EMAIL" };

	@Resource(name = "exampleStaffDao")
	private ExampleStaffMysqlDaoImpl staffDao;

	@Override
	public void doDownload(HttpServletRequest request, DownloadResponse response, DownloadOutputStream out, Map params) {
		StringBuilder csv = new StringBuilder("工号,姓名,性别,年龄,工资,出生日期,邮箱\r\n");
		// The range 1 to Integer.MAX_VALUE reads every row in one call, so the whole file is built
		// in memory.
		for (Map<String, Object> staff : staffDao.selectStaffs(1, Integer.MAX_VALUE)) {
			for (int i = 0; i < COLUMNS.length; i++) {
				// A null value becomes an empty field.
				String value = staff.get(COLUMNS[i]) == null ? "" : String.valueOf(staff.get(COLUMNS[i]));
				// a value with a comma, quote or line break is quoted, its quotes doubled
				csv.append(i == 0 ? "" : ",").append(value.matches("(?s).*[,\"\r\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
			}
			csv.append("\r\n");
		}
		try {
			// The interface declares no IOException, so it is rethrown unchecked.
			out.write(csv.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
