/*
 * Reads a whole file into memory and copies one file to another. readBytes reports IOException by
 * returning null, while copyFile passes it to the caller.
 */
package com.zalriza.dkp.al.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * File(s) related
 *
 */
public final class FileUtil {


	//-------------------------------------------------


	public static final byte[] readBytes(File file){

		// A missing or unreadable file is caught below and returns null.
		try {
			InputStream
					is = new FileInputStream(file);

			try {
				ByteArrayOutputStream
						baos = new ByteArrayOutputStream();

				byte[]
						buffer = new byte[1024 * 10];

				int read;

				// Reads 10 KB chunks until read returns -1 at end of file.
				while (true) {

					read= is.read(buffer);
					if (-1 == read) break;
					baos.write(buffer, 0, read);
				}

				return baos.toByteArray();

			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final byte[] readBytes(String filePath) throws IOException {

		return readBytes(new File(filePath));
	}


	//-------------------------------------------------


	public static final void copyFile(File source, File dest) throws IOException {

		FileInputStream
				inStream = new FileInputStream(source);
		FileOutputStream
				outStream;
		// If the destination can't be opened, the already-open source stream is closed before
		// rethrowing.
		try {
			outStream = new FileOutputStream(dest);
		} catch (IOException e) {
			inStream.close();
			throw e;
		}

		try {

			FileChannel
					inChannel = inStream.getChannel(),
					outChannel = outStream.getChannel();

			try {
				// Copies the whole source, from offset 0 for size() bytes, in a single transferTo
				// call.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally {
				outChannel.close();
				inChannel.close();
			}
		} finally {
			outStream.close();
			inStream.close();
		}
	}
}
