package com.zalriza.dkp.al.android.x.tb01;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Status code and raw body of a binary TB01 reply, kept in memory or streamed to a file.
 */
public class ResponseInfoBytes {

	private final int statusCode;
	private byte[] body;

	public ResponseInfoBytes(HttpResponse response) throws Exception {
		statusCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
	}

	/** Writes the body to savePath; getBody() is then null. */
	public ResponseInfoBytes(HttpResponse response, String savePath) throws Exception {
		statusCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		try (OutputStream out = new FileOutputStream(savePath)) {
			if (entity != null) {
				try (InputStream in = entity.getContent()) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				}
			}
		}
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final byte[] getBody() {
		return body;
	}
}
