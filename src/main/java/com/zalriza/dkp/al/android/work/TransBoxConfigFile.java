/*
 * Reads and writes one TransBoxConfigData as the first line of a file at a fixed path. write
 * replaces the file with toJson output, read parses its first line with fromJson, and reset
 * deletes the file and then writes the empty configuration.
 */
package com.zalriza.dkp.al.android.work;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public final class TransBoxConfigFile {

	private String filePath;

	public TransBoxConfigFile(String filePath) {
		this.filePath = filePath;
	}

	public final boolean exists() {

		try {
			File file = new File(this.filePath);
			return file.exists();
		} catch (Exception e) {
			// A failing check prints the trace and reports false.
			e.printStackTrace();
		}

		return false;
	}

	public final void reset() throws Exception {
		TransBoxConfigData emptyData = TransBoxConfigData.createEmpty();
		delete();
		// If write throws after delete, the file stays deleted.
		write(emptyData);
	}

	public final void write(TransBoxConfigData configData) throws Exception {

		File file = new File(this.filePath);

		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			bw.write(configData.toJson());
		} finally {
			bw.close();
		}
	}

	public final TransBoxConfigData read() throws Exception {

		File file = new File(this.filePath);

		BufferedReader br = new BufferedReader(new FileReader(file));
		try {

			// An empty file gives null here, and fromJson then fails.
			String line = br.readLine();

			TransBoxConfigData configData = TransBoxConfigData.fromJson(line);

			return configData;
		} finally {
			br.close();
		}
	}

	public final void delete() {

		File file = new File(this.filePath);
		if (file.exists()) {
			// The boolean result of delete is not checked.
			file.delete();
		}
	}

}
