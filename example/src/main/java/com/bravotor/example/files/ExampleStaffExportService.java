package com.bravotor.example.files;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.download.DownloadOutputStream;
import com.bravotor.framework.download.DownloadResponse;
import com.bravotor.framework.download.DownloadStatus;
import com.bravotor.framework.excel.DownloadExcelService;
import com.bravotor.framework.excel.ExcelUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

/**
 * Excel export (service=$exampleStaffExport): the staff list through the template excel/staff-export.xlsx
 * (${title} from the download parameters, ${count}, and a two-row #foreach block per staff). The rows are
 * read page by page while the workbook is written; /framework/cancelDownload.ajax interrupts this thread,
 * and the next page is then no longer read.
 */
@Service("exampleStaffExportService")
public class ExampleStaffExportService implements DownloadExcelService {
	private static final int PAGE_SIZE = 500;

	@Resource(name = "exampleStaffDao")
	private ExampleStaffMysqlDaoImpl staffDao;

	@Override
	public void doDownloadExcel(HttpServletRequest request, DownloadResponse response, DownloadOutputStream out,
			Map<String, Object> params, DownloadStatus downloadStatus) {
		int count = staffDao.countStaffs();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", params.get("title"));
		data.put("count", count);
		data.put("staffs", staffs(count));
		ExcelUtils.export(data, ExampleFileService.classpathFile("excel/staff-export.xlsx"), out, downloadStatus);
	}

	/** the first count rows, read a page at a time */
	protected Iterator<Map<String, Object>> staffs(final int count) {
		return new Iterator<Map<String, Object>>() {
			private int read = 0;
			private Iterator<Map<String, Object>> page = Collections.emptyIterator();

			@Override
			public boolean hasNext() {
				return read < count;
			}

			@Override
			public Map<String, Object> next() {
				if (!page.hasNext()) {
					if (Thread.interrupted()) {
						throw new BusinessException("导出已取消！");
					}
					page = staffDao.selectStaffs(read + 1, read + PAGE_SIZE).iterator();
				}
				read++;
				return page.next();
			}
		};
	}
}
