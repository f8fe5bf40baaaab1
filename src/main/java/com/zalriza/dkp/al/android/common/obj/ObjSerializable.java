package com.zalriza.dkp.al.android.common.obj;

import java.io.Serializable;

/**
 * A picked file (path, name, thumbnail, compressed copy, selection flag) or a picture slot key (imagePath).
 */
public class ObjSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path = null;
	private String name = null;
	private String thumbnailPath = null;
	private String compressedPath = null;
	private String selectFlag = null;
	private String imagePath = null;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getCompressedPath() {
		return compressedPath;
	}

	public void setCompressedPath(String compressedPath) {
		this.compressedPath = compressedPath;
	}

	public String getSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(String selectFlag) {
		this.selectFlag = selectFlag;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
