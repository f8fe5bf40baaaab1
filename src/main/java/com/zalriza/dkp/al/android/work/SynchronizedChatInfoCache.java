/*
 * Persists one SynchronizedChatInfo as a single line of JSON in the file "prchat" plus suffix
 * inside the directory. save replaces the file content with toJson output, and load parses only
 * the first line, which works because JSONObject.toString escapes line breaks inside values.
 */
package com.zalriza.dkp.al.android.work;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class SynchronizedChatInfoCache {

	private String directory;
	private String suffix;

	public SynchronizedChatInfoCache(String directory, String suffix) {
		this.directory = directory;
		this.suffix = suffix;
	}

	private final String getFilePath() {
		return directory + File.separatorChar + "prchat" + suffix;
	}

	public final void save(SynchronizedChatInfo chat) throws Exception {
		String filePath = getFilePath();
		File f = new File(filePath);

		BufferedWriter out = new BufferedWriter(new FileWriter(f));
		try {
			out.write(chat.toJson());
		} finally {
			out.close();
		}
	}

	public final boolean exists() {
		String filePath = getFilePath();
		File f = new File(filePath);
		return f.exists();
	}

	public final SynchronizedChatInfo load() throws Exception {
		
		String filePath = getFilePath();
		
		BufferedReader in = new BufferedReader(new FileReader(new File(filePath)));
		try {
			// readLine returns null for an empty file, and fromJson then fails instead of
			// returning an empty chat.
			String jsonLine = in.readLine();
			return SynchronizedChatInfo.fromJson(jsonLine);
		} finally {
			// Closing in finally releases the reader whether parsing succeeds or throws.
			in.close();
		}		
	}
	
}
