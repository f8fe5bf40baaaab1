package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.value.BoxKeyOwnerType;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One viewer's copy of a box key, sent when a box is made (0604), its viewers are changed (060a)
 * or a key request is accepted (0d02). keySeq names the viewer's account key (0: the account named
 * by accountName, else the sender's own current key); encryptedKey is the box key (key||iv)
 * RSA-OAEP-wrapped with publicKey, which itself is not sent.
 */
public class ViewerBoxKeyInfoForBoxing {
	public long keySeq;
	public BoxKeyOwnerType ownerType;
	public long ownerId;
	public int encryptType;
	public String encryptedKey;
	public String accountName;
	public String adk;
	public String decryptTree;
	public String boxKeyId;
	public long accountSeq;
	public long boxSeqNo;
	public long keyVersion;
	public String keyName;
	public String memo;
	public String ownerName;
	public PublicKey publicKey;

	// Set by the screens (to null or 0) and not sent.
	public String additionalInfo, adminKeyId, boxCode, boxId, boxingViewerAuthIssuerAccount, deviceId, expireDate,
			extraInfo, groupId, groupName, guestContact, guestKey, guestName, keyAlias, keyLabel, keyMemo, keyPath,
			memberOneTimeId, myOnetimeId, nickname, nonMemberId, nonMemberInfo, nonMemberKey, ownerLabel,
			recipientName, treeInfo, checksum;
	public long boxSeq, boxUid, boxingViewerAuthIssuanceTimestamp, boxingViewerAuthMinuteTtl,
			boxingViewerAuthUseLimitationCount, contactSeq, createTime, endTime, expireDay, expireTime, groupSeq,
			groupUid, itemUid, limitCount, period, serialId, startTime, viewCount, viewerSeq, signTime, signerId,
			signerKeyType;

	public ViewerBoxKeyInfoForBoxing() {
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("a", String.valueOf(keySeq));
		json.put("b", ownerType == null ? JSONObject.NULL : String.valueOf(ownerType.getCode()));
		json.put("c", String.valueOf(ownerId));
		json.put("d", String.valueOf(encryptType));
		json.put("e", encryptedKey == null ? JSONObject.NULL : encryptedKey);
		json.put("f", accountName == null ? JSONObject.NULL : accountName);
		json.put("g", adk == null ? JSONObject.NULL : adk);
		json.put("h", decryptTree == null ? JSONObject.NULL : decryptTree);
		json.put("i", boxKeyId == null ? JSONObject.NULL : boxKeyId);
		json.put("j", String.valueOf(accountSeq));
		json.put("k", String.valueOf(boxSeqNo));
		json.put("l", String.valueOf(keyVersion));
		json.put("m", keyName == null ? JSONObject.NULL : keyName);
		json.put("n", memo == null ? JSONObject.NULL : memo);
		json.put("o", ownerName == null ? JSONObject.NULL : ownerName);
		return json;
	}
}
