/*
 * Holds five kinds of encrypted preview in the inherited data object under fixed keys, plus
 * optional extra and account fields read from a reply. Each set method stores the value returned
 * by the preview's getEncrypted without converting it, creating data first when it is null so a
 * result made with the no-argument constructor can be filled; the get methods return those
 * strings.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewImage;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewText;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class Work0ATResult extends HttpWorkResult {

	public Work0ATResult() {
	}

	public Work0ATResult(String resultBody) throws JSONException {
		super(resultBody);
	}

	/**
	 * Calling a set method again for the same kind replaces the earlier value, since
	 * JSONObject.put overwrites an existing key.
	 */
	public final void setEncryptedTextPreview(TransBoxEncryptedPreviewText et) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_ENCRYPTED_PREVIEW_TEXT", et.getEncrypted());
	}

	public final void setEncryptedImagePreview(TransBoxEncryptedPreviewImage ei) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_ENCRYPTED_PREVIEW_IMAGE", ei.getEncrypted());
	}

	public final void setEncryptedVideoPreview(TransBoxEncryptedPreviewVideo ev) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_ENCRYPTED_PREVIEW_VIDEO", ev.getEncrypted());
	}

	public final void setEncryptedDocPreview(TransBoxEncryptedPreviewDoc ed) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_ENCRYPTED_PREVIEW_DOC", ed.getEncrypted());
	}

	public final void setEncryptedAudioPreview(TransBoxEncryptedPreviewAudio ea) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_ENCRYPTED_PREVIEW_AUDIO", ea.getEncrypted());
	}

	/**
	 * A get method throws JSONException if its kind was never stored, so callers must know which
	 * preview kind the result carries.
	 */
	public final String getEncryptedTextPreview() throws JSONException {
		return data.getString("KEY_BASE64_ENCRYPTED_PREVIEW_TEXT");
	}

	public final String getEncryptedImagePreview() throws JSONException {
		return data.getString("KEY_BASE64_ENCRYPTED_PREVIEW_IMAGE");
	}

	public final String getEncryptedVideoPreview() throws JSONException {
		return data.getString("KEY_BASE64_ENCRYPTED_PREVIEW_VIDEO");
	}

	public final String getEncryptedDocPreview() throws JSONException {
		return data.getString("KEY_BASE64_ENCRYPTED_PREVIEW_DOC");
	}

	public final String getEncryptedAudioPreview() throws JSONException {
		return data.getString("KEY_BASE64_ENCRYPTED_PREVIEW_AUDIO");
	}

	/**
	 * Each of the three extras and the account id is optional: has() is checked first, so an
	 * absent key gives null instead of an exception.
	 */
	public final String getExtra() throws JSONException {
		if (data.has("y")) {
			return data.getString("y");
		}
		return null;
	}

	public final String getExtra0() throws JSONException {
		if (data.has("y0")) {
			return data.getString("y0");
		}
		return null;
	}

	public final String getExtra1() throws JSONException {
		if (data.has("y1")) {
			return data.getString("y1");
		}
		return null;
	}

	public final String getAccountId() throws JSONException {
		if (data.has("ac")) {
			return data.getString("ac");
		}
		return null;
	}

}
