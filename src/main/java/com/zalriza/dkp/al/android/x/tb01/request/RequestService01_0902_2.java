/*
 * Requests one page of account search results. The constructor builds a MIN_MAX_SEQ paging object
 * from a sequence range and calls send. send posts it with the page size, keyword, owner id and
 * contact group code. On success it fills the account list, counts, an extra object, the page size
 * and a sequence number. send can be reused for further pages and overwrites the stored fields
 * each time.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;
import com.zalriza.dkp.al.android.x.tb01.value.PagingRequestType;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RequestService01_0902_2 {
	final String path = "/01/09/02/2";
	public String requestKey;
	public JSONObject requestObject;
	public int pageSize;
	public String keyword;
	public long ownerId;
	/**
	 * Holds the numeric code of the ContactGroupType, not the enum itself.
	 */
	public int groupType;
	public JsonResult jsonResult;
	public List<AccountSearch> accounts;
	public int totalCount;
	public int pageCount;
	public JSONObject extraObject;
	public int seqNo;
	public RequestService01_0902_2(String requestKey, long minSeqNo, long maxSeqNo, int pageSize, String keyword, long ownerId, ContactGroupType groupType) throws Exception {
		JSONObject requestObject = new JSONObject();
		requestObject.put("a", String.valueOf(PagingRequestType.MIN_MAX_SEQ.getCode()));
		requestObject.put("b", String.valueOf(minSeqNo));
		requestObject.put("c", String.valueOf(maxSeqNo));
		this.send(requestKey, requestObject, pageSize, keyword, ownerId, groupType);
	}
	public void send(String requestKey, JSONObject requestObject, int pageSize, String keyword, long ownerId, ContactGroupType groupType) throws Exception {
		this.requestKey = requestKey;
		this.requestObject = requestObject;
		this.pageSize = pageSize;
		this.keyword = keyword;
		this.ownerId = ownerId;
		// Must run before the request is built, because key "f" is read back from this field.
		// groupType must be non-null, since getCode is called on it.
		this.groupType = groupType.getCode();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", requestKey);
		jsonObject.put("b", requestObject);
		jsonObject.put("c", String.valueOf(pageSize));
		// A null keyword is sent as an explicit JSON null rather than dropped.
		jsonObject.put("d", keyword == null ? JSONObject.NULL : keyword);
		jsonObject.put("e", String.valueOf(ownerId));
		jsonObject.put("f", String.valueOf(this.groupType));
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			accounts = AccountSearch.fromJsonArray(jsonResult.getJSONArray("a"));
			// parseInt throws NumberFormatException on a non-numeric or out-of-int-range string,
			// which leaves later fields unset.
			totalCount = Integer.parseInt(jsonResult.getString("b"));
			pageCount = Integer.parseInt(jsonResult.getString("c"));
			extraObject = jsonResult.getJSONObject("d");
			// The server's page size overwrites the requested one.
			this.pageSize = Integer.parseInt(jsonResult.getString("e"));
			seqNo = Integer.parseInt(jsonResult.getString("f"));
		}
	}
}
