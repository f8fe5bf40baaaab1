/*
 * A serializable audio entry holding a title, path and origin, with id and index at -1 until they
 * are set; createFromFile tags entries as FILE_PATH.
 */
package com.zalriza.dkp.al.android.common.audioplayer;

import java.io.Serializable;

/**
 * Serializable so entries can travel in intent extras, as CuAudioPlayer does with CURRENT_AUDIO.
 */
public class CuAudio implements Serializable {

	/**
	 * Used by AudioAdapter as the stable row id and by CuAudioPlayer to find the current item.
	 */
	private long id = -1;

	private String title;

	private String path;

	private CuOrigin origin;

	private int index = -1;

	public CuAudio(String title, String path, CuOrigin origin) {
		this.title = title;
		this.path = path;
		this.origin = origin;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public CuOrigin getOrigin() { 
		return origin;
	}

	public static CuAudio createFromFile(String title, String path) {
		return new CuAudio(title, path, CuOrigin.FILE_PATH);
	}
}
