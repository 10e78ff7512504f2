package com.bravotor.example.files;

import com.bravotor.framework.download.service.DownloadSimpleService;

import org.springframework.stereotype.Service;

/**
 * Simple download (service=$exampleStaffForm): the staff import form, i.e. the V2.0 import template,
 * whose sheet 员工 is filled in and uploaded again.
 */
@Service("exampleStaffFormService")
public class ExampleStaffFormService implements DownloadSimpleService {

	@Override
	public String getUri() {
		return ExampleFileService.classpathFile("excel/staff-import-v2.xlsx");
	}
}
