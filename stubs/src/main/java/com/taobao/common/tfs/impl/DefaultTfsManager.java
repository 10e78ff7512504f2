/*
 * Stand-in for the TFS client (com.taobao.common.tfs.impl.DefaultTfsManager of the Taobao File
 * System, not on Maven Central): only the members ACWS calls. Instead of sending files to a TFS
 * cluster it keeps them in a local directory, the system property tfs.dir (default: tfs under the
 * user's home). Each new file gets a TFS-style name ('T', the cluster index, 16 random letters and
 * digits) and is stored as <name>_<suffix> (<name> without a suffix), so it is found again only
 * with the suffix it was saved with, as in TFS.
 */
package com.taobao.common.tfs.impl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;

public class DefaultTfsManager {
	private static final String NAME_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final SecureRandom random = new SecureRandom();

	private char tfsClusterIndex = '1';

	public void setTfsClusterIndex(char tfsClusterIndex) {
		this.tfsClusterIndex = tfsClusterIndex;
	}

	/** the name server, its timeout and the client's cache: nothing to reach or cache in a local directory */
	public void setMasterIP(String masterIP) {
	}

	public void setTimeout(int timeout) {
	}

	public void setMaxCacheItemCount(int maxCacheItemCount) {
	}

	public void setMaxCacheTime(int maxCacheTime) {
	}

	public void destroy() {
	}

	/** saves a local file; tfsFileName null: a new name. Returns the name, or null when it failed */
	public String saveFile(String localFileName, String tfsFileName, String tfsSuffix) {
		try {
			return saveFile(Files.readAllBytes(new File(localFileName).toPath()), tfsFileName, tfsSuffix);
		} catch (IOException e) {
			return null;
		}
	}

	/** saves the data; tfsFileName null: a new name. Returns the name, or null when it failed */
	public synchronized String saveFile(byte[] data, String tfsFileName, String tfsSuffix) {
		String name = tfsFileName;
		while (name == null || (tfsFileName == null && file(name, tfsSuffix).exists())) {
			StringBuilder sb = new StringBuilder("T").append(tfsClusterIndex);
			for (int i = 0; i < 16; i++) {
				sb.append(NAME_CHARS.charAt(random.nextInt(NAME_CHARS.length())));
			}
			name = sb.toString();
		}
		try {
			File file = file(name, tfsSuffix);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
			return name;
		} catch (IOException e) {
			return null;
		}
	}

	/** writes the file to out; false when there is no such file */
	public boolean fetchFile(String tfsFileName, String tfsSuffix, OutputStream out) {
		File file = file(tfsFileName, tfsSuffix);
		if (!file.isFile()) {
			return false;
		}
		try {
			Files.copy(file.toPath(), out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** saves the file as a local file; false when there is no such file */
	public boolean fetchFile(String tfsFileName, String tfsSuffix, String localFileName) {
		File file = file(tfsFileName, tfsSuffix);
		if (!file.isFile()) {
			return false;
		}
		try {
			Files.copy(file.toPath(), new File(localFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** deletes the file; false when there is no such file */
	public boolean unlinkFile(String tfsFileName, String tfsSuffix) {
		return file(tfsFileName, tfsSuffix).delete();
	}

	private File file(String tfsFileName, String tfsSuffix) {
		String dir = System.getProperty("tfs.dir", System.getProperty("user.home") + File.separator + "tfs");
		return new File(dir, tfsSuffix == null ? tfsFileName : tfsFileName + "_" + tfsSuffix);
	}
}
