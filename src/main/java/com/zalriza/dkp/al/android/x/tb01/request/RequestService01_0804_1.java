/*
 * Requests one page of a box track list. The constructor builds a MIN_MAX_SEQ paging object from
 * the given range and calls send. send posts the key, value, paging object and page size and, on
 * success, fills items, counts, an extra object and a start and end sequence. send can be called
 * again on the same instance for another page, overwriting the stored fields.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BoxTrackListItem;
import com.zalriza.dkp.al.android.x.tb01.value.PagingRequestType;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RequestService01_0804_1 {
	final String path = "/01/08/04/1";
	public JsonResult jsonResult;
	public String requestKey;
	public String requestValue;
	public JSONObject requestObject;
	public int pageSize;
	public List<BoxTrackListItem> items;
	public int totalCount;
	public int pageCount;
	public JSONObject extraObject;
	public int seqStart;
	public int seqEnd;
	public RequestService01_0804_1(String requestKey, String requestValue, long minSeq, long maxSeq, int pageSize) throws Exception {
		// The local requestObject shadows the field, which send stores. For minSeq 1 and maxSeq
		// 100, it carries "1" under "b" and "100" under "c".
		JSONObject requestObject = new JSONObject();
		requestObject.put("a", String.valueOf(PagingRequestType.MIN_MAX_SEQ.getCode()));
		requestObject.put("b", String.valueOf(minSeq));
		requestObject.put("c", String.valueOf(maxSeq));
		this.send(requestKey, requestValue, requestObject, pageSize);
	}
	public void send(String requestKey, String requestValue, JSONObject requestObject, int pageSize) throws Exception {
		this.requestKey = requestKey;
		this.requestValue = requestValue;
		this.requestObject = requestObject;
		this.pageSize = pageSize;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", requestKey);
		jsonObject.put("b", requestValue);
		jsonObject.put("c", requestObject);
		jsonObject.put("d", String.valueOf(pageSize));
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			items = BoxTrackListItem.fromJsonArray(jsonResult.getJSONArray("a"));
			// Each counter arrives as a string. A non-numeric or out-of-int-range value makes
			// parseInt throw NumberFormatException and leaves the later fields unset.
			totalCount = Integer.parseInt(jsonResult.getString("b"));
			pageCount = Integer.parseInt(jsonResult.getString("c"));
			extraObject = jsonResult.getJSONObject("d");
			// The page size keeps the requested value here, but the sequence bounds come only from
			// the reply.
			seqStart = Integer.parseInt(jsonResult.getString("e"));
			seqEnd = Integer.parseInt(jsonResult.getString("f"));
		}
	}
}
