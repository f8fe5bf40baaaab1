/*
 * Sends three strings to the server. When the parsed reply reports success, it unpacks the reply
 * into flags, box, owner and trust objects, a contents list, three strings and an optional key
 * request item. The request, the response check and the parsing all run inside the constructor. On
 * a failed reply only jsonResult is set, and every other result field keeps its default.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxContentsInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxOwnerInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxOwnerTrustInfo;
import com.zalriza.dkp.al.android.x.tb01.request.obj.KeyRequestListItem;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RequestService01_0702_0 {
	final String path = "/01/07/02/0";
	public String valueA;
	public String valueB;
	public String valueC;
	public JsonResult jsonResult;
	public boolean flagA;
	public boolean flagB;
	public BoxInfo boxInfo;
	public BoxOwnerInfo ownerInfo;
	public BoxOwnerTrustInfo ownerTrustInfo;
	public List<BoxContentsInfo> contentsList;
	public String valueG;
	public String valueH;
	public String valueI;
	/**
	 * Stays null unless a successful reply carries an object under "j".
	 */
	public KeyRequestListItem keyRequestItem = null;
	public boolean flagC;
	public RequestService01_0702_0(String valueA, String valueB, String valueC) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", valueC);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			// Missing boolean keys fall back to false, so flagA, flagB and flagC are false both on
			// failure and when the server omits them.
			flagA = jsonResult.getBoolean("a", false);
			flagB = jsonResult.getBoolean("b", false);
			boxInfo = new BoxInfo(jsonResult.getJSONObject("c"));
			ownerInfo = new BoxOwnerInfo(jsonResult.getJSONObject("d"));
			ownerTrustInfo = new BoxOwnerTrustInfo(jsonResult.getJSONObject("e"));
			contentsList = BoxContentsInfo.fromJsonArray(jsonResult.getJSONArray("f"));
			valueG = jsonResult.getString("g");
			valueH = jsonResult.getString("h");
			valueI = jsonResult.getString("i");
			// Only "j" is tested before use; the objects under "c", "d" and "e" go to their
			// constructors unchecked.
			if (jsonResult.getJSONObject("j") != null) {
				keyRequestItem = new KeyRequestListItem(jsonResult.getJSONObject("j"));
			}
			flagC = jsonResult.getBoolean("k", false);
		}
	}
}
