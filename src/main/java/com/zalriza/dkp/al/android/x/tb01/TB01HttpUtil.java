package com.zalriza.dkp.al.android.x.tb01;

import com.zalriza.dkp.al.android.TransBoxApplication;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

/**
 * Blocking HTTP POSTs of the TB01 protocol to the app's URL setting (KEY_URL, saved by X000) +
 * the service path. The body is the request's JSON; a multipart request carries it in the part
 * "data" and the binary slots b1..b4 in "file1".."file4" (null slots are left out).
 */
public class TB01HttpUtil {

	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(15000).setSocketTimeout(30000).build();

	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setDefaultRequestConfig(CONFIG).setMaxConnPerRoute(16).setMaxConnTotal(32).build();

	/** The TB01 base URL: the app's setting, or the server property when nothing was saved yet. */
	static final String baseUrl() throws Exception {
		String url = TransBoxApplication.instance == null ? "" : TransBoxApplication.instance.getUrl();
		if (url == null || url.length() == 0) {
			String server = System.getProperty("transbox.server");
			if (server == null) throw new Exception("NO_SERVER_URL");
			url = server + "/tb/1";
		}
		return url;
	}

	public static final HttpResponse post(String path, JSONObject data) throws Exception {
		HttpPost post = new HttpPost(baseUrl() + path);
		post.setHeader("Connection", "close");
		post.setEntity(new StringEntity(data.toString(), ContentType.create("application/json", StandardCharsets.UTF_8)));
		return CLIENT.execute(post);
	}

	public static final HttpResponse postMultipart(String path, JSONObject data, byte[] b1, byte[] b2, byte[] b3, byte[] b4) throws Exception {
		HttpPost post = new HttpPost(baseUrl() + path);
		post.setHeader("Connection", "close");
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addTextBody("data", data.toString(), ContentType.create("application/json", StandardCharsets.UTF_8));
		byte[][] parts = {b1, b2, b3, b4};
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				builder.addBinaryBody("file" + (i + 1), parts[i], ContentType.APPLICATION_OCTET_STREAM, "file" + (i + 1));
			}
		}
		post.setEntity(builder.build());
		return CLIENT.execute(post);
	}

	/** Fails on any HTTP status but 200; the server's own error codes travel in a 200 reply. */
	public static final void checkResponse(ResponseInfo ri) throws Exception {
		if (ri.getStatusCode() != 200) {
			throw new Exception("HTTP_" + ri.getStatusCode());
		}
	}
}
