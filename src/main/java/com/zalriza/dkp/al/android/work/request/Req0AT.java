package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewImage;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewText;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewVideo;
import org.json.JSONArray;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Sends or updates a shared box with encryption. POST /al/box/share/locked
 */
public class Req0AT extends AlRequest {

    public Req0AT() {
        super("/box/share/locked");
    }

    public Req0AT withEncryptedBoxes(String keyB, String boxCode, String periodCode, String alarmFlag, TransBoxEncryptedPreviewText previewText, TransBoxEncryptedPreviewImage previewImage, TransBoxEncryptedPreviewVideo previewVideo, TransBoxEncryptedPreviewDoc previewDoc, TransBoxEncryptedPreviewAudio previewAudio, TransBoxEncryptedDataText text, List<TransBoxEncryptedDataImage> images, List<TransBoxEncryptedDataVideo> videos, List<TransBoxEncryptedDataDocName> docNames, List<TransBoxEncryptedDataDoc> docs, List<TransBoxEncryptedDataAudioName> audioNames, List<TransBoxEncryptedDataAudio> audios, List<String> userTargets, List<String> groupTargets, List<String> owners, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("periodCode", StringUtil.orEmpty(periodCode));
        addParam("alarmFlag", StringUtil.orEmpty(alarmFlag));
        addParam("previewText", previewText == null ? "" : previewText.getEncrypted());
        addParam("previewImage", previewImage == null ? "" : previewImage.getEncrypted());
        addParam("previewVideo", previewVideo == null ? "" : previewVideo.getEncrypted());
        addParam("previewDoc", previewDoc == null ? "" : previewDoc.getEncrypted());
        addParam("previewAudio", previewAudio == null ? "" : previewAudio.getEncrypted());
        addParam("text", text == null ? "" : text.getEncrypted());
        addParam("images", encrypted(images));
        addParam("videos", encrypted(videos));
        addParam("docNames", encrypted(docNames));
        addParam("docs", encrypted(docs));
        addParam("audioNames", encrypted(audioNames));
        addParam("audios", encrypted(audios));
        addParam("userTargets", strings(userTargets));
        addParam("groupTargets", strings(groupTargets));
        addParam("owners", strings(owners));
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
