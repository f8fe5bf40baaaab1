/*
 * Persists one SynchronizedTransBoxContact as a single JSON line in the file "pr" plus suffixB
 * inside the directory. save replaces the file content with toJson output, and load parses the
 * first line back.
 */
package com.zalriza.dkp.al.android.work;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SynchronizedTransBoxContactCache {

	private String directory;
	private String suffix;
	private String suffixB;

	public SynchronizedTransBoxContactCache(String directory, String suffix, String suffixB) {
		this.directory = directory;
		this.suffix = suffix;
		this.suffixB = suffixB;
	}

	/**
	 * With directory "/d", suffixB "x" and '/' as separator the path is "/dprx" minus nothing,
	 * that is "/d/prx".
	 */
	private final String getFilePath() {
		return directory + File.separatorChar + "pr" + suffixB;
	}

	public final void save(SynchronizedTransBoxContact contact)
			throws Exception {
		String filePath = getFilePath();
		File f = new File(filePath);

		BufferedWriter out = new BufferedWriter(new FileWriter(f));
		try {
			out.write(contact.toJson());
		} finally {
			out.close();
		}
	}

	public final boolean exists() {
		String filePath = getFilePath();
		File f = new File(filePath);
		return f.exists();
	}

	public final SynchronizedTransBoxContact load() throws Exception {
		String filePath = getFilePath();
		BufferedReader in = new BufferedReader(new FileReader(new File(
				filePath)));
		try {
			// Only the first line is read; toJson output has no raw line breaks, and an empty file
			// yields null, which fromJson rejects.
			String jsLine = in.readLine();
			return SynchronizedTransBoxContact.fromJson(jsLine);
		} finally {
			// Closing in finally releases the reader whether parsing succeeds or throws.
			in.close();
		}
	}
}
