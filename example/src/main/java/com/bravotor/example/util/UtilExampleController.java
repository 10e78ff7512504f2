package com.bravotor.example.util;

import com.bravotor.cic.common.util.TfsFileUtils;
import com.bravotor.common.util.AuthUtils;
import com.bravotor.framework.core.config.ConfigAdapter;
import com.bravotor.framework.core.soa.ScfAdapter;
import com.bravotor.framework.core.util.CKUtils;
import com.bravotor.framework.core.util.CSVProperitesUtils;
import com.bravotor.framework.core.util.ConfigUtils;
import com.bravotor.framework.core.util.FileUtils;
import com.bravotor.framework.core.util.PathUtil;
import com.bravotor.framework.core.util.ZipUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The utility jobs as an application calls them: config, EJB and SCF calls, TFS file storage, zip,
 * CSV and text files. Each request runs one job and answers what it gave.
 */
@Controller
@RequestMapping("/example/util")
public class UtilExampleController {

	/** ConfigUtils over its default adapter (the program's settings) and the adapters of acws-example-context.xml, and CKUtils asking the config server */
	@RequestMapping("/config.ajax")
	@ResponseBody
	public Map<String, Object> config() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("defaultH2Url", ConfigUtils.getInstance().getFieldValue("acws.h2.url"));
		out.put("classpathTitle", ConfigUtils.getInstance("exampleClasspathConfig").getFieldValue("example.title"));
		out.put("filePageSize", ConfigUtils.getInstance("exampleFileConfig").getFieldValue("example.pageSize"));
		ConfigAdapter keeper = ConfigUtils.getInstance("exampleKeeperConfig");
		out.put("keeperPageSize", keeper.getFieldValue("pageSize"));
		out.put("keeperText", keeper.getValue());
		out.put("ckValueByPath", CKUtils.getValue("example/util"));
		out.put("ckPropertiesByDataIdAndGroup", CKUtils.getProperties("util", "example"));
		return out;
	}

	/** the user-admin platform's authority EJB through EjbAdapter, and an SCF service through ScfAdapter */
	@RequestMapping("/soa.ajax")
	@ResponseBody
	public Map<String, Object> soa() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("zhangsanOnReport", AuthUtils.getResources("zhangsan", "report"));
		out.put("zhangsanMayExport", AuthUtils.hasAuth("zhangsan", "report", "export"));
		out.put("lisiMayExport", AuthUtils.hasAuth("lisi", "report", "export"));
		ExampleScfService scf = (ExampleScfService) ScfAdapter.getInstance("exampleScfService");
		out.put("scfHello", scf.hello("ACWS"));
		return out;
	}

	/** a picture stored in TFS, fetched, measured and deleted */
	@RequestMapping("/tfs.ajax")
	@ResponseBody
	public Map<String, Object> tfs() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] picture = png.toByteArray();
		String suffix = TfsFileUtils.getImageDefaultTfsSuffix("photo.png");
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		String name = TfsFileUtils.putFile(picture, suffix);
		out.put("name", name);
		out.put("fetchedSameBytes", Arrays.equals(picture, TfsFileUtils.getFile(name, suffix)));
		out.put("resolutionSuffix", TfsFileUtils.getImageResolutionTfsSuffix(picture, "photo.png"));
		out.put("autoScaleResolutions", TfsFileUtils.getTfsClient().getAutoScaleImgResolutions());
		TfsFileUtils.deleteFile(name, suffix);
		out.put("fetchedAfterDelete", TfsFileUtils.getFile(name, suffix));
		return out;
	}

	/** an entry of a zip file, gzip, a CSV file as key -> row, text files in GBK and UTF-8 */
	@RequestMapping("/files.ajax")
	@ResponseBody
	public Map<String, Object> files() throws IOException {
		String dir = PathUtil.getAbsolutePath("classpath:example-util");
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		ZipFile zip = new ZipFile(dir + "/sample.zip");
		try {
			out.put("zipEntryString", ZipUtil.getFile2String(zip, "readme.txt"));
			out.put("zipEntryBytes", ZipUtil.getFile2Bytes(zip, "data/numbers.txt").length);
			InputStream in = ZipUtil.getFile2InputStream(zip, "data/numbers.txt");
			out.put("zipEntryStream", IOUtils.toString(in, "UTF-8"));
			in.close();
		} finally {
			zip.close();
		}
		out.put("gzipRoundTrip", ZipUtil.unGzipBytes(ZipUtil.toGzipBytes("压缩再解压")));
		CSVProperitesUtils csv = new CSVProperitesUtils(dir + "/cities.csv", "utf-8");
		out.put("csvHeader", csv.getHeader());
		out.put("csvRow0571", csv.getProperties("0571"));
		out.put("gbkText", new FileUtils().readFileToString(dir + "/gbk.txt"));
		out.put("utf8Text", new FileUtils().readFileToString(dir + "/utf8.txt"));
		return out;
	}
}
