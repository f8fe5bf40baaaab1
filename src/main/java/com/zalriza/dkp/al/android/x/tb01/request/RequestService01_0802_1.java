/*
 * Requests one page of a member box list. The constructor wraps a min/max sequence range into a
 * paging object, fixes the order to RGDT_DESC and calls send. send posts the request and, on
 * success, unpacks items, counts, an extra object and paging values into fields. send is public,
 * so a caller can reuse the instance for another page; each call overwrites the stored request and
 * result fields.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.MemberBoxListItem;
import com.zalriza.dkp.al.android.x.tb01.value.BoxListOrderByType;
import com.zalriza.dkp.al.android.x.tb01.value.PagingRequestType;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RequestService01_0802_1 {
	final String path = "/01/08/02/1";
	public String requestKey;
	public JSONObject requestObject;
	public int pageSize;
	public BoxListOrderByType orderBy;
	public boolean flag;
	public String tag;
	public JsonResult jsonResult;
	public List<MemberBoxListItem> items;
	public int totalCount;
	public int pageCount;
	public JSONObject extraObject;
	public int pageSeq;
	public RequestService01_0802_1(String requestKey, long minSeqNo, long maxSeqNo, int pageSize, boolean flag, String tag) throws Exception {
		// These locals shadow the fields of the same names; the fields are set only inside send.
		BoxListOrderByType orderBy = BoxListOrderByType.RGDT_DESC;
		JSONObject requestObject = new JSONObject();
		// With minSeqNo 10 and maxSeqNo 50, the paging object carries the MIN_MAX_SEQ code as a
		// string under "a", "10" under "b" and "50" under "c".
		requestObject.put("a", String.valueOf(PagingRequestType.MIN_MAX_SEQ.getCode()));
		requestObject.put("b", String.valueOf(minSeqNo));
		requestObject.put("c", String.valueOf(maxSeqNo));
		this.send(requestKey, requestObject, pageSize, orderBy, flag, tag);
	}
	public void send(String requestKey, JSONObject requestObject, int pageSize, BoxListOrderByType orderBy, boolean flag, String tag) throws Exception {
		this.requestKey = requestKey;
		this.requestObject = requestObject;
		this.pageSize = pageSize;
		this.orderBy = orderBy;
		this.flag = flag;
		this.tag = tag;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", requestKey);
		jsonObject.put("b", requestObject);
		jsonObject.put("c", String.valueOf(pageSize));
		// orderBy must be non-null here, since getCode is called on it.
		jsonObject.put("d", String.valueOf(orderBy.getCode()));
		// flag goes as a JSON boolean, while the numeric values are sent as strings. A null tag is
		// kept as an explicit JSON null.
		jsonObject.put("e", flag);
		jsonObject.put("f", tag == null ? JSONObject.NULL : tag);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			items = MemberBoxListItem.fromJsonArray(jsonResult.getJSONArray("a"));
			// A non-numeric or out-of-int-range string makes parseInt throw NumberFormatException,
			// which leaves the fields after it unset.
			totalCount = Integer.parseInt(jsonResult.getString("b"));
			pageCount = Integer.parseInt(jsonResult.getString("c"));
			extraObject = jsonResult.getJSONObject("d");
			// The page size echoed by the server replaces the one that was requested.
			this.pageSize = Integer.parseInt(jsonResult.getString("e"));
			pageSeq = Integer.parseInt(jsonResult.getString("f"));
		}
	}
}
