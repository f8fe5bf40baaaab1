/*
 * Fetches a URL with a blocking OkHttp GET and returns the whole response body as a string,
 * whatever the HTTP status; network failures surface as IOException.
 */
package com.zalriza.dkp.al.android.x.co.di;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class XDeviceIpInfo {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();
    public String fetch(String url)
            throws IOException {
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request).execute().body().string();
    }
}
