package com.zalriza.dkp.al.android.x.tb01;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountTB01KeyInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.TB01KeyAesCreate;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * The TB01 side of the app: the login session and the device's store of account key pairs.
 * Key pairs live in filesDir/tb01keys.json, one AccountTB01KeyInfo per account id, wrapped with
 * TB01KeyAesCreate(accountId, the app's Google id); the key id is kept as the pair's label.
 * A session started with persist=true survives a restart (filesDir/tb01session.json).
 */
public class TB01App {

	/** One login: userId = account e-mail, userName = the server's session key, token = account type code. */
	public static class Session {
		public String userId;
		public String userName;
		public String token;
		public AccountKey accountKey;
	}

	private final File keyFile;
	private final File sessionFile;
	private JSONObject keys;
	private Session session;

	public TB01App(String filesDirWithSep) throws Exception {
		// The key classes look up the SpongyCastle provider by its name "SC".
		if (Security.getProvider("SC") == null) Security.addProvider(new BouncyCastleProvider());
		keyFile = new File(filesDirWithSep + "tb01keys.json");
		sessionFile = new File(filesDirWithSep + "tb01session.json");
		keys = keyFile.exists() ? new JSONObject(read(keyFile)) : new JSONObject();
		if (sessionFile.exists()) {
			JSONObject s = new JSONObject(read(sessionFile));
			session = new Session();
			session.userId = s.optString("userId", null);
			session.userName = s.optString("userName", null);
			session.token = s.optString("token", null);
		}
	}

	/** Null when logged out. */
	public final Session getSession() {
		return session;
	}

	public final synchronized void startSession(String userId, String sessionKey, String accountType, boolean persist) throws Exception {
		Session s = new Session();
		s.userId = userId;
		s.userName = sessionKey;
		s.token = accountType;
		session = s;
		if (persist) {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", sessionKey);
			json.put("token", accountType);
			write(sessionFile, json.toString());
		} else if (sessionFile.exists()) {
			sessionFile.delete();
		}
	}

	/** Logs out: drops the session, keeps the stored keys. */
	public final synchronized void clearSession() {
		session = null;
		if (sessionFile.exists()) sessionFile.delete();
	}

	public final synchronized boolean hasKey(String userId) {
		return userId != null && keys.has(userId);
	}

	public final synchronized void saveKey(String userId, String googleAdId, String keyId, PublicKey publicKey, PrivateKey privateKey, boolean persist) throws Exception {
		AccountTB01KeyInfo info = new AccountTB01KeyInfo(userId, keyId, publicKey, privateKey, secondary(googleAdId));
		keys.put(userId, info.toJson());
		if (persist) write(keyFile, keys.toString());
	}

	/** The stored pair of userId with its key id (AccountKey.getAccountName()), or null when none is stored. */
	public final synchronized AccountKey getKeyInfo(String userId) throws Exception {
		if (!hasKey(userId)) return null;
		AccountTB01KeyInfo info = new AccountTB01KeyInfo(keys.getJSONObject(userId));
		KeyPair pair = info.getKeyInfo().decryptKeyPair(new TB01KeyAesCreate(userId, secondary(null)));
		return new AccountKey(info.getKeyInfo().getLabel(), pair.getPublic(), pair.getPrivate());
	}

	private static String secondary(String googleAdId) {
		if (googleAdId != null) return googleAdId;
		String id = TransBoxApplication.instance == null ? null : TransBoxApplication.instance.getGoogleId();
		return id == null ? "" : id;
	}

	private static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
	}

	private static void write(File f, String text) throws Exception {
		FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
	}
}
