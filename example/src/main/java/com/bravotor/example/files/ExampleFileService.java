package com.bravotor.example.files;

import com.bravotor.framework.upload.common.UploadStatus;
import com.bravotor.framework.upload.service.impl.UploadBaseService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Upload handler (clazz=$exampleFile): keeps the file under the web application's upload/ folder
 * and answers FILE_NAME (the name sent) and FILE_PATH (where it is kept, from the web root).
 */
@Service("exampleFileService")
public class ExampleFileService extends UploadBaseService {

	@Override
	public Map doExcute(MultipartHttpServletRequest request, HttpServletResponse reponse, CommonsMultipartFile file,
			Map<String, String> params, UploadStatus status) throws Throwable {
		doSwithStatus(status, "S01", 1);
		Map<String, Object> outputData = new HashMap<String, Object>();
		// The name as sent; the stored file gets a random name.
		outputData.put("FILE_NAME", file.getOriginalFilename());
		outputData.put("FILE_PATH", store(request, file, "upload"));
		doProcessing(status);
		return outputData;
	}

	/**
	 * writes the file as folder/<random name>.<extension> below the web root; returns that path. An extension that the
	 * servlet container runs as code (JSP: jsp, jspx, jspf, xsp) is not kept: the file is then folder/<random name>
	 */
	static String store(HttpServletRequest request, CommonsMultipartFile file, String folder) throws IOException {
		String extension = FilenameUtils.getExtension(file.getOriginalFilename());
		// The random name keeps two uploads of one name apart. The check is case-insensitive:
		// "a.JSPX" gives "upload/<uuid>", "a.txt" gives "upload/<uuid>.txt", and "readme", with an
		// empty extension, gives "upload/<uuid>.".
		String path = folder + "/" + UUID.randomUUID() + (extension.matches("(?i)jsp.*|xsp") ? "" : "." + extension);
		File dest = new File(request.getServletContext().getRealPath("/"), path);
		// Creates the folder on the first upload; transferTo fails if it still does not exist.
		dest.getParentFile().mkdirs();
		file.transferTo(dest);
		return path;
	}

	/**
	 * the file path of one of the example's resources (templates); PathUtil takes a path starting with "/" as it is,
	 * while "classpath:" paths are taken from the first class path folder only (WEB-INF/classes in a war)
	 */
	static String classpathFile(String name) {
		try {
			// getFile works only for a resource that is a plain file on disk; otherwise the
			// IOException becomes an IllegalStateException.
			return new ClassPathResource(name).getFile().getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
