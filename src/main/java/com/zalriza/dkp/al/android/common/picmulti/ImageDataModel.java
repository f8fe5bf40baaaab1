package com.zalriza.dkp.al.android.common.picmulti;

import java.io.Serializable;

/**
 * Used both for a single image and for a folder row. In a folder row, id and path are those of its
 * cover image, and bucketName and count are set as well.
 */
public class ImageDataModel implements Serializable {
	private int id = 0;
	private String path = null;
	private boolean selected = false;
	private String bucketName = null;
	/**
	 * -1 means no count has been set. It is only set for folder rows.
	 */
	private int count = -1;

	/**
	 * 
	 * @param id int
	 * @param path String
	 */
	public ImageDataModel(int id, String path) {
		this.id = id;
		this.path = path;
	}

	/**
	 * 
	 * @return int
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * 
	 * @return String
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * 
	 * @param selected boolean
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 
	 * @return String
	 */
	public String getBucketName() {
		return this.bucketName;
	}

	/**
	 * 
	 * @param bucketName String
	 */
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * 
	 * @return int
	 */
	public int getCount() {
		return this.count;
	}

	/**
	 * 
	 * @param count int
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
