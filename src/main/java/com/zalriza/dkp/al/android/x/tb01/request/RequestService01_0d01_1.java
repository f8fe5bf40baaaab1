/*
 * Loads one page of KeyRequestListItem rows from the "/01/0d/01/1" endpoint for a given key and
 * name. The constructor builds a search key bounded by a minimum and maximum sequence and calls
 * send. send stores its inputs, posts them, checks the reply and, only on a successful result,
 * fills items and the paging counts.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.KeyRequestListItem;
import com.zalriza.dkp.al.android.x.tb01.value.PagingRequestType;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestService01_0d01_1 {

	// ================================================================================================================
	// > request
	final String path = "/01/0d/01/1";

	public String key;

	public String name;
	public JSONObject body;
	public int pageIndex;

	/**
	 * An exception from building the search key or from send leaves the constructor, so a failed
	 * request returns no instance.
	 */
	public RequestService01_0d01_1(String key, String name, long min, long max, int pageIndex) throws Exception {
		JSONObject searchKey = new JSONObject();

		PagingRequestType minMaxSeq = PagingRequestType.MIN_MAX_SEQ;
		searchKey.put("a", String.valueOf(minMaxSeq.getCode()));
		// The bounds are sent as text, so min 0 and max 200 become "0" and "200".
		searchKey.put("b", String.valueOf(min));
		searchKey.put("c", String.valueOf(max));

		send(key, name, searchKey, pageIndex);
	}

	/**
	 * Repeated calls overwrite key, name, body, pageIndex and result every time, but items and the
	 * counts only on success. After a failed call they still hold the previous page.
	 */
	public void send(String key, String name, JSONObject searchKey, int pageIndex) throws Exception {
		this.key = key;
		this.name = name;
		this.body = searchKey;
		this.pageIndex = pageIndex;

		JSONObject param = new JSONObject();
		param.put("a", key);
		param.put("b", searchKey);
		param.put("c", String.valueOf(pageIndex));
		// name travels under "d", after the page index under "c".
		param.put("d", name);

		HttpResponse response = TB01HttpUtil.post(path, param);
		ResponseInfo responseInfo = new ResponseInfo(response);
		TB01HttpUtil.checkResponse(responseInfo);

		// result is assigned before the success test, so a failed outcome is still readable by the
		// caller.
		result = new JsonResult(responseInfo.getBody());
		if (result.isSuccess()) {
			JSONArray jArray = result.getJSONArray("a");
			// Each array element is converted by KeyRequestListItem. A malformed row throws out of
			// send before any count is updated.
			this.items = KeyRequestListItem.fromJsonArray(jArray);

			// The counts arrive as strings. Text that is not a whole number makes Integer.parseInt
			// throw after items has been replaced.
			this.totalCount = Integer.parseInt(result.getString("b"));
			this.pageSize = Integer.parseInt(result.getString("c"));
			this.extraInfo = result.getJSONObject("d");
			this.pageCount = Integer.parseInt(result.getString("e"));
			this.unreadCount = Integer.parseInt(result.getString("f"));
		}
	}

	// ================================================================================================================
	// > response
	public JsonResult result;

	public List<KeyRequestListItem> items;

	public JSONObject extraInfo;
	public int pageSize;

	public int pageCount;
	public int totalCount;
	public int unreadCount;
}
