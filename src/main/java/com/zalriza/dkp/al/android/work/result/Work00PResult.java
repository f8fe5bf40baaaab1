/*
 * Reads many single values from the payload of an HTTP result, one getter per key. All but one are
 * required strings that throw JSONException when missing or of another type, and all need data to
 * be non-null.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00PResult extends HttpWorkResult {
	public Work00PResult() {
		super();
	}

	/**
	 * Rebuilds the result from its stored JSON text, after which these getters read the restored
	 * payload.
	 */
	public Work00PResult(String s) throws JSONException {
		super(s);
	}

	/**
	 * Like every getter below except getL, this reads a required string key straight from data.
	 */
	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getC() throws JSONException {
		return data.getString("c");
	}

	public final String getD() throws JSONException {
		return data.getString("d");
	}

	public final String getE() throws JSONException {
		return data.getString("e");
	}

	public final String getF() throws JSONException {
		return data.getString("f");
	}

	public final String getG() throws JSONException {
		return data.getString("g");
	}

	public final String getH() throws JSONException {
		return data.getString("h");
	}

	public final String getI() throws JSONException {
		return data.getString("i");
	}
	
	public final String getJ() throws JSONException {
		return data.getString("j");
	}
	
	public final String getK() throws JSONException {
		return data.getString("k");
	}
	
	/**
	 * The one optional value here: an absent l reads as false, while a present value that is not a
	 * boolean still throws.
	 */
	public final boolean getL() throws JSONException {
		if (data.has("l")) {
			return data.getBoolean("l");
		}
		return false;
	}
	
	public final String getM() throws JSONException {
		return data.getString("m");
	}		

	public final String getO() throws JSONException {
		return data.getString("o");
	}
	
	public final String getP() throws JSONException {
		return data.getString("p");
	}	
	
	public final String getQ() throws JSONException {
		return data.getString("q");
	}	
	
	public final String getR() throws JSONException {
		return data.getString("r");
	}		
	
	public final String getS() throws JSONException {
		return data.getString("s");
	}		

	public final String getT() throws JSONException {
		return data.getString("t");
	}		
	
	public final String getU() throws JSONException {
		return data.getString("u");
	}			
	
	public final String getV() throws JSONException {
		return data.getString("v");
	}			
	
	public final String getW() throws JSONException {
		return data.getString("w");
	}	
	
	public final String getY() throws JSONException {
		return data.getString("y");
	}		
	/**
	 * y and y0 are separate keys, each read on its own with no fallback between them.
	 */
	public final String getY0() throws JSONException {
		return data.getString("y0");
	}		
	public final String getAc() throws JSONException {
		return data.getString("ac");
	}	
	public final String getX() throws JSONException {
		return data.getString("x");
	}
	public final String getX1() throws JSONException {
		return data.getString("x1");
	}
	public final String getX2() throws JSONException {
		return data.getString("x2");
	}
	public final String getX3() throws JSONException {
		return data.getString("x3");
	}
	public final String getX4() throws JSONException {
		return data.getString("x4");
	}
	public final String getZ() throws JSONException {
		return data.getString("z");
	}
	public final String getZ1() throws JSONException {
		return data.getString("z1");
	}
}
