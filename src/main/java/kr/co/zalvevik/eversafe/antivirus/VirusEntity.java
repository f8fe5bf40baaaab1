/*
 * Wraps one JSONObject that describes a package entry, along with string constants for its field
 * keys, operation names and collection names. Both constructors end in initialize, which writes id
 * as the hex MD5 of the name field and stamps created_at when it is absent. Getters read straight
 * from the JSON and return null or 0 when a key is missing or holds the wrong type.
 */
package kr.co.zalvevik.eversafe.antivirus;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirusEntity {
	public static class Level {
		public static final int e_critical = 0;
		public static final int e_warning = 1;
	}
	public static class Type {
		public static final int e_installed_packagename = 0;// package name only
		public static final int e_filepath              = 1;// with file path
	}
	public static class Field {
		public static final String method          = "method";
		public static final String collection_name = "collection_name";
		public static final String id              = "id";
		public static final String created_at      = "created_at";
		public static final String name            = "name";
		public static final String level           = "level";
		public static final String type            = "type";
	}
	public static class Method {
		public static final String SHOW       = "show";
		public static final String ADD        = "add";
		public static final String ADD_FORCE  = "add_force";
		public static final String DELETE     = "delete";
		public static final String UNINSTALL  = "uninstall";
	}
	public static class CollectionName {
		public static final String e_virus  = "virus";
		public static final String e_white  = "white";
		public static final String e_threat = "threat";
	}
	/**
	 * Held by reference: initialize changes the JSONObject given to the constructor, and asJson
	 * returns that same object.
	 */
	private JSONObject json;
	public final JSONObject asJson() { return this.json; }

	public VirusEntity(JSONObject json) {
		this.json = json;
		initialize(this.json);
	}
	public VirusEntity(final String method, final String collection_name, final String packagename) {
		super();
		this.json = new JSONObject();
		try {            
			this.json.put(Field.method, method);
			this.json.put(Field.collection_name, collection_name);
			this.json.put(Field.name, packagename);
		}
		catch(Exception e) {}
		initialize(this.json);
	}

	/**
	 * Each digest byte becomes two lowercase hex digits. Adding 0x100 always gives three digits,
	 * and substring(1) drops the leading 1; for example byte 0x0a gives 10a, then 0a. The result
	 * has 32 characters, or is empty if hashing throws, for example on a null input.
	 */
	private final String getMD5(final String orgData) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(orgData.getBytes());
			byte[] hash = md.digest();
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < hash.length; ++i) {
				String hex = Integer.toString(0x100 + (hash[i] & 0xff), 16).substring(1);
				s.append(hex);
			}
			md5 = s.toString();
		} catch (Exception e) {}
		return md5;
	}
	@SuppressLint("SimpleDateFormat")
	private final void initialize(final JSONObject json) {
		try {
			json.put(Field.id, getMD5(json.getString(Field.name)));
			if (!json.has(Field.created_at)) {
				json.put(Field.created_at, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
		} catch (Exception e) {}
	}
	public final String getMethod() {
		try { return this.json.getString(Field.method); } catch(JSONException e) { return null; }
	}
	public final void setMethod(final String value) {
		try { this.json.put(Field.method, value); } catch(JSONException e) {}
	}
	public final String getCollectionName() {
		try { return this.json.getString(Field.collection_name); } catch(JSONException e) { return null; }
	}
	public final void setCollectionName(final String value) {
		try { this.json.put(Field.collection_name, value); } catch(JSONException e) {}
	}
	public final String getId() {
		try { return this.json.getString(Field.id); } catch(JSONException e) { return null; }
	}
	public final String getName() {
		try { return this.json.getString(Field.name); } catch(JSONException e) { return null; }
	}
	/**
	 * A missing or non-numeric level gives 0, which equals Level.e_critical.
	 */
	public final int getLevel() {
		try { return this.json.getInt(Field.level); } catch(JSONException e) { return 0; }
	}
	/**
	 * A missing or non-numeric type gives 0, which equals Type.e_installed_packagename.
	 */
	public final int getType() {
		try { return this.json.getInt(Field.type); } catch(JSONException e) { return 0; }
	}
	public final String getCreatedAt() {
		try { return this.json.getString(Field.created_at); } catch(JSONException e) {  return null; }
	}
}
