/*
 * Wraps one lazily created DynamicTfsClient for storing, reading and deleting byte arrays in a
 * small-file store, adds an HTTP download path built from a stored name, and offers helpers that
 * derive ids, types and suffixes from file names, plus local file read and write. The store
 * operations are synchronized on the class, so calls from different threads run one at a time and
 * share the same client created on first use.
 */
package com.bravotor.cic.common.util;

import com.bravotor.tfswrapper.client.DynamicTfsClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class TfsFileUtils {

    private static final Log  log       = LogFactory.getLog(TfsFileUtils.class);
    private static DynamicTfsClient tfsClient = null;

    /**
     * Creates the client on the first call and returns that same instance afterwards; the value
     * stored is the result of init(), so every caller gets an initialized client.
     */
    public static synchronized DynamicTfsClient getTfsClient() {
        if (tfsClient == null) {
            synchronized (TfsFileUtils.class) {
                if (tfsClient == null) {
                	tfsClient = new DynamicTfsClient("testAppKey").init();
                }
            }
        }
        return tfsClient;
    }

    public static synchronized String putFile(byte[] data,
                                              String tfsSuffix) {
        // Defaults to tryCount 2, which allows three upload attempts in total.
        return putFile(data, tfsSuffix, 2);
    }

    public static synchronized String putFile(byte[] data,
                                              String tfsSuffix,
                                              int tryCount) {
        // Rejects null or empty data before any network call is made.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("putFile()参数data 不能为空。");
        }
        String tfsName = null;
        int count = 0;
        // Loops until the client returns a non-null name, and an exception counts as a failed
        // attempt. With tryCount 2, failures on attempts 1 and 2 log and retry, and the check
        // after attempt 3 sees count 3 > 2 and throws. An empty but non-null name ends the loop
        // after the error log and is returned if the count check passes.
        while (tfsName == null) {
            try {
                // 上传文件
                tfsName = getTfsClient().putFile(data, null, tfsSuffix);
            } catch (Exception e) {
                tfsName = null;
            }
            count++;
            if (StringUtils.isBlank(tfsName)) {
                log.error("小文件系统网络问题,正在重试第" + count + "次！");
            }
            if (count > tryCount) {
                throw new RuntimeException("小文件系统重试" + tryCount + "次还是失败!");
            }
        }
        return tfsName;
    }

    /**
     * 根据单个文件的路径名从文件系统获取文件
     * 
     * @param tfsFileName 文件名
     * @return byte[]
     */
    public static synchronized byte[] getFile(String tfsFileName,
                                              String tfsSuffix) {
        // A blank name returns null without contacting the store.
        if (StringUtils.isBlank(tfsFileName)) {
            return null;
        }
        return getTfsClient().getFileAsBytes(tfsFileName, tfsSuffix);
    }

    /**
     * 根据单个文件的路径名从文件系统删除文件
     * 
     * @param tfsFileName
     */
    public static synchronized void deleteFile(String tfsFileName,
                                               String tfsSuffix) {
        // A blank name is ignored and nothing is deleted.
        if (StringUtils.isBlank(tfsFileName)) {
            return;
        }
        getTfsClient().deleteFile(tfsFileName, tfsSuffix);
    }

    public static synchronized byte[] getFileByHttp(String baseUrl, String tfsFileName, String tfssuffix) {
	    Connection.Response resultImageResponse=null;
		try {
			// Builds the path as baseUrl/content_<name>_default.<suffix>, so name abc and suffix
			// jpg request /content_abc_default.jpg under baseUrl. Content type is ignored so that
			// binary bodies are accepted.
			resultImageResponse = Jsoup.connect(baseUrl+"/content_"+tfsFileName+"_default."+tfssuffix).ignoreContentType(true).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    // Returns null when the request threw or the status is not 200.
	    if(resultImageResponse!=null&&resultImageResponse.statusCode()==200){
	    	return resultImageResponse.bodyAsBytes();
	    }
		return null;
	}
    
    public static String getImageDefaultTfsSuffix(String fileName) {
        String suffix = getImageSuffix(fileName);
        // photo.jpg gives default.jpg, and a blank name gives just default.
        return "default" + suffix;
    }

    /**
     * getImageFileId:(获取图片Id). <br/>
     *
     * @param fileName
     * @return
     */
    public static String getImageFileId(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return "";
        }
        // Cuts at the first dot, so a.b.jpg gives a. With no dot the index is -1, which
        // commons-lang substring counts from the end, so abc gives ab.
        int index = StringUtils.indexOf(fileName, ".");
        return StringUtils.substring(fileName, 0, index);
    }

    /**
     * getImageType:(获取图片类型). <br/>
     *
     * @param fileName
     * @return
     */
    public static String getImageType(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return "";
        }
        // Takes the text after the last dot, so a.b.jpg gives jpg. With no dot, index+1 is 0 and
        // the whole name is returned.
        int index = StringUtils.lastIndexOf(fileName, ".");
        return StringUtils.substring(fileName, index+1);
    }
    public static String getImageSuffix(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return "";
        }
        // Keeps the dot, so a.jpg gives .jpg. With no dot the -1 start counts from the end, so abc
        // gives c.
        int index = StringUtils.lastIndexOf(fileName, ".");
        return StringUtils.substring(fileName, index);
    }

    public static String getImageResolutionTfsSuffix(byte[] bytes, String fileName) {
        if (bytes == null || bytes.length == 0 || StringUtils.isBlank(fileName)) {
            return "";
        }

        // Joins the first two entries of the array from ImageUtils.getImageWH with x and the
        // name's suffix, so {800, 600} and a.png give 800x600.png.
        int wh[] = ImageUtils.getImageWH(bytes);
        int index = StringUtils.lastIndexOf(fileName, ".");
        String suffix = StringUtils.substring(fileName, index);
        return wh[0] + "x" + wh[1] + suffix;
    }

    public static byte[] getBytes(String filePath){
        try {
            // Any read failure, including a missing file, returns null instead of throwing.
            return FileUtils.readFileToByteArray(new File(filePath));
        } catch (IOException e) {
            return null;
        }
    }

    public static void getFile(byte[] bfile, String filePath,String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            // Creates missing directories, then writes the whole array, replacing any existing
            // file of that name. Errors are printed and not rethrown.
            File dir = new File(filePath);
            if (!dir.exists()) {//判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes the bytes before the file stream is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
