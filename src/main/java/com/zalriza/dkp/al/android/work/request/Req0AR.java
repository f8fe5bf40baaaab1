package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewImage;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewText;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewVideo;
import org.json.JSONArray;
import java.util.List;

/**
 * Sends or updates a shared box without encryption. POST /al/box/share/unlocked
 */
public class Req0AR extends AlRequest {

    public Req0AR() {
        super("/box/share/unlocked");
    }

    public Req0AR withPreviewBoxes(String keyB, String boxCode, String periodCode, String alarmFlag, TransBoxPreviewText previewText, TransBoxPreviewImage previewImage, TransBoxPreviewVideo previewVideo, TransBoxPreviewDoc previewDoc, TransBoxPreviewAudio previewAudio, String text, List<String> images, List<String> videos, List<String> docNames, List<String> docs, List<String> audioNames, List<String> audios, String sessionId, String authToken, String deviceId, int appVersion) throws Exception {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("periodCode", StringUtil.orEmpty(periodCode));
        addParam("alarmFlag", StringUtil.orEmpty(alarmFlag));
        addParam("previewText", previewText == null ? "" : previewText.toBase64("UTF-8"));
        addParam("previewImage", previewImage == null ? "" : previewImage.toBase64());
        addParam("previewVideo", previewVideo == null ? "" : previewVideo.toBase64());
        addParam("previewDoc", previewDoc == null ? "" : previewDoc.toBase64("UTF-8"));
        addParam("previewAudio", previewAudio == null ? "" : previewAudio.toBase64("UTF-8"));
        addParam("text", StringUtil.orEmpty(text));
        addParam("images", strings(images));
        addParam("videos", strings(videos));
        addParam("docNames", strings(docNames));
        addParam("docs", strings(docs));
        addParam("audioNames", strings(audioNames));
        addParam("audios", strings(audios));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }

    private static String strings(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) array.put(StringUtil.orEmpty(item));
        }
        return array.toString();
    }
}
