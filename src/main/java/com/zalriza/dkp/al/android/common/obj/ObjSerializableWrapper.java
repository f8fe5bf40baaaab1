package com.zalriza.dkp.al.android.common.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of ObjSerializable in one Intent extra ("data").
 */
public class ObjSerializableWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<ObjSerializable> list;

	public ObjSerializableWrapper(ArrayList<ObjSerializable> list) {
		this.list = list;
	}

	public ArrayList<ObjSerializable> getList() {
		return list;
	}
}
