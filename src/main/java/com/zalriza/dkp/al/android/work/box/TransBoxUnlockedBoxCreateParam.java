package com.zalriza.dkp.al.android.work.box;

import java.util.List;

/**
 * The unencrypted twin of TransBoxLockedBoxCreateParam: plain previews and items, no owners, and the text charset.
 */
public class TransBoxUnlockedBoxCreateParam {
    private int version = 2;

    private String name;

    private TransBoxPreviewText previewText;
    private TransBoxPreviewImage previewImage;
    private TransBoxPreviewVideo previewVideo;
    private TransBoxPreviewDoc previewDoc;
    private TransBoxPreviewAudio previewAudio;

    private TransBoxDataText dataText;
    private List<TransBoxDataImage> dataImages;
    private List<TransBoxDataVideo> dataVideos;
    private List<TransBoxDataDocName> dataDocNames;
    private List<TransBoxDataDoc> dataDocs;
    private List<TransBoxDataAudioName> dataAudioNames;
    private List<TransBoxDataAudio> dataAudios;

    private String charset;

    public TransBoxUnlockedBoxCreateParam(
            String name,
            TransBoxPreviewText previewText,
            TransBoxPreviewImage previewImage,
            TransBoxPreviewVideo previewVideo,
            TransBoxPreviewDoc previewDoc,
            TransBoxPreviewAudio previewAudio,
            TransBoxDataText dataText,
            List<TransBoxDataImage> dataImages,
            List<TransBoxDataVideo> dataVideos,
            List<TransBoxDataDocName> dataDocNames,
            List<TransBoxDataDoc> dataDocs,
            List<TransBoxDataAudioName> dataAudioNames,
            List<TransBoxDataAudio> dataAudios,
            String charset) {
        this.name = name;
        this.previewText = previewText;
        this.previewImage = previewImage;
        this.previewVideo = previewVideo;
        this.previewDoc = previewDoc;
        this.previewAudio = previewAudio;
        this.dataText = dataText;
        this.dataImages = dataImages;
        this.dataVideos = dataVideos;
        this.dataDocNames = dataDocNames;
        this.dataDocs = dataDocs;
        this.dataAudioNames = dataAudioNames;
        this.dataAudios = dataAudios;
        this.charset = charset;
    }

    public final int getVersion() {
        return this.version;
    }

    public final String getName() {
        return this.name;
    }

    public final TransBoxPreviewText getPreviewText() {
        return this.previewText;
    }

    public final TransBoxPreviewImage getPreviewImage() {
        return this.previewImage;
    }

    public final TransBoxPreviewVideo getPreviewVideo() {
        return this.previewVideo;
    }

    public final TransBoxPreviewDoc getPreviewDoc() {
        return this.previewDoc;
    }

    public final TransBoxPreviewAudio getPreviewAudio() {
        return this.previewAudio;
    }

    public final TransBoxDataText getDataText() {
        return this.dataText;
    }

    public final List<TransBoxDataImage> getDataImages() {
        return this.dataImages;
    }

    public final List<TransBoxDataVideo> getDataVideos() {
        return this.dataVideos;
    }

    public final List<TransBoxDataDocName> getDataDocNames() {
        return this.dataDocNames;
    }

    public final List<TransBoxDataDoc> getDataDocs() {
        return this.dataDocs;
    }

    public final List<TransBoxDataAudioName> getDataAudioNames() {
        return this.dataAudioNames;
    }

    public final List<TransBoxDataAudio> getDataAudios() {
        return this.dataAudios;
    }

    public final String getCharset() {
        return this.charset;
    }
}
