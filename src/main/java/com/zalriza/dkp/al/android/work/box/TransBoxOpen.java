package com.zalriza.dkp.al.android.work.box;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An opened box from the reply of the box-open request: "locked" tells the lock type, the named fields hold
 * the box's facts, "text", "previewVideo", "previewImage" and the lists "images", "videos", "docNames", "docs", "audioNames",
 * "audios" its content, each item encoded as it was sent.
 */
public abstract class TransBoxOpen {

    public static final boolean isDocType(JSONObject data) {
        return data.optBoolean("locked");
    }

    public static final boolean isImageType(JSONObject data) {
        return data.has("locked") && !data.optBoolean("locked");
    }

    protected JSONObject data;

    protected TransBoxOpen(JSONObject data) {
        this.data = data;
    }

    // gives the plain bytes of one item as the box holds it
    protected abstract byte[] decodeItem(String item) throws Exception;

    private String decodeText(String item) throws Exception {
        return new String(decodeItem(item), "UTF-8");
    }

    private List<byte[]> decodeList(String key) throws Exception {
        List<byte[]> list = new ArrayList<byte[]>();
        JSONArray array = data.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(decodeItem(array.getString(i)));
            }
        }
        return list;
    }

    private List<String> decodeTextList(String key) throws Exception {
        List<String> list = new ArrayList<String>();
        for (byte[] bytes : decodeList(key)) {
            list.add(new String(bytes, "UTF-8"));
        }
        return list;
    }

    public final String getBoxId() { return data.optString("boxCode", null); }
    // SC00E, SC00W and SC00ECHAT read the owner's id under this name
    public final String getTitle() { return data.optString("ownerId", null); }
    public final String getType() { return data.optString("lockType", null); }
    public final int getStatus() { return data.optInt("status"); }
    public final String getSummary() { return data.optString("summary", null); }
    public final int getPageCount() { return data.optInt("pageCount"); }
    public final int getLevel() { return data.optInt("level"); }
    public final String getOpenTime() { return data.optString("openTime", null); }
    public final String getExpireTime() { return data.optString("expireTime", null); }
    public final long getCreatedAt() { return data.optLong("createdAt"); }
    // SC00E and SC00ECHAT read the moment the box expires under this name
    public final long getUpdatedAt() { return data.optLong("expiresAt"); }
    // SC00E and SC00W read the anti-camera flag ("Y"/"N") under this name
    public final String getOwnerId() { return data.optString("antiCamera", null); }
    // SC00E reads the box's expiry mode (MANUAL, 1YEAR, ... 10MIN, SOON) under this name
    public final String getOwnerName() { return data.optString("expiryMode", null); }
    public final String getSignature() { return data.optString("signature", null); }
    public final String getCoverUrl() { return data.optString("coverUrl", null); }
    public final String getAntiCamera() { return data.optString("antiCamera", null); }
    public final String getExpiryMode() { return data.optString("expiryMode", null); }

    public abstract boolean isLocked();

    public final TransBoxDataText getTextData() throws Exception {
        String text = data.optString("text", "");
        return new TransBoxDataText(text.length() == 0 ? "" : decodeText(text));
    }

    // the box's preview (its first video's thumbnail, else its first image's), or null when the box has none
    public final byte[] getContent() throws Exception {
        String preview = data.optString("previewVideo", "");
        if (preview.length() == 0) preview = data.optString("previewImage", "");
        return preview.length() == 0 ? null : decodeItem(preview);
    }

    public final List<TransBoxDataImage> getImageList() throws Exception {
        List<TransBoxDataImage> list = new ArrayList<TransBoxDataImage>();
        for (byte[] bytes : decodeList("images")) list.add(new TransBoxDataImage(bytes));
        return list;
    }

    public final List<TransBoxDataVideo> getVideoList() throws Exception {
        List<TransBoxDataVideo> list = new ArrayList<TransBoxDataVideo>();
        for (byte[] bytes : decodeList("videos")) list.add(new TransBoxDataVideo(bytes));
        return list;
    }

    public final List<TransBoxDataDocName> getDocNameList() throws Exception {
        List<TransBoxDataDocName> list = new ArrayList<TransBoxDataDocName>();
        for (String name : decodeTextList("docNames")) list.add(new TransBoxDataDocName(name));
        return list;
    }

    public final List<TransBoxDataDoc> getDocList() throws Exception {
        List<TransBoxDataDoc> list = new ArrayList<TransBoxDataDoc>();
        for (byte[] bytes : decodeList("docs")) list.add(new TransBoxDataDoc(bytes));
        return list;
    }

    public final List<TransBoxDataAudioName> getAudioNameList() throws Exception {
        List<TransBoxDataAudioName> list = new ArrayList<TransBoxDataAudioName>();
        for (String name : decodeTextList("audioNames")) list.add(new TransBoxDataAudioName(name));
        return list;
    }

    public final List<TransBoxDataAudio> getAudioList() throws Exception {
        List<TransBoxDataAudio> list = new ArrayList<TransBoxDataAudio>();
        for (byte[] bytes : decodeList("audios")) list.add(new TransBoxDataAudio(bytes));
        return list;
    }
}
