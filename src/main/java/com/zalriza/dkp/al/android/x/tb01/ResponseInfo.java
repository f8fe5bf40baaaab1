package com.zalriza.dkp.al.android.x.tb01;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Status code and UTF-8 body text of one TB01 reply.
 */
public class ResponseInfo {

	private final int statusCode;
	private final String body;

	public ResponseInfo(HttpResponse response) throws Exception {
		statusCode = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final String getBody() {
		return body;
	}
}
