/*
 * Carries one request through QueThread and back: the caller fills action, command and whatever
 * inputs a branch reads (view, param, currentPage, objects). The worker writes the outcome into
 * the same instance as result, resultCode, nextPage, nextAction or error. String fields start as
 * empty strings, so equals checks on them do not throw unless a setter was given null.
 */
package com.zalriza.dkp.al.android.common.quethread;

import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueThreadInfoObj {
	
	private String action = "";
	private String command = "";		
	private HashMap<Integer, String> intParams = null;		
	private List<String> tags = null;
	private List<Obj> objList = null;
	private ArrayList<String> stringItems = null;
	private ArrayList<Obj> objects = null;
	private ArrayList<ObjSerializable> serializables = null;
	
	
	private String currentPage = "";
	private String spareText1 = "";
	private String spareText2 = "";
	private String spareText3 = "";		
	private String spareText4 = "";		
	private String spareText5 = "";
	private String spareText6 = "";
	private String spareText7 = "";
	private String spareText8 = "";			
	private String spareText9 = "";			
	private String spareText10 = "";				
	
	private String resultCode = "";		
	private String spareText11 = "";		
	private String nextPage = "";		
	private String nextAction = "";		
	
	private String spareText12 = "";
	private String spareText13 = "";
	private String spareText14 = "";			
	private String spareText15 = "";			
	private String spareText16 = "";				
	
	private String spareText17 = "";
	private String spareText18 = "";
	private String spareText19 = "";	
	
	/**
	 * QueThread casts view to the screen class named by action and param to that fragment's
	 * DecryptPreviewParam type.
	 */
	public Object view = null;
	public Object param = null;
	public Exception error = null;
	public Object result = null;
	
	public int retries = 2;
	
	public String getAction() {
		return this.action;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public ArrayList<Obj> getObjects(){
		return this.objects;
	}

	
	public String getCurrentPage() {
		return this.currentPage;
	}
	
	
	public String getResultCode() {
		return this.resultCode;
	}
	
	
	public String getNextPage() {
		return this.nextPage;
	}
	
	public String getNextAction() {
		return this.nextAction;
	}
	
	
	public void setAction(String action) {
		this.action = action;
	}

	
	public void setCommand(String command) {
		this.command = command;
	}

		
	public void setObjects(ArrayList<Obj> objects) {
		 this.objects = objects;
	}
		
	public void setResultCode(String str) {
		this.resultCode = str;
	}
	
	public void setNextPage(String str) {
		this.nextPage = str;
	}
	
	public void setNextAction(String nextActionName) {
		this.nextAction = nextActionName;
	}
	
	/**
	 * result keeps whatever it held before, so a non-null result alone does not show success;
	 * check resultCode or error.
	 */
	public final void fail ( Exception ex )
	{
		
		this.error = ex;
		this.setResultCode( "CLIENT_ERROR" );
	}
	
}
