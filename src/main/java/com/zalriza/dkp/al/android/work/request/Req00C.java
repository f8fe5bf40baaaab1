package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxLockedBoxCreateParam;
import org.json.JSONArray;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Stores a locked box: every item encrypted with one data key, wrapped for each key owner. POST /al/box/locked/create
 */
public class Req00C extends AlRequest {

    public Req00C() {
        super("/box/locked/create");
    }

    public Req00C fillLockedBoxCreate(String keyB, TransBoxLockedBoxCreateParam box, String audioTitle, String audioLength, String lat, String lng, String placeName, String placeAddress, String sessionId, String authToken, String deviceId, int appVersion, String country, String language, String lifeEnd, String antiCamera, String hc03Seq, String hcUserInstallSeq, String hcUserName, String hcCustomText, String mode) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("name", StringUtil.orEmpty(box.getName()));
        addParam("version", String.valueOf(box.getVersion()));
        addParam("owners", strings(box.getTags()));
        addParam("previewText", box.getPreviewText().getEncrypted());
        addParam("previewImage", box.getPreviewImage().getEncrypted());
        addParam("previewVideo", box.getPreviewVideo().getEncrypted());
        addParam("previewDoc", box.getPreviewDoc().getEncrypted());
        addParam("previewAudio", box.getPreviewAudio().getEncrypted());
        addParam("text", box.getDataText().getEncrypted());
        addParam("images", encrypted(box.getDataImages()));
        addParam("videos", encrypted(box.getDataVideos()));
        addParam("docNames", encrypted(box.getDataDocNames()));
        addParam("docs", encrypted(box.getDataDocs()));
        addParam("audioNames", encrypted(box.getDataAudioNames()));
        addParam("audios", encrypted(box.getDataAudios()));
        addParam("audioTitle", StringUtil.orEmpty(audioTitle));
        addParam("audioLength", StringUtil.orEmpty(audioLength));
        addParam("lat", StringUtil.orEmpty(lat));
        addParam("lng", StringUtil.orEmpty(lng));
        addParam("placeName", StringUtil.orEmpty(placeName));
        addParam("placeAddress", StringUtil.orEmpty(placeAddress));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        addParam("mode", StringUtil.orEmpty(mode));
        addParam("lifeEnd", StringUtil.orEmpty(lifeEnd));
        addParam("antiCamera", StringUtil.orEmpty(antiCamera));
        addParam("hc03Seq", StringUtil.orEmpty(hc03Seq));
        addParam("hcUserInstallSeq", StringUtil.orEmpty(hcUserInstallSeq));
        addParam("hcUserName", StringUtil.orEmpty(hcUserName));
        addParam("hcCustomText", StringUtil.orEmpty(hcCustomText));
        return this;
    }

    private static String strings(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) array.put(StringUtil.orEmpty(item));
        }
        return array.toString();
    }

    /** The items' encrypted texts as a JSON array, in order. */
    private static String encrypted(List<?> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) array.put(encryptedText(item));
        }
        return array.toString();
    }

    private static String encryptedText(Object item) {
        if (item instanceof TransBoxEncryptedDataAudio) return ((TransBoxEncryptedDataAudio) item).getEncrypted();
        if (item instanceof TransBoxEncryptedDataAudioName) return ((TransBoxEncryptedDataAudioName) item).getEncrypted();
        if (item instanceof TransBoxEncryptedDataDoc) return ((TransBoxEncryptedDataDoc) item).getEncrypted();
        if (item instanceof TransBoxEncryptedDataDocName) return ((TransBoxEncryptedDataDocName) item).getEncrypted();
        if (item instanceof TransBoxEncryptedDataImage) return ((TransBoxEncryptedDataImage) item).getEncrypted();
        if (item instanceof TransBoxEncryptedDataVideo) return ((TransBoxEncryptedDataVideo) item).getEncrypted();
        return "";
    }
}
