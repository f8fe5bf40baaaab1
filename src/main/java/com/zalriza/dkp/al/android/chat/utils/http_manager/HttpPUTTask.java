/*
 * Sends a PUT request on a background thread and hands the outcome to a callback on the main
 * thread. The URL is the first argument to execute, the body comes from the constructor string,
 * and the headers and Authorization value come from setters called before execute. doInBackground
 * keeps its result in a field and returns it, and onPostExecute then routes a non-empty result to
 * onSuccess and anything else to onError.
 */
package com.zalriza.dkp.al.android.chat.utils.http_manager;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class HttpPUTTask extends AsyncTask<Object,String,String> {
    private static final String TAG = HttpPUTTask.class.getName();

    private OnResponseRetrievedCallback callback;
    private String queryParams;
    private HttpURLConnection urlConnection;
    private byte[] outputBytes;
    private String responseData;
    private InputStream inputStream;
    private String mAuth;
    private Map<String, String> mHeaderParams;

    public HttpPUTTask(String params,OnResponseRetrievedCallback callback) {
        this.queryParams = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... objects) {
        OutputStream os = null;
        try {
            URL url = new URL(objects[0].toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            // Headers are applied first, so a non-empty auth value replaces any Authorization
            // entry in the map.
            if(mHeaderParams!= null && mHeaderParams.size() > 0) {
                for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if(mAuth != null && !mAuth.isEmpty())
                urlConnection.setRequestProperty("Authorization", mAuth);
            // The body is encoded with the platform default charset. A null body throws here; the
            // exception is caught below and leads to onError.
            outputBytes = queryParams.getBytes();
            urlConnection.setRequestMethod("PUT");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            os = urlConnection.getOutputStream();
            os.write(outputBytes);
            int status = urlConnection.getResponseCode();
            // A 204 response yields fixed non-empty text, so it also reaches onSuccess. Any status
            // other than 200 or 204 gives null and ends in onError.
            if (status == 200) {
                //success
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                responseData = convertStreamToString(inputStream);
            } else if (status == 204) {
                //no content returned
                responseData = "deleted with status " + status;
            } else {
                //something went wrong
                responseData = null;
            }
        } catch (Exception e) {
            // After any failure, responseData keeps its earlier value, which is null on a fresh
            // task, so the callback gets onError.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseData;
    }

    /**
     * Reads 1024-byte chunks until read returns -1, then decodes the collected bytes as UTF-8.
     */
    public static String convertStreamToString(java.io.InputStream is) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int length; (length = is.read(buffer)) != -1; )
            result.write(buffer, 0, length);
        String str = result.toString("UTF-8");
        // an empty body is given as "success", so it also reaches onSuccess; any other body as it is
        if(str.isEmpty()) str= "success";
        return str;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && !result.isEmpty())
            callback.onSuccess(result);
        else
            callback.onError(new Exception("response is not valid"));
    }
    public void setAuth(String auth) {
        this.mAuth = auth;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        mHeaderParams = headerParams;
    }
}
