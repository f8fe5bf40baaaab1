/*
 * Posts three strings and a timestamp, then stores the reply either as raw bytes or as JSON,
 * depending on the response content type. The first constructor also captures a time header and
 * keeps the bytes in memory. The second hands a save path to ResponseInfoBytes and leaves
 * bodyBytes null. Neither constructor calls checkResponse, so the HTTP status is kept in status
 * for the caller to inspect.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfoBytes;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.ContentType;

import org.json.JSONObject;

public class RequestService01_0706_0 {
	final String path = "/01/07/06/0";
	public String valueA;
	public String valueB;
	public String valueC;
	public long timestamp;
	public byte[] bodyBytes;
	public JsonResult jsonResult;
	public int status = 0;
	/**
	 * Filled only by the four-argument constructor; the save-path constructor never reads headers,
	 * so it stays null there.
	 */
	public String timeHeader;
	
	public RequestService01_0706_0(String valueA, String valueB, String valueC, long timestamp) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		this.timestamp = timestamp;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", valueC);
		// The timestamp travels as a decimal string, so 42 is sent as "42".
		jsonObject.put("d", String.valueOf(timestamp));
		
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject);
		
		Header[] headers =  httpResponse.getAllHeaders();
		for (Header header : headers) {
			if (header == null)
				continue;
			
			// HTTP header names are case-insensitive ("time" may arrive as "Time"). The first
			// match wins; timeHeader stays null if none is present.
			if (! header.getName().equalsIgnoreCase("time"))
				continue;
			
			timeHeader = header.getValue();
			break;
		}
		
		// ContentType.get returns null when the entity or its Content-Type header is missing,
		// which sends the reply down the JSON branch. Comparing only the MIME type ignores
		// parameters, so "application/octet-stream; charset=x" still counts as binary.
		ContentType contentType = ContentType.get(httpResponse.getEntity());
		
		// binary content type: the body is kept as raw bytes instead of JSON
		if (contentType != null && ContentType.APPLICATION_OCTET_STREAM.getMimeType().equals(contentType.getMimeType())) {
			ResponseInfoBytes infoBytes = new ResponseInfoBytes(httpResponse);
			this.status = infoBytes.getStatusCode();
			bodyBytes = infoBytes.getBody();
			// An empty JsonResult is created so that jsonResult is non-null in both branches.
			jsonResult = new JsonResult();
		} else {
			ResponseInfo info = new ResponseInfo(httpResponse);
			this.status = info.getStatusCode();
			jsonResult = new JsonResult(info.getBody());
		}
	}
	
	public RequestService01_0706_0(String valueA, String valueB, String valueC, long timestamp, String savePath) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		this.timestamp = timestamp;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", valueC);
		jsonObject.put("d", String.valueOf(timestamp));
		
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		
		ContentType contentType = ContentType.get(httpResponse.getEntity());
		if (contentType != null && ContentType.APPLICATION_OCTET_STREAM.getMimeType().equals(contentType.getMimeType())) {
			// Here ResponseInfoBytes receives savePath, and bodyBytes is explicitly set to null.
			ResponseInfoBytes infoBytes = new ResponseInfoBytes(httpResponse, savePath);
			this.status = infoBytes.getStatusCode();
			bodyBytes = null;
			jsonResult = new JsonResult();
		} else {
			ResponseInfo info = new ResponseInfo(httpResponse);
			this.status = info.getStatusCode();
			jsonResult = new JsonResult(info.getBody());
		}
	}
}
