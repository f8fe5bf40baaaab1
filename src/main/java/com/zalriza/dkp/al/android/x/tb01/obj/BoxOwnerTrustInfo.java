package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My trust in a box's owner (0702 "e"): "a" trust id, "b" trust requested and "c" trusted
 * ("true"/"false"), "d" the owner's account state (a number) and "e" the owner's account hash
 * info; d and e go into the TrustHash signed for 040j/040k.
 */
public class BoxOwnerTrustInfo {
	private String trustId;
	private String trustRequested;
	private String trusted;
	private String accountState;
	private String accountHashInfo;

	public final String getTrustId() { return trustId; }
	public final String getTrustRequested() { return trustRequested; }
	public final String getTrusted() { return trusted; }
	public final String getAccountState() { return accountState; }
	public final String getAccountHashInfo() { return accountHashInfo; }

	public BoxOwnerTrustInfo(JSONObject json) throws JSONException {
		JsonParam param = new JsonParam(json);
		trustId = param.getString("a");
		trustRequested = param.getString("b");
		trusted = param.getString("c");
		accountState = param.getString("d");
		accountHashInfo = param.getString("e");
	}
}
