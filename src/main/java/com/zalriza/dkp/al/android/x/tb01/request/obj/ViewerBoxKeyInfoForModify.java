/*
 * Maps a JSON object with keys "a" through "p" onto sixteen fields that describe a viewer box key
 * change. The keys follow the order in which the fields are declared. Numeric fields are read with
 * getLong or getInt, passing 0 as the second argument, and text fields with getString. Only box
 * id, owner id, name, value, issuer and label have getters.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

//------------------------------------------------------------------------------------------------------
// ViewerBoxKey 변경 정보
//------------------------------------------------------------------------------------------------------
public class ViewerBoxKeyInfoForModify {

	private long             boxId;
	private long             ownerId;
	private long             createdAt;
	private long             updatedAt;
	private String           keyName;
	private String           keyValue;
	private String           keyLabel;
	private long             expiresAt;
	private long             revokedAt;
	private String           keyIssuer;
	private String           keyType;
	private String           keyStatus;
	private String           keyNote;
	private String           keyOwnerName;
	private String           keyOwnerEmail;
	private int              revision;
	
	public final long getBoxId()   { return boxId; }
	public final long getOwnerId() { return ownerId; }
	public final String getKeyName()   { return keyName; }
	public final String getKeyValue()  { return keyValue; }
	public final String getKeyIssuer() { return keyIssuer; }
	public final String getKeyLabel()  { return keyLabel; }
	
	public ViewerBoxKeyInfoForModify(final JSONObject jsonObject) throws JSONException
	{
		// Letters pair with fields in declaration order: "a" to "d" are longs, "e" to "g" strings,
		// "h" and "i" longs, "j" to "o" strings, and "p" the int revision. A change to the JSON
		// format has to keep each letter matched to its field and getter type.
		JsonParam jp = new JsonParam(jsonObject);
		this.boxId         = jp.getLong("a", 0L);
		this.ownerId       = jp.getLong("b", 0L);
		this.createdAt     = jp.getLong("c", 0L);
		this.updatedAt     = jp.getLong("d", 0L);
		this.keyName       = jp.getString("e");
		this.keyValue      = jp.getString("f");
		this.keyLabel      = jp.getString("g");
		this.expiresAt     = jp.getLong("h", 0L);
		this.revokedAt     = jp.getLong("i", 0L);
		this.keyIssuer     = jp.getString("j");
		this.keyType       = jp.getString("k");
		this.keyStatus     = jp.getString("l");
		this.keyNote       = jp.getString("m");
		this.keyOwnerName  = jp.getString("n");
		this.keyOwnerEmail = jp.getString("o");
		this.revision      = jp.getInt("p", 0);
	}
	
}
