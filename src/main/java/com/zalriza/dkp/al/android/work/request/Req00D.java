package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxUnlockedBoxCreateParam;
import org.json.JSONArray;

/**
 * Stores an unlocked box: items in plain Base64. POST /al/box/unlocked/create
 */
public class Req00D extends AlRequest {

    public Req00D() {
        super("/box/unlocked/create");
    }

    public Req00D withBoxParams(String keyB, TransBoxUnlockedBoxCreateParam box, String audioTitle, String audioLength, String lat, String lng, String placeName, String placeAddress, String sessionId, String authToken, String deviceId, int appVersion, String country, String language, String lifeEnd, String antiCamera, String hc03Seq, String hcUserInstallSeq, String hcUserName, String hcCustomText, String mode) throws Exception {
        addParam("keyB", StringUtil.orEmpty(keyB));
        String charset = box.getCharset();
        addParam("name", StringUtil.orEmpty(box.getName()));
        addParam("version", String.valueOf(box.getVersion()));
        addParam("previewText", box.getPreviewText().toBase64(charset));
        addParam("previewImage", box.getPreviewImage().toBase64());
        addParam("previewVideo", box.getPreviewVideo().toBase64());
        addParam("previewDoc", box.getPreviewDoc().toBase64(charset));
        addParam("previewAudio", box.getPreviewAudio().toBase64(charset));
        addParam("text", box.getDataText().encodeBase64(charset));
        JSONArray images = new JSONArray();
        for (TransBoxDataImage item : box.getDataImages()) images.put(item.getBase64String());
        addParam("images", images.toString());
        JSONArray videos = new JSONArray();
        for (TransBoxDataVideo item : box.getDataVideos()) videos.put(item.getBase64String());
        addParam("videos", videos.toString());
        JSONArray docNames = new JSONArray();
        for (TransBoxDataDocName item : box.getDataDocNames()) docNames.put(item.encodeBase64(charset));
        addParam("docNames", docNames.toString());
        JSONArray docs = new JSONArray();
        for (TransBoxDataDoc item : box.getDataDocs()) docs.put(item.getBase64String());
        addParam("docs", docs.toString());
        JSONArray audioNames = new JSONArray();
        for (TransBoxDataAudioName item : box.getDataAudioNames()) audioNames.put(item.encodeBase64(charset));
        addParam("audioNames", audioNames.toString());
        JSONArray audios = new JSONArray();
        for (TransBoxDataAudio item : box.getDataAudios()) audios.put(item.getBase64String());
        addParam("audios", audios.toString());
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
}
