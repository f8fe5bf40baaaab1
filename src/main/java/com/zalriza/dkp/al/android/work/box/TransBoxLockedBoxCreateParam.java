/*
 * Gathers everything needed to create a locked box: its name, tags and the encrypted preview and
 * content pieces, each already turned into a tagged string by its wrapper's constructor. Values
 * come in only through the constructor and leave only through getters, so nothing here changes
 * them, apart from what callers do to the list references it shares.
 */
package com.zalriza.dkp.al.android.work.box;

import java.util.List;

public class TransBoxLockedBoxCreateParam {
    /**
     * Fixed at 2 for every instance; no constructor argument or method changes it.
     */
    private int version = 2;

    private String name;

    private List<String> tags;

    /**
     * Each preview kind holds at most one encrypted value, while the content parts below are
     * mostly lists.
     */
    private TransBoxEncryptedPreviewText previewText;
    private TransBoxEncryptedPreviewImage previewImage;
    private TransBoxEncryptedPreviewVideo previewVideo;
    private TransBoxEncryptedPreviewDoc previewDoc;
    private TransBoxEncryptedPreviewAudio previewAudio;

    /**
     * Text content is a single entry; images, videos, docs and audio may hold many, with names
     * kept in lists separate from their payloads.
     */
    private TransBoxEncryptedDataText dataText;
    private List<TransBoxEncryptedDataImage> dataImages;
    private List<TransBoxEncryptedDataVideo> dataVideos;
    private List<TransBoxEncryptedDataDocName> dataDocNames;
    private List<TransBoxEncryptedDataDoc> dataDocs;
    private List<TransBoxEncryptedDataAudioName> dataAudioNames;
    private List<TransBoxEncryptedDataAudio> dataAudios;

    public TransBoxLockedBoxCreateParam(
            String name,
            List<String> tags,
            TransBoxEncryptedPreviewText previewText,
            TransBoxEncryptedPreviewImage previewImage,
            TransBoxEncryptedPreviewVideo previewVideo,
            TransBoxEncryptedPreviewDoc previewDoc,
            TransBoxEncryptedPreviewAudio previewAudio,
            TransBoxEncryptedDataText dataText,
            List<TransBoxEncryptedDataImage> dataImages,
            List<TransBoxEncryptedDataVideo> dataVideos,
            List<TransBoxEncryptedDataDocName> dataDocNames,
            List<TransBoxEncryptedDataDoc> dataDocs,
            List<TransBoxEncryptedDataAudioName> dataAudioNames,
            List<TransBoxEncryptedDataAudio> dataAudios) {
        // Stores every argument as given, with no null check and no copy of the lists, so later
        // changes to a passed list show through the getters.
        this.name = name;
        this.tags = tags;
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
    }

    public final int getVersion() {
        return this.version;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the same list object passed to the constructor, not a copy.
     */
    public final List<String> getTags() {
        return this.tags;
    }

    /**
     * Returns the wrapper, not the string; callers read its getEncrypted value.
     */
    public final TransBoxEncryptedPreviewText getPreviewText() {
        return this.previewText;
    }

    public final TransBoxEncryptedPreviewImage getPreviewImage() {
        return this.previewImage;
    }

    public final TransBoxEncryptedPreviewVideo getPreviewVideo() {
        return this.previewVideo;
    }

    public final TransBoxEncryptedPreviewDoc getPreviewDoc() {
        return this.previewDoc;
    }

    public final TransBoxEncryptedPreviewAudio getPreviewAudio() {
        return this.previewAudio;
    }

    public final TransBoxEncryptedDataText getDataText() {
        return this.dataText;
    }

    public final List<TransBoxEncryptedDataImage> getDataImages() {
        return this.dataImages;
    }

    public final List<TransBoxEncryptedDataVideo> getDataVideos() {
        return this.dataVideos;
    }

    public final List<TransBoxEncryptedDataDocName> getDataDocNames() {
        return this.dataDocNames;
    }

    public final List<TransBoxEncryptedDataDoc> getDataDocs() {
        return this.dataDocs;
    }

    public final List<TransBoxEncryptedDataAudioName> getDataAudioNames() {
        return this.dataAudioNames;
    }

    public final List<TransBoxEncryptedDataAudio> getDataAudios() {
        return this.dataAudios;
    }
}
