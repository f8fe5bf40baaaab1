package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONObject;

/**
 * Profile of the other account in a key request or notification: "a" its photo code (account
 * seq, used in the profile image URL), "b" account id (e-mail), "c" display name, "d".."h" detail
 * lines (organization, department, position, phone, other).
 */
public class AccountProfileInfo {
	private String thumbnailUrlFragment;
	private String accountId;
	private String accountName;
	private String detailInfo1;
	private String detailInfo2;
	private String detailInfo3;
	private String detailInfo4;
	private String detailInfo5;

	public final String getThumbnailUrlFragment() { return thumbnailUrlFragment; }
	public final String getAccountId() { return accountId; }
	public final String getAccountName() { return accountName; }
	public final String getDetailInfo1() { return detailInfo1; }
	public final String getDetailInfo2() { return detailInfo2; }
	public final String getDetailInfo3() { return detailInfo3; }
	public final String getDetailInfo4() { return detailInfo4; }
	public final String getDetailInfo5() { return detailInfo5; }

	public AccountProfileInfo(final JSONObject jsonObject) throws Exception {
		JsonParam jp = new JsonParam(jsonObject);
		thumbnailUrlFragment = jp.getString("a");
		accountId = jp.getString("b");
		accountName = jp.getString("c");
		detailInfo1 = jp.getString("d");
		detailInfo2 = jp.getString("e");
		detailInfo3 = jp.getString("f");
		detailInfo4 = jp.getString("g");
		detailInfo5 = jp.getString("h");
	}
}
