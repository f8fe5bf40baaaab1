/*
 * Stores one string in a single file named "pt" plus the suffix inside the given directory and
 * reads it back as UTF-8. save replaces the whole file content, and exists and load check and read
 * that same path.
 */
package com.zalriza.dkp.al.android.work;

import com.zalriza.dkp.al.android.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class PhotoCache {

	private String directory;
	private String suffix;

	public PhotoCache(String directory, String suffix) {
		this.directory = directory;
		this.suffix = suffix;
	}

	/**
	 * With directory "/d", suffix "x" and '/' as separator the path is "/d/ptx".
	 */
	public final String getFilePath() {
		return directory + File.separatorChar + "pt" + suffix;
	}

	public final void save(String content) throws Exception {
		String filePath = getFilePath();
		File f = new File(filePath);

		BufferedWriter out = new BufferedWriter(new FileWriter(f));
		try {
			out.write(content);
		} finally {
			// Closing in finally releases the file and flushes the buffer even when write throws.
			out.close();
		}
	}

	public final boolean exists() {
		String filePath = getFilePath();
		File f = new File(filePath);
		return f.exists();
	}

	public final String load() throws Exception {
		String filePath = getFilePath();
		byte[] bytes = FileUtil.readBytes(filePath);
		String content = new String(bytes, "UTF-8");
		return content;
	}
}
