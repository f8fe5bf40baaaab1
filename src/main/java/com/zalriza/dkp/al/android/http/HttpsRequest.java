/*
 * Builds a form-encoded parameter string, sends it over HttpsURLConnection or HttpURLConnection
 * depending on the URL prefix, and collects the reply. Parameters must be added before sending.
 * GET moves them into the query string, and every other method writes them as the request body.
 * The response code is always stored, but only a 200 reply is read into the response buffer and
 * reported as true.
 */
package com.zalriza.dkp.al.android.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsRequest {

    // Constants
    private final String charset = "UTF-8";

    // Members
    private String url;
    private String method = "POST";
    /**
     * Stays 0 until sendRequest gets a status code back from the server.
     */
    private int responseCode;

    final private StringBuilder body = new StringBuilder();
    final private StringBuilder response = new StringBuilder();

    ////////////////////////////////////////////////
    // Constructor

    public HttpsRequest(String method, String url) {
        super();
        this.method = method;
        this.url = url;
    }

    ////////////////////////////////////////////////
    // Parameter append

    public final HttpsRequest addParam(String name, String value) throws UnsupportedEncodingException {
        // The separator goes only between pairs: addParam("a","1") then addParam("b","x y") gives
        // "a=1&b=x+y".
        if (body.length() != 0) {
            body.append("&");
        }

        body.append(name).append("=").append(this.encode(value));

        return this;
    }

    ////////////////////////////////////////////////
    // response

    public final int getResponseCode() { return responseCode; }
    public final String getResponseBody() { return response.toString(); }

    public final String encode(String text) throws UnsupportedEncodingException {
        // Uses URLEncoder form encoding, so spaces become "+" and non-ASCII characters become
        // percent-encoded UTF-8 bytes.
        return URLEncoder.encode(text, charset);
    }

    ////////////////////////////////////////////////
    // request send

    public final Boolean send() throws Exception {
        // Sends with no extra headers.
        return this.sendRequest(null);
    }

    public final Boolean sendRequest(List<Map.Entry<String, String>> headers) throws Exception {
        final Boolean is_get = "GET".equals(method);

        // GET parameters go into the query string.
        if (is_get) {
            if (body.length() > 0) {
                // The url field itself is updated to include the query string.
                url = url + "?" + body.toString();
            }
        }

        URL addr = new URL(url);

        if (url.startsWith("https://")) {
            HttpsURLConnection conn = (HttpsURLConnection) addr.openConnection();

            // Setting the default SSL socket factory on this connection overrides any factory
            // installed globally on HttpsURLConnection.
            conn.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

            conn.setRequestMethod(method);

            conn.setUseCaches(false);

            // Allows 15 seconds to connect and 30 seconds between reads; a timeout surfaces as a
            // SocketTimeoutException thrown out of send.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);

            conn.setRequestProperty("Connection", "close");

            // optional header injection
            if (null != headers) {
                for (Map.Entry<String, String> header : headers) {
                    // Caller headers are applied after the fixed properties, so a caller header
                    // named "Connection" replaces "close".
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            try {
            if (!is_get) {
                // This must come before getOutputStream, which otherwise throws.
                conn.setDoOutput(true);

                DataOutputStream writer = new DataOutputStream(conn.getOutputStream()) ;

                writer.write(body.toString().getBytes("UTF-8"));

                writer.flush();
                writer.close();
            }

            // Reading the code sends the request if it has not gone yet, and an error status does
            // not throw here.
            responseCode = conn.getResponseCode();

            // Only exactly 200 is read and returned as true; 201, 204 and every other code fall
            // through to return false with responseCode set.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // The body is decoded with the platform default charset, and readLine drops line
                // breaks, so a multi-line body is joined with no separators.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())) ;

                try {
                    String line;
                    while (true) {
                        line = reader.readLine();
                        if (null == line) { break; }
                        response.append(line);
                    }

                    return true;
                }
                finally {
                    try { reader.close(); }
                    catch (Exception e) { }
                }
            }
            }
            finally { conn.disconnect(); }
        }
        else {
            // Follows the same steps as the HTTPS branch but does not set a socket factory.
            HttpURLConnection conn = (HttpURLConnection) addr.openConnection();

            conn.setRequestMethod(method);

            conn.setUseCaches(false);

            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);

            conn.setRequestProperty("Connection", "close");

            // optional header injection
            if (null != headers) {
                for (Map.Entry<String, String> header : headers) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            try {
            if (!is_get) {
                conn.setDoOutput(true);

                DataOutputStream writer = new DataOutputStream(conn.getOutputStream()) ;

                writer.write(body.toString().getBytes("UTF-8"));

                writer.flush();
                writer.close();
            }

            responseCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())) ;

                try {
                    String line;
                    while (true) {
                        line = reader.readLine();
                        if (null == line) { break; }
                        response.append(line);
                    }
                    return true;
                }
                finally {
                    try { reader.close(); }
                    catch (Exception e) { }
                }
            }
            }
            finally { conn.disconnect(); }
        }

        // Reached for any non-200 reply in either branch.
        return false;
    }

}
