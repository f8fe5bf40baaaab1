/*
 * Acts as the client's single entry point: it keeps the app identity, storage paths, phone
 * contacts, the persisted configuration, the signed-in profile, the key pair, and the synced
 * contact and chat lists, and it sends one server request per public send, sync or register
 * method. Nearly every request method follows the same path. It marks the result object as failed,
 * reads the caller key from the loaded configuration, builds a request object, and runs execute
 * into the result, which sets success. A few methods then update shared state: the configuration
 * and its file, the profile, the key pair, the contact and chat managers, and the cache files. The
 * required order is initConfigFile, then loadConfig, then a key pair from loadPkiConfig or
 * requestPkiCreate, before any method that reads getConfigData or getPki.
 */
package com.zalriza.dkp.al.android.core;

import android.text.format.DateFormat;

import com.zalriza.dkp.al.android.secure.Pki;
import com.zalriza.dkp.al.android.secure.RsaKeyCreater;
import com.zalriza.dkp.al.android.util.BcUtil;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.PhoneContactManager;
import com.zalriza.dkp.al.android.work.PhotoCache;
import com.zalriza.dkp.al.android.work.SynchronizedChatInfo;
import com.zalriza.dkp.al.android.work.SynchronizedChatInfoCache;
import com.zalriza.dkp.al.android.work.SynchronizedChatInfoManager;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactCache;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactManager;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxConfigFile;
import com.zalriza.dkp.al.android.work.TransBoxDataKeyOwner;
import com.zalriza.dkp.al.android.work.TransBoxInstallId;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKey;
import com.zalriza.dkp.al.android.work.box.TransBoxDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewImage;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewText;
import com.zalriza.dkp.al.android.work.box.TransBoxEncryptedPreviewVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxLockedBoxCreateParam;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewImage;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewText;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxUnlockedBoxCreateParam;
import com.zalriza.dkp.al.android.work.request.Req001;
import com.zalriza.dkp.al.android.work.request.Req002;
import com.zalriza.dkp.al.android.work.request.Req003;
import com.zalriza.dkp.al.android.work.request.Req004;
import com.zalriza.dkp.al.android.work.request.Req006;
import com.zalriza.dkp.al.android.work.request.Req0061;
import com.zalriza.dkp.al.android.work.request.Req007;
import com.zalriza.dkp.al.android.work.request.Req0072;
import com.zalriza.dkp.al.android.work.request.Req0073;
import com.zalriza.dkp.al.android.work.request.Req008;
import com.zalriza.dkp.al.android.work.request.Req009;
import com.zalriza.dkp.al.android.work.request.Req00A;
import com.zalriza.dkp.al.android.work.request.Req00B;
import com.zalriza.dkp.al.android.work.request.Req00C;
import com.zalriza.dkp.al.android.work.request.Req00D;
import com.zalriza.dkp.al.android.work.request.Req00E;
import com.zalriza.dkp.al.android.work.request.Req00F;
import com.zalriza.dkp.al.android.work.request.Req00G;
import com.zalriza.dkp.al.android.work.request.Req00H;
import com.zalriza.dkp.al.android.work.request.Req00J;
import com.zalriza.dkp.al.android.work.request.Req00K;
import com.zalriza.dkp.al.android.work.request.Req00L;
import com.zalriza.dkp.al.android.work.request.Req00M;
import com.zalriza.dkp.al.android.work.request.Req00N;
import com.zalriza.dkp.al.android.work.request.Req00O;
import com.zalriza.dkp.al.android.work.request.Req00P;
import com.zalriza.dkp.al.android.work.request.Req00V;
import com.zalriza.dkp.al.android.work.request.Req00W;
import com.zalriza.dkp.al.android.work.request.Req00X;
import com.zalriza.dkp.al.android.work.request.Req00Y;
import com.zalriza.dkp.al.android.work.request.Req00Z;
import com.zalriza.dkp.al.android.work.request.Req010;
import com.zalriza.dkp.al.android.work.request.Req011;
import com.zalriza.dkp.al.android.work.request.Req0121;
import com.zalriza.dkp.al.android.work.request.Req0122;
import com.zalriza.dkp.al.android.work.request.Req0124;
import com.zalriza.dkp.al.android.work.request.Req0125;
import com.zalriza.dkp.al.android.work.request.Req0126;
import com.zalriza.dkp.al.android.work.request.Req0128;
import com.zalriza.dkp.al.android.work.request.Req0129;
import com.zalriza.dkp.al.android.work.request.Req0A0;
import com.zalriza.dkp.al.android.work.request.Req0A1;
import com.zalriza.dkp.al.android.work.request.Req0A2;
import com.zalriza.dkp.al.android.work.request.Req0A4;
import com.zalriza.dkp.al.android.work.request.Req0A5;
import com.zalriza.dkp.al.android.work.request.Req0A6;
import com.zalriza.dkp.al.android.work.request.Req0A7;
import com.zalriza.dkp.al.android.work.request.Req0A8;
import com.zalriza.dkp.al.android.work.request.Req0A9;
import com.zalriza.dkp.al.android.work.request.Req0AA;
import com.zalriza.dkp.al.android.work.request.Req0AB;
import com.zalriza.dkp.al.android.work.request.Req0AC;
import com.zalriza.dkp.al.android.work.request.Req0AD;
import com.zalriza.dkp.al.android.work.request.Req0AE;
import com.zalriza.dkp.al.android.work.request.Req0AF;
import com.zalriza.dkp.al.android.work.request.Req0AH;
import com.zalriza.dkp.al.android.work.request.Req0AI;
import com.zalriza.dkp.al.android.work.request.Req0AJ;
import com.zalriza.dkp.al.android.work.request.Req0AK;
import com.zalriza.dkp.al.android.work.request.Req0AL;
import com.zalriza.dkp.al.android.work.request.Req0ALife;
import com.zalriza.dkp.al.android.work.request.Req0AM;
import com.zalriza.dkp.al.android.work.request.Req0AN;
import com.zalriza.dkp.al.android.work.request.Req0AO;
import com.zalriza.dkp.al.android.work.request.Req0AP;
import com.zalriza.dkp.al.android.work.request.Req0AQ;
import com.zalriza.dkp.al.android.work.request.Req0AR;
import com.zalriza.dkp.al.android.work.request.Req0AT;
import com.zalriza.dkp.al.android.work.request.Req0AU;
import com.zalriza.dkp.al.android.work.request.Req0Q0;
import com.zalriza.dkp.al.android.work.request.Req0Q1;
import com.zalriza.dkp.al.android.work.result.Work004Result;
import com.zalriza.dkp.al.android.work.result.Work005Result;
import com.zalriza.dkp.al.android.work.result.Work006Result;
import com.zalriza.dkp.al.android.work.result.Work007Result;
import com.zalriza.dkp.al.android.work.result.Work0091Result;
import com.zalriza.dkp.al.android.work.result.Work009Result;
import com.zalriza.dkp.al.android.work.result.Work00A2Result;
import com.zalriza.dkp.al.android.work.result.Work00A3Result;
import com.zalriza.dkp.al.android.work.result.Work00AResult;
import com.zalriza.dkp.al.android.work.result.Work00BResult;
import com.zalriza.dkp.al.android.work.result.Work00CResult;
import com.zalriza.dkp.al.android.work.result.Work00DResult;
import com.zalriza.dkp.al.android.work.result.Work00EResult;
import com.zalriza.dkp.al.android.work.result.Work00GResult;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.work.result.Work00KResult;
import com.zalriza.dkp.al.android.work.result.Work00LResult;
import com.zalriza.dkp.al.android.work.result.Work00MResult;
import com.zalriza.dkp.al.android.work.result.Work00OResult;
import com.zalriza.dkp.al.android.work.result.Work00PResult;
import com.zalriza.dkp.al.android.work.result.Work00QResult;
import com.zalriza.dkp.al.android.work.result.Work00RResult;
import com.zalriza.dkp.al.android.work.result.Work00SResult;
import com.zalriza.dkp.al.android.work.result.Work00TResult;
import com.zalriza.dkp.al.android.work.result.Work00UResult;
import com.zalriza.dkp.al.android.work.result.Work00VResult;
import com.zalriza.dkp.al.android.work.result.Work00WResult;
import com.zalriza.dkp.al.android.work.result.Work00XResult;
import com.zalriza.dkp.al.android.work.result.Work00YResult;
import com.zalriza.dkp.al.android.work.result.Work00ZResult;
import com.zalriza.dkp.al.android.work.result.Work010Result;
import com.zalriza.dkp.al.android.work.result.Work011Result;
import com.zalriza.dkp.al.android.work.result.Work0121Result;
import com.zalriza.dkp.al.android.work.result.Work0122Result;
import com.zalriza.dkp.al.android.work.result.Work0124Result;
import com.zalriza.dkp.al.android.work.result.Work0125Result;
import com.zalriza.dkp.al.android.work.result.Work0126Result;
import com.zalriza.dkp.al.android.work.result.Work0128Result;
import com.zalriza.dkp.al.android.work.result.Work0129Result;
import com.zalriza.dkp.al.android.work.result.Work0A0Result;
import com.zalriza.dkp.al.android.work.result.Work0A1Result;
import com.zalriza.dkp.al.android.work.result.Work0A2Result;
import com.zalriza.dkp.al.android.work.result.Work0A4Result;
import com.zalriza.dkp.al.android.work.result.Work0A5Result;
import com.zalriza.dkp.al.android.work.result.Work0A6Result;
import com.zalriza.dkp.al.android.work.result.Work0A7Result;
import com.zalriza.dkp.al.android.work.result.Work0A8Result;
import com.zalriza.dkp.al.android.work.result.Work0A9Result;
import com.zalriza.dkp.al.android.work.result.Work0AAResult;
import com.zalriza.dkp.al.android.work.result.Work0ABResult;
import com.zalriza.dkp.al.android.work.result.Work0ACResult;
import com.zalriza.dkp.al.android.work.result.Work0ADResult;
import com.zalriza.dkp.al.android.work.result.Work0AEResult;
import com.zalriza.dkp.al.android.work.result.Work0AFResult;
import com.zalriza.dkp.al.android.work.result.Work0AHResult;
import com.zalriza.dkp.al.android.work.result.Work0AIResult;
import com.zalriza.dkp.al.android.work.result.Work0AJResult;
import com.zalriza.dkp.al.android.work.result.Work0AKResult;
import com.zalriza.dkp.al.android.work.result.Work0ALResult;
import com.zalriza.dkp.al.android.work.result.Work0ALifeResult;
import com.zalriza.dkp.al.android.work.result.Work0AMResult;
import com.zalriza.dkp.al.android.work.result.Work0ANResult;
import com.zalriza.dkp.al.android.work.result.Work0AOResult;
import com.zalriza.dkp.al.android.work.result.Work0APResult;
import com.zalriza.dkp.al.android.work.result.Work0AQResult;
import com.zalriza.dkp.al.android.work.result.Work0ARResult;
import com.zalriza.dkp.al.android.work.result.Work0ATResult;
import com.zalriza.dkp.al.android.work.result.Work0AUResult;
import com.zalriza.dkp.al.android.work.result.Work0Q0Result;
import com.zalriza.dkp.al.android.work.result.Work0Q1Result;

import java.io.IOException;
import java.net.ConnectException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCSException;

/**
 * Final class whose state lives entirely in the fields below; the request methods read and replace
 * those fields without any locking.
 */
public final class TransBoxAl {
	
	/**
	 * Fixed at construction and sent unchanged by the install, version-check, long-profile and
	 * device-info requests.
	 */
	private int appCode;
	private String appSecret;
	private int appVersion;
	/**
	 * initConfigFile appends "config" with no separator, so the file lands inside this directory
	 * only when the value ends with one; for example "/data/app/" gives "/data/app/config". Photos
	 * are cached under it as well.
	 */
	private String storageDir;
	/**
	 * Root of the per-contact and per-chat cache files written by cacheContact and cacheChatInfo
	 * and read by loadContact and loadChatInfo.
	 */
	private String cacheDir;
	/**
	 * Created once in the constructor and never reassigned; updateContacts only swaps its list, so
	 * sync methods always see the latest list given.
	 */
	private PhoneContactManager contactManager;
	
	/**
	 * Stays null until initConfigFile runs; saveConfig, loadConfig and every method that persists
	 * new keys dereference it.
	 */
	private TransBoxConfigFile configFile;
	/**
	 * Stays null until loadConfig or setConfigData; almost every request reads the caller key from
	 * it, so those calls fail before it is loaded.
	 */
	private TransBoxConfigData configData;
	/**
	 * Set by sendOwnProfile and sendRegisterRequest from the server's answer; createKeyOwner reads
	 * its user id.
	 */
	private TransBoxProfile profile;
	/**
	 * Holds the key id, public key and private key; set by requestPkiCreate, loadPkiConfig or
	 * setPki, and read by the box, profile and token requests.
	 */
	private TransBoxPki pki;
	/**
	 * Null until the first successful contact sync creates it, so getTransBoxContactManager can
	 * return null before then.
	 */
	private SynchronizedTransBoxContactManager transBoxContactManager;
	/**
	 * Null until syncChatInfos first succeeds and creates it.
	 */
	private SynchronizedChatInfoManager chatInfoManager;

	
	/**
	 * Stores only identity, paths and contacts; configuration, profile and keys stay null until
	 * initConfigFile, loadConfig and a key-pair method run.
	 */
	public TransBoxAl(int appCode,String appSecret,int appVersion
			,String storageDir,String cacheDir,List<PhoneContact> phoneContacts ){
		
		this.appCode=appCode;
		this.appSecret=appSecret;
		this.appVersion=appVersion;
		this.storageDir=storageDir;
		this.cacheDir=cacheDir;
		
		this.contactManager = new PhoneContactManager(phoneContacts);
	}

	/**
	 * Replaces the list held by the existing manager, so the next sync request uploads the new
	 * contacts without rebuilding this object.
	 */
	public void updateContacts(List<PhoneContact> phoneContacts){
		this.contactManager.setContacts(phoneContacts);
	}
	
	public int getAppCode() {
		return appCode;
	}


	public String getAppSecret() {
		return appSecret;
	}


	public int getAppVersion() {
		return appVersion;
	}

	public String getStorageDir(){
		return storageDir;
	}
	
	public String getCacheDir(){
		return cacheDir;
	}
	
	/**
	 * Reads the JVM default each call, so a locale change takes effect on the next request and
	 * date formatting without any refresh here.
	 */
	public Locale getLocale(){
		return Locale.getDefault();
	}
	
	public PhoneContactManager getContactManager() {
		return contactManager;
	}
	
	public TransBoxConfigFile getConfigFile() {
		return configFile;
	}

	public TransBoxConfigData getConfigData() {
		return configData;
	}

	/**
	 * Replaces the object that saveConfig and the key-saving methods write to the config file.
	 */
	public void setConfigData(TransBoxConfigData configData) {
		this.configData = configData;
	}

	public TransBoxProfile getProfile() {
		return profile;
	}

	public void setProfile(TransBoxProfile profile) {
		this.profile = profile;
	}

	public TransBoxPki getPki() {
		return pki;
	}

	public void setPki(TransBoxPki pki) {
		this.pki = pki;
	}

	public SynchronizedTransBoxContactManager getTransBoxContactManager() {
		return transBoxContactManager;
	}

	public SynchronizedChatInfoManager getChatInfoManager() {
		return chatInfoManager;
	}

	/**
	 * Sends a box whose content is encrypted with one data key. The key is wrapped once per owner,
	 * each preview and item is encrypted with it, everything goes out in one request, and the
	 * encrypted previews are then copied into the response.
	 */
	public TransBoxAl sendEncryptedBox(
		Work0ATResult response,
		String boxId,
		String boxWebId,
		String activityENumber,
		String activenessF,
		byte[] activityImageData,
		byte[] activityVideoData,
		String activityDocData,
		String activityAudioData,
		String activityTextData,
		List<String> activityImageDataList,
		List<String> activityVideoDataList,
		List<String> activityDocNameList,
		List<String> activityDocDataList,
		List<String> activityAudioNameList,
		List<String> activityAudioDataList,
		List<String> activityUserTargetIdList,
		List<String> activityGroupTargetIdList,
		List<TransBoxDataKeyOwner> transBoxDataKeyOwnerList,
		TransBoxDataKey transBoxDataKey,
		String m,
		String k,
		String s
		) throws Exception {
		
		// The response starts as failed, so only execute can turn it into success; an exception
		// thrown before execute leaves it failed.
		response.setFailure();
		
		// The caller's key comes from the loaded configuration, so loadConfig must have run or
		// this line throws.
		String callerKeyB=getConfigData().getKeyB();
		
		// Each entry reads "keyId;version;wrappedKey", in input order; an owner with id "12" and
		// version 3 yields "12;3;" followed by the data key wrapped with that owner's public key.
		// An empty owner list sends an empty list.
		List<String> authorizedKeyOwners=new ArrayList<String>();
		for(int index=0;index<transBoxDataKeyOwnerList.size();index++){
			TransBoxDataKeyOwner transBoxDataKeyOwner = transBoxDataKeyOwnerList.get(index);
			String authorizedKeyOwner=
					transBoxDataKeyOwner.getKeyId()+
					";"+
					transBoxDataKeyOwner.getVersion()+
					";"+
					transBoxDataKey.wrapWithPublicKey(transBoxDataKeyOwner.getPublicKey());
			authorizedKeyOwners.add(authorizedKeyOwner);
		}
		
		// The short preview text comes from activenessF, while activityTextData becomes the full
		// encrypted text below.
		TransBoxPreviewText boxTextPreview=new TransBoxPreviewText(activenessF);
		TransBoxEncryptedPreviewText boxTextPreviewEncrypted=new TransBoxEncryptedPreviewText(boxTextPreview, transBoxDataKey);
		
		TransBoxPreviewImage boxImagePreview=new TransBoxPreviewImage(activityImageData);
		// Every preview and item uses the same transBoxDataKey, so one wrapped copy per owner is
		// enough to open all of them.
		TransBoxEncryptedPreviewImage boxImagePreviewEncrypted=new TransBoxEncryptedPreviewImage(boxImagePreview, transBoxDataKey);

		TransBoxPreviewVideo boxVideoPreview=new TransBoxPreviewVideo(activityVideoData);
		TransBoxEncryptedPreviewVideo boxVideoPreviewEncrypted=new TransBoxEncryptedPreviewVideo(boxVideoPreview, transBoxDataKey);
		
		TransBoxPreviewDoc boxDocPreview=new TransBoxPreviewDoc(activityDocData);
		TransBoxEncryptedPreviewDoc boxDocPreviewEncrypted=new TransBoxEncryptedPreviewDoc(boxDocPreview, transBoxDataKey);
		
		TransBoxPreviewAudio boxAudioPreview=new TransBoxPreviewAudio(activityAudioData);
		TransBoxEncryptedPreviewAudio boxAudioPreviewEncrypted=new TransBoxEncryptedPreviewAudio(boxAudioPreview, transBoxDataKey);
		
		TransBoxDataText boxText=new TransBoxDataText(activityTextData);
		TransBoxEncryptedDataText boxTextEncrypted=new TransBoxEncryptedDataText(boxText, transBoxDataKey);
		
		List<TransBoxEncryptedDataImage> boxImageEncryptedList=new ArrayList<TransBoxEncryptedDataImage>();
		for(int index=0; index<activityImageDataList.size(); index++){
			String imageBase64=activityImageDataList.get(index);
			// Each image arrives as Base64 text and is decoded to raw bytes before encryption; a
			// malformed string throws here and nothing is sent.
			byte[] imageData=org.spongycastle.util.encoders.Base64.decode(imageBase64);
			TransBoxDataImage boxImage=new TransBoxDataImage(imageData);
			TransBoxEncryptedDataImage boxImageEncrypted=new TransBoxEncryptedDataImage(boxImage, transBoxDataKey);
			boxImageEncryptedList.add(boxImageEncrypted);
		}
		
		List<TransBoxEncryptedDataVideo> boxVideoEncryptedList=new ArrayList<TransBoxEncryptedDataVideo>();
		for(int index=0; index<activityVideoDataList.size(); index++){
			String videoBase64=activityVideoDataList.get(index);
			byte[] videoData=org.spongycastle.util.encoders.Base64.decode(videoBase64);
			TransBoxDataVideo boxVideo=new TransBoxDataVideo(videoData);
			TransBoxEncryptedDataVideo boxVideoEncrypted=new TransBoxEncryptedDataVideo(boxVideo, transBoxDataKey);
			boxVideoEncryptedList.add(boxVideoEncrypted);
		}
		
		List<TransBoxEncryptedDataDocName> boxDocEncryptedNameList=new ArrayList<TransBoxEncryptedDataDocName>();
		for(int index=0; index<activityDocNameList.size(); index++){
			String docNameBase64 = activityDocNameList.get(index);
			// Document names arrive as Base64 of UTF-8 bytes and are turned back into text, so the
			// name rather than its encoding is what gets encrypted.
			String docName=new String(org.spongycastle.util.encoders.Base64.decode(docNameBase64), "UTF-8");
			TransBoxDataDocName boxDocName=new TransBoxDataDocName(docName);
			TransBoxEncryptedDataDocName boxDocNameEncrypted=new TransBoxEncryptedDataDocName(boxDocName, transBoxDataKey);
			boxDocEncryptedNameList.add(boxDocNameEncrypted);
		}
		
		List<TransBoxEncryptedDataDoc> boxDocEncryptedList=new ArrayList<TransBoxEncryptedDataDoc>();
		// Document bodies are decoded and encrypted in a list separate from their names, in the
		// given order; this method does not check that the two lists are the same length.
		for(int index=0; index<activityDocDataList.size(); index++){
			String docBase64=activityDocDataList.get(index);
			byte[] docData=org.spongycastle.util.encoders.Base64.decode(docBase64);
			TransBoxDataDoc boxDoc=new TransBoxDataDoc(docData);
			TransBoxEncryptedDataDoc boxDocEncrypted=new TransBoxEncryptedDataDoc(boxDoc, transBoxDataKey);
			boxDocEncryptedList.add(boxDocEncrypted);
		}
		
		
		List<TransBoxEncryptedDataAudioName> boxAudioEncryptedNameList=new ArrayList<TransBoxEncryptedDataAudioName>();
		for(int index=0; index<activityAudioNameList.size(); index++){
			String docNameBase64 = activityAudioNameList.get(index);
			// Audio names are decoded as UTF-8 text in the same way as document names.
			String audioName=new String(org.spongycastle.util.encoders.Base64.decode(docNameBase64), "UTF-8");
			TransBoxDataAudioName boxAudioName=new TransBoxDataAudioName(audioName);
			TransBoxEncryptedDataAudioName boxAudioNameEncrypted=new TransBoxEncryptedDataAudioName(boxAudioName, transBoxDataKey);
			boxAudioEncryptedNameList.add(boxAudioNameEncrypted);
		}
		
		List<TransBoxEncryptedDataAudio> boxAudioEncryptedList=new ArrayList<TransBoxEncryptedDataAudio>();
		// Audio bodies are decoded from Base64 and encrypted like the other media, even though the
		// local names say video.
		for(int index=0; index<activityAudioDataList.size(); index++){
			String videoBase64=activityAudioDataList.get(index);
			byte[] videoData=org.spongycastle.util.encoders.Base64.decode(videoBase64);
			TransBoxDataAudio boxAudio=new TransBoxDataAudio(videoData);
			TransBoxEncryptedDataAudio boxAudioEncrypted=new TransBoxEncryptedDataAudio(boxAudio, transBoxDataKey);
			boxAudioEncryptedList.add(boxAudioEncrypted);
		}
		
		int appVersion=getAppVersion();
		
		// The request gets the wrapped owner list, the user and group target lists, and the
		// encrypted objects together, and execute writes the server's answer into response.
		new Req0AT().withEncryptedBoxes(
				callerKeyB, boxId, boxWebId, activityENumber, 
				boxTextPreviewEncrypted, boxImagePreviewEncrypted, boxVideoPreviewEncrypted, boxDocPreviewEncrypted, boxAudioPreviewEncrypted, 
				boxTextEncrypted, boxImageEncryptedList, boxVideoEncryptedList,
				boxDocEncryptedNameList, boxDocEncryptedList,
				boxAudioEncryptedNameList, boxAudioEncryptedList,
				activityUserTargetIdList, activityGroupTargetIdList, authorizedKeyOwners, 
				m,k,s,
				appVersion).execute(response);
		
		// The encrypted previews are stored after execute, whether or not the server reported
		// success, so the caller can reuse them; they are not stored if execute throws.
		response.setEncryptedTextPreview(boxTextPreviewEncrypted);
		response.setEncryptedImagePreview(boxImagePreviewEncrypted);
		response.setEncryptedVideoPreview(boxVideoPreviewEncrypted);
		response.setEncryptedDocPreview(boxDocPreviewEncrypted);
		response.setEncryptedAudioPreview(boxAudioPreviewEncrypted);
		

		return this;
	}


	/**
	 * Plain counterpart of sendEncryptedBox: previews are built but not encrypted, and the detail
	 * lists are passed on still in Base64 without decoding, with no data key and no owner list.
	 */
	public TransBoxAl sendPreviewBoxes(
		Work0ARResult response,
		String boxId,
		String boxWebId,
		String activityENumber,
		String activenessF,
		byte[] activityImageData,
		byte[] activityVideoData,
		String activityDocData,
		String activityAudioData,
		String activityTextData,
		List<String> activityImageDataList,
		List<String> activityVideoDataList,
		List<String> activityDocNameList,
		List<String> activityDocDataList,
		List<String> activityAudioNameList,
		List<String> activityAudioDataList,
		String m,
		String k,
		String s
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		TransBoxPreviewText boxTextPreview=new TransBoxPreviewText(activenessF);
		TransBoxPreviewImage boxImagePreview=new TransBoxPreviewImage(activityImageData);
		TransBoxPreviewVideo boxVideoPreview=new TransBoxPreviewVideo(activityVideoData);
		TransBoxPreviewDoc boxDocPreview=new TransBoxPreviewDoc(activityDocData);
		TransBoxPreviewAudio boxAudioPreview=new TransBoxPreviewAudio(activityAudioData);
		
		int appVersion=getAppVersion();
		
		// Text and list items go into the request exactly as received; only the five previews are
		// wrapped in preview objects.
		new Req0AR().withPreviewBoxes(
				callerKeyB, boxId, boxWebId, activityENumber, 
				boxTextPreview, boxImagePreview, boxVideoPreview, boxDocPreview, boxAudioPreview, 
				activityTextData, activityImageDataList, activityVideoDataList,
				activityDocNameList, activityDocDataList,
				activityAudioNameList, activityAudioDataList,
				m,k,s,
				appVersion).execute(response);
		
		// The plain previews are attached after execute so the caller has the objects that were
		// actually sent.
		response.setTextPreview(boxTextPreview);
		response.setImagePreview(boxImagePreview);
		response.setVideoPreview(boxVideoPreview);
		response.setDocPreview(boxDocPreview);
		response.setAudioPreview(boxAudioPreview);
		

		return this;
	}


	/**
	 * Sends only the box identifiers and activenessF with the caller key and app version; nothing
	 * is encrypted or stored locally.
	 */
	public TransBoxAl sendLifeInfo(
		Work0ALifeResult response,
		String boxId,
		String boxWebId,
		String activityENumber,
		String activenessF,
		String m,
		String k
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		int appVersion=getAppVersion();
		
		new Req0ALife().withLifeFields(
				callerKeyB, boxId, boxWebId, activityENumber, 
				activenessF, 
				m,k,
				appVersion).execute(response);

		return this;
	}


	/**
	 * Re-sends only the target lists and the per-owner wrapped data key, with no box content, so
	 * owners can be granted the key without re-uploading media.
	 */
	public TransBoxAl sendKeyOwners(
		Work0AQResult response,
		String boxId,
		String boxWebId,
		String activityENumber,
		List<String> activityUserTargetIdList,
		List<String> activityGroupTargetIdList,
		List<TransBoxDataKeyOwner> transBoxDataKeyOwnerList,
		TransBoxDataKey transBoxDataKey,
		String m,
		String k,
		String s
		) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		List<String> authorizedKeyOwners=new ArrayList<String>();
		// Same "keyId;version;wrappedKey" format as sendEncryptedBox and sendLockedBox; the server
		// sees owner entries identically whichever method sent them.
		for(int index=0;index<transBoxDataKeyOwnerList.size();index++){
			TransBoxDataKeyOwner transBoxDataKeyOwner = transBoxDataKeyOwnerList.get(index);
			String authorizedKeyOwner=
					transBoxDataKeyOwner.getKeyId()+
					";"+
					transBoxDataKeyOwner.getVersion()+
					";"+
					transBoxDataKey.wrapWithPublicKey(transBoxDataKeyOwner.getPublicKey());
			authorizedKeyOwners.add(authorizedKeyOwner);
		}
		
		
		int appVersion=getAppVersion();
		
		new Req0AQ().withLists(
				callerKeyB, boxId, boxWebId, activityENumber, 
				activityUserTargetIdList, activityGroupTargetIdList, authorizedKeyOwners, 
				m,k,s,
				appVersion).execute(response);
		

		return this;
	}


	/**
	 * A ConnectException is recorded in canNotConnect instead of being thrown. Any other exception
	 * still reaches the caller.
	 */
	public TransBoxAl sendStringList(
		Work0APResult response,
		String boxId,
		List<String> activityTartgetBoxIdList,
		String act_code,
		String m,
		String k
		) throws Exception {
		
		response.setFailure();
		try{
			
			// Reading the config inside the try means only ConnectException is turned into a flag;
			// a missing configuration still throws out of the method.
			String callerKeyB=getConfigData().getKeyB();
			
			int appVersion=getAppVersion();
			new Req0AP().withStringList(
					callerKeyB, boxId, activityTartgetBoxIdList, 
					act_code, m, k, 
					appVersion).execute(response);

		}catch(ConnectException e){
			// The flag separates a failed connection from a server-side failure; the status stays
			// failed in both cases.
			response.canNotConnect=true;
		}
		

		return this;
	}

	/**
	 * Uploads the phone contacts and, on success, rebuilds the contact manager from the answer,
	 * indexing each contact by phone digits and user id and writing a cache file for each contact
	 * with a profile.
	 */
	public TransBoxAl syncPhoneContacts(
		Work0AOResult response,
		long sleepDuration,
		String customTargetTransBoxId,
		String customTargetPhoneId,
		String customMediumParams,
		String m,
		String k
	) throws Exception {
		
		response.setFailure();
		
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			PhoneContactManager phoneContactManager = getContactManager();
			// The list comes from the constructor or the latest updateContacts call.
			List<PhoneContact> phoneContactList=phoneContactManager.getContacts();
			
			int appVersion=getAppVersion();
			new Req0AO().withContacts(callerKeyB, phoneContactList,
					customTargetTransBoxId,customTargetPhoneId,customMediumParams,
					m,appVersion,
					k).execute(response);
			
			// Local state changes only when execute reported success; a failed or unreachable
			// request leaves the previous contacts untouched.
			if(response.isSuccess()){
				// Created on first use so that a manager exists before the clear and put calls
				// below.
				if(transBoxContactManager==null){
					transBoxContactManager=new SynchronizedTransBoxContactManager();
				}
				// The result object maps the server's answer back onto the phone contacts held by
				// the manager passed in.
				List<SynchronizedTransBoxContact> synchronizedTransBoxContactList = response.parseContacts(phoneContactManager);
				
				// Old entries are cleared only when the new list is non-empty. An answer with 0
				// contacts keeps, say, 40 earlier ones, while an answer with 5 replaces all 40
				// with those 5.
				if(
					synchronizedTransBoxContactList!=null
					&&
					synchronizedTransBoxContactList.size()>0
				){
					transBoxContactManager.clear();
				}
				
				for(int index=0;index<synchronizedTransBoxContactList.size();index++){
					
					SynchronizedTransBoxContact synchronizedTransBoxContact=synchronizedTransBoxContactList.get(index);
					
					// A contact with a profile is put in both indexes and cached; a contact
					// without one is added with no key and no cache file.
					if(synchronizedTransBoxContact.isProfileOmitted()==false){
						
						String this_phoneNumberDigitsOnly=synchronizedTransBoxContact.getPhoneContact().getDigits();
						// Keying by digits lets the phone-number view find the contact even if it
						// has no user id.
						transBoxContactManager.putByName(this_phoneNumberDigitsOnly,synchronizedTransBoxContact);
					
						String this_boxWebId=synchronizedTransBoxContact.getProfile().getUserId();
						// A null or empty user id is not indexed, so such a contact can be found
						// by phone digits only.
						if(this_boxWebId!=null&&!this_boxWebId.equals("")){
							transBoxContactManager.putById(this_boxWebId,synchronizedTransBoxContact);
						}
						
						// Cache failures are printed and swallowed inside cacheContact, so one bad
						// write does not stop the sync.
						cacheContact(synchronizedTransBoxContact);
						
					}else{
						
						transBoxContactManager.add(synchronizedTransBoxContact);
						
					}
					
					// The pause comes after every contact, including the last, and blocks the
					// calling thread. With 10 contacts and 200 ms the loop takes about 2 s more,
					// and an interrupt throws InterruptedException out of the method.
					if(0<sleepDuration){
						Thread.sleep(sleepDuration);	
					}
					
				}
			}
		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}


	/**
	 * Connection failures set canNotConnect; every other exception propagates.
	 */
	public TransBoxAl sendAccountCheck(
		Work0ANResult response,
		String m
	) throws Exception {
		
		response.setFailure();
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			
			// The caller key and the value m are the whole request; nothing local changes
			// afterwards.
			new Req0AN().withParams(callerKeyB,m).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}


	public TransBoxAl sendRegionInfo(
		Work0AMResult response
	) throws Exception {
		
		response.setFailure();
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			
			// Country and language come from the default locale; Locale.KOREA, for example, gives
			// "KR" and "ko".
			Locale locale=getLocale();
			String locale_country=locale.getCountry();
			String locale_language=locale.getLanguage();
			
			// Only the caller key and the two locale codes are sent; the result is left entirely
			// to the response object.
			new Req0AM().withReorderedFields(callerKeyB,locale_country,locale_language).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}


	public TransBoxAl sendTokenPair(
		Work0ALResult response,
		String m
	) throws Exception {
		
		response.setFailure();
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			
			// Same shape as sendAccountCheck but built by a different request class; no local
			// state is updated.
			new Req0AL().withParams(callerKeyB,m).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}

	public TransBoxAl sendShareFields(
		Work0AKResult response,
		String a,
		String m,
		String k
	) throws Exception {
		
		response.setFailure();
		try{
			
			// Does not read the configuration, so unlike most requests here it can run before
			// loadConfig.
			new Req0AK().withShareFields(a,m,k).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}

	public TransBoxAl sendCommentFields(
		Work0AJResult response,
		String a,
		String m,
		String k
	) throws Exception {
		
		response.setFailure();
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			// Only the caller key, a and m go into the request.
			new Req0AJ().withCommentFields(callerKeyB, a,m).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}


	public TransBoxAl sendRecordFields(
		Work0AIResult response,
		String a,
		String m,
		String k
	) throws Exception {
		
		response.setFailure();
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			Locale locale = getLocale();
			String locale_country = locale.getCountry();
			String locale_language = locale.getLanguage();
			
			// Combines the caller key, the three given values and the locale codes, in that order.
			new Req0AI().withRecordFields(callerKeyB, a, m, k, locale_country, locale_language).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}


	public TransBoxAl sendItemId(
		Work0AHResult response
	) throws Exception {
		
		response.setFailure();
		try{
			
			String callerKeyB=getConfigData().getKeyB();
			
			// The caller key is the only value sent.
			new Req0AH().withParam(callerKeyB).execute(response);

		}catch(ConnectException e){
			response.canNotConnect=true;
		}

		return this;
	}

	/**
	 * Sends the install id, the three stored keys and the public key together; it needs both
	 * loaded configuration and a key pair, and a connection failure is thrown rather than flagged.
	 */
	public TransBoxAl sendAccountFields(
		Work0AFResult response
	) throws Exception {
		
		response.setFailure();
		
		TransBoxConfigData configDataForCreationRequest=getConfigData();

		String keyA = configDataForCreationRequest.getKeyA();
		String keyB = configDataForCreationRequest.getKeyB();
		String keyC = configDataForCreationRequest.getKeyC();
		// The public key travels as PEM text, the same form savePkiConfig stores.
		String secondPart = RsaKeyCreater.publicKeyToPem(getPki().getPublicKey());
		String firstPart = configDataForCreationRequest.getInstallId();
		

		// Values are positional, and this order differs from the order they are read above;
		// swapping any two sends them in the wrong slots.
		new Req0AF().withAccountFields(keyB,keyC,firstPart,secondPart,keyA).execute(response);
		
		return this;
	}

	public TransBoxAl sendFileId(
		Work0AEResult response,
		long lifeFileId
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		// The numeric file id is sent as given, with no range check here.
		new Req0AE().withFileId(callerKeyB,lifeFileId).execute(response);

		return this;
	}

	public TransBoxAl sendChunkInfo(
		Work0ADResult response,
		long bytesProcessed,
		long totalSize,
		int percentmark
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		// The progress numbers are passed through unchecked; this method does not enforce
		// bytesProcessed not exceeding totalSize or any range for percentmark.
		new Req0AD().withChunkInfo(callerKeyB, bytesProcessed,totalSize,percentmark).execute(response);

		return this;
	}


	public TransBoxAl sendEventPoll(
		Work0AUResult response,
		String pagerType
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		// The pager type is sent as given next to the caller key.
		new Req0AU().withParams(callerKeyB,pagerType).execute(response);

		return this;
	}

	public TransBoxAl sendReportCancel(
		Work0ACResult response,
		String m
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		// The three report methods share one shape and differ only in the request class built.
		new Req0AC().withParams(callerKeyB,m).execute(response);

		return this;
	}

	public TransBoxAl sendReportStatus(
		Work0ABResult response,
		String m
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		new Req0AB().withParams(callerKeyB,m).execute(response);

		return this;
	}

	public TransBoxAl sendReport(
		Work0AAResult response,
		String m
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		new Req0AA().withParams(callerKeyB,m).execute(response);

		return this;
	}

	public TransBoxAl sendRefundStatus(
		Work0A9Result response,
		String extrakey1
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		// Here the extra value comes before the caller key in the argument list, unlike the other
		// two-value requests.
		new Req0A9().withParams(extrakey1, callerKeyB).execute(response);

		return this;
	}

	/**
	 * Sends no caller key, only locale and the three range values, so it runs without loaded
	 * configuration.
	 */
	public TransBoxAl sendRefund(
		Work0A8Result response,
		long clientSectionStart,
		long billSectionStart,
		int billSectionCount
	) throws Exception {
		
		response.setFailure();
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		new Req0A8().withRefundParams(locale_country,clientSectionStart,billSectionStart,billSectionCount,locale_language).execute(response);

		return this;
	}

	public TransBoxAl sendPaymentToken(
		Work0A7Result response,
		String extrakey1
	) throws Exception {
		
		response.setFailure();
		// The given value is the only thing sent; no configuration is needed.
		new Req0A7().withParam(extrakey1).execute(response);

		return this;
	}


	public TransBoxAl sendPayment(
		Work0A6Result response,
		long clientSectionStart,
		long billSectionStart,
		int billSectionCount
	) throws Exception {
		
		response.setFailure();
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		// Same parameters and order as sendRefund and sendSession, built by a different request
		// class.
		new Req0A6().withPaymentParams(locale_country,clientSectionStart,billSectionStart,billSectionCount,locale_language).execute(response);

		return this;
	}


	public TransBoxAl sendSessionToken(
		Work0A5Result response,
		String sessionOwnerKeyA
	) throws Exception {
		
		response.setFailure();
		
		TransBoxConfigData configData=getConfigData();
		
		// Only the given owner key is sent.
		new Req0A5().withParam(sessionOwnerKeyA).execute(response);

		return this;
	}



	
	public TransBoxAl sendSession(
		Work0A4Result response,
		long clientSectionStart,
		long billSectionStart,
		int billSectionCount
	) throws Exception {
		
		response.setFailure();
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		// Locale country first, the three range values next, language last.
		new Req0A4().withSessionParams(locale_country,clientSectionStart,billSectionStart,billSectionCount,locale_language).execute(response);

		return this;
	}

	
	/**
	 * Sends a request that carries the data key wrapped for one owner, together with the
	 * configured caller key, the other party's key passed in as callerKeyB, and the media values.
	 */
	public TransBoxAl sendOwnerRequest(
		Work0A2Result response,
		String callerKeyB,
		TransBoxDataKey transBoxDataKey,
		TransBoxDataKeyOwner transBoxDataKeyOwner,
		String activenessF,
		String mediaId,
		String mediaParams
	) throws Exception{
		
		response.setFailure();
			
		String ownerKeyB=getConfigData().getKeyB();
		// The owner's key id is parsed as a number in the request call below; an id such as
		// "12345" becomes 12345L, while a non-numeric id throws NumberFormatException before
		// anything is sent.
		String ownerFirstPartLifeTag=transBoxDataKeyOwner.getKeyId();
		long ownerKeyCreationTime=transBoxDataKeyOwner.getVersion();
		// The data key is wrapped with this owner's public key, matching the third field of the
		// owner entries in the box methods.
		String ownerSecondPartDek=transBoxDataKey.wrapWithPublicKey(transBoxDataKeyOwner.getPublicKey());

		int appVersion=getAppVersion();
		
		new Req0A2().withProfileMediaParams(
				ownerKeyB, callerKeyB, 
				Long.valueOf(ownerFirstPartLifeTag), ownerKeyCreationTime, ownerSecondPartDek,
				activenessF, mediaId, mediaParams,
				appVersion).execute(response);
		
		return this;
	}

	public TransBoxAl sendProfileUpdate0A1(
		Work0A1Result response,
		String customHost,
		String customPhoneNumber
	) throws Exception{
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		// The two custom values follow the caller key in the order given.
		new Req0A1().withProfileUpdateParams(callerKeyB, customHost, customPhoneNumber).execute(response);

		return this;
	}

	
	public TransBoxAl sendProfileRequest0A0(
		Work0A0Result response,
		String keyValue
	) throws Exception{
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		// The PKI id comes from the loaded key pair, so this call needs loadPkiConfig or
		// requestPkiCreate first.
		String callerBoxWebId=getPki().getPkiId();

		new Req0A0().withProfileParams(callerKeyB, keyValue, callerBoxWebId).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendLinkRequest(
		Work00ZResult response,
		String link_id
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		
		// Sends the caller key and the link id unchanged.
		new Req00Z().withParams(owner_key_b,link_id).execute(response);

		return this;
	}

	public TransBoxAl sendForwardRequest(
		Work00YResult response,
		String activenessF,
		String callerBoxWebId,
		String customHost,
		String customPhoneNumber
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		int appVersion=getAppVersion();
		
		// The app version goes last so the server receives the client version with the forward
		// values.
		new Req00Y().withForwardParams(owner_key_b, activenessF,callerBoxWebId,customHost,customPhoneNumber, appVersion).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendReplyRequest(
		Work00XResult response,
		String act_id,
		String callerBoxWebId,
		String activenessF,
		String customMediumParams
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		int appVersion=getAppVersion();
		
		// Same shape as sendForwardRequest, with the act id as the first value.
		new Req00X().withReplyParams(owner_key_b, act_id,callerBoxWebId,activenessF,customMediumParams, appVersion).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendGroupUpdate(
		Work0124Result response,
		String group_id,
		String nickname,
		String reason,
		String act_code,
		String extra
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		int appVersion=getAppVersion();
		
		// All group values are strings passed through untouched, followed by the app version.
		new Req0124().withGroupUpdateParams(owner_key_b, group_id,nickname,reason,act_code,extra, appVersion).execute(response);

		return this;
	}
	
	public TransBoxAl sendMemberRequest(
		Work0125Result response,
		String group_id,
		String is_invite,
		String act_code,
		String targetboxids
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		int appVersion=getAppVersion();
		
		// The flag and the target list are sent as received strings; no parsing or splitting
		// happens here.
		new Req0125().withMemberParams(owner_key_b, group_id,is_invite,act_code,targetboxids, appVersion).execute(response);

		return this;
	}
	
	public TransBoxAl sendLeaveRequest(
		Work0128Result response,
		String group_id,
		String mode,
		String nickname,
		String leavetrackId
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		int appVersion=getAppVersion();
		
		// Group id, mode, nickname and track id are sent in that order.
		new Req0128().withLeaveParams(owner_key_b, group_id,mode,nickname,leavetrackId, appVersion).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendNoticeRequest(
		Work0129Result response,
		String nickname
	) throws Exception{
		
		response.setFailure();
		
		TransBoxConfigData configData=getConfigData();
		
		String keyB=configData.getKeyB();
		// This value is the first joined part, which loadPkiConfig uses as the PKI id, not the
		// stored keyC.
		String keyC = configData.getFirstPart();
		new Req0129().withNoticeParams(keyB, nickname,keyC).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendWUpdate(
		Work00WResult response,
		String nickname0,
		String nickname1,
		String nickname2,
		String extra
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		int appVersion=getAppVersion();
		
		// The three nicknames and the extra value follow the caller key.
		new Req00W().withSendParams(owner_key_b, nickname0,nickname1,nickname2,extra, appVersion).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendVersionCheck(
		Work00VResult response
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();

		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		
		int appCode=getAppCode();
		String appSecret=getAppSecret();
		int appVersion=getAppVersion();
		
		// Sends app identity, version and locale with the caller key in one request.
		new Req00V().withUploadParams(owner_key_b, appCode, appSecret, appVersion, locale_country, locale_language).execute(response);

		return this;
	}
	
	
	
	public TransBoxAl sendPagedRequest(
		Work00UResult response,
		String filter_label,
		long start_position,
		long range_distance,
		int pull_count
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		
		// The start, distance and count go out as received, with no bounds applied here.
		new Req00P().withRangeParams(owner_key_b, filter_label,start_position,range_distance,pull_count).execute(response);

		return this;
	}
	
	
	
	public TransBoxAl sendPagedTextRequest(
		Work00TResult response,
		String filter_label,
		long start_position,
		long range_distance,
		String term
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		
		// Like sendPagedRequest but with a search term in place of the count.
		new Req00O().withTimeParams(owner_key_b, filter_label,start_position,range_distance,term).execute(response);

		return this;
	}
	
	
	
	public TransBoxAl sendMediaRequest(
		Work00SResult response,
		String start_position,
		String payment_order,
		String stock_code,
		String payment_type,
		String content_owner_keyB,
		String activity_target_keyB,
		String activity_type,
		String net_price,
		String commission,
		String tax_charge,
		String media_params,
		String request_time
	) throws Exception{
		
		response.setFailure();
		
		String owner_key_b=getConfigData().getKeyB();
		
		// Prices and charges are strings and are not parsed or totalled here; the server receives
		// them as typed.
		new Req00N().withMediaParams(owner_key_b, start_position,payment_order,stock_code,payment_type,content_owner_keyB,activity_target_keyB,activity_type,net_price,commission,tax_charge,media_params,request_time).execute(response);

		return this;
	}
	
	/**
	 * Fetches another user's profile and, on success, writes the new name and status into the
	 * matching loaded contact and caches the returned photo under that user's key.
	 */
	public TransBoxAl sendOwnerFetch(
		Work00RResult response,
		String target_key_b
	) throws Exception{
		
		response.setFailure();
		
		String caller_key_b=getConfigData().getKeyB();
		
		new Req00M().withParams(caller_key_b,target_key_b).execute(response);
		
		if(response.isSuccess()){
			// The three result values are used below as display name, status text and Base64
			// photo.
			String this_name = response.getA();
			String this_message = response.getB();
			String this_photo_base64 = response.getC();
			// The local update sits in its own try, so a missing manager or a profile with no user
			// id is ignored and the request still counts as successful.
			try{
					
				TransBoxAl transBoxAl = this;
				SynchronizedTransBoxContactManager synchronizedTransBoxContactManager = transBoxAl.getTransBoxContactManager();
				
				// Only contacts indexed by user id are searched; smart groups are skipped.
				for(SynchronizedTransBoxContact synchronizedTransBoxContact : synchronizedTransBoxContactManager.getAllById()){
				
					if(synchronizedTransBoxContact.isSmartGroup()==false){
						
						TransBoxProfile this_transBoxProfile = synchronizedTransBoxContact.getProfile();
						
						if(this_transBoxProfile.getUserId().equals(target_key_b)){
							this_transBoxProfile.setDisplayName(this_name);
							this_transBoxProfile.setStatus(this_message);
							// Stops at the first match, so one contact at most is updated.
							break;
						}
						
					}
				}

			}catch(Exception e){
				// updating the loaded contacts is optional
			}
			// The photo is saved even when no contact matched, and outside the try, so a failed
			// save still throws to the caller.
			new PhotoCache(getStorageDir(),target_key_b).save(this_photo_base64);
		}

		return this;
	}
	
	
	public TransBoxAl sendLongProfileRequest(
		Work00QResult response,
		int profileType,
		long profileTypeRequestTime,
		long profileTypeRequestCount,
		int pull_count,
		String m,
		String k,
		String s,
		boolean backwards,
		int reason
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		 
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		
		int appCode=getAppCode();
		String appSecret=getAppSecret();
		int appVersion=getAppVersion();
		
		// Caller key, paging values, m, k, s, direction, locale and app identity all go into one
		// request, in this fixed order.
		new Req00L().withLockParams(
				callerKeyB, profileType, profileTypeRequestTime, profileTypeRequestCount,
				pull_count,
				m,k,s,
				backwards,
				locale_country,locale_language,
				appCode,appSecret,appVersion, 
				reason).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendProfileInfo(
		Work00PResult response,
		String nickname,
		String base64name,
		String gender,
		String websites,
		String profileOwnerPkiId,
		String photoBase64
	) throws Exception {
		
		response.setFailure();
		
		TransBoxConfigData configData=getConfigData();
		
		String callerKeyB=configData.getKeyB();
		// As in sendNoticeRequest, the value sent as keyC is the first joined part.
		String callerKeyC = configData.getFirstPart();
		
		new Req00K().withDetailParams(
				callerKeyB, nickname,callerKeyC,
				base64name,gender,websites,
				profileOwnerPkiId,
				photoBase64).execute(response);

		return this;
	}
	

	public TransBoxAl sendOwnProfile(
		Work00OResult response
	) throws Exception {
		
		response.setFailure();
		TransBoxConfigData configData=getConfigData();
		String ownerKeyB=configData.getKeyB();
		
		// The second value is the literal "0".
		new Req00J().withParams(ownerKeyB,"0").execute(response);
		
		if(response.isSuccess()){
			String this_name = response.getA();
			String this_message = response.getB();
			String this_photo_base64 = response.getC();
			
			// A new profile replaces any earlier one, with the stored keyC as its user id and the
			// name and status from the answer.
			TransBoxProfile callerProfile=new TransBoxProfile();
			callerProfile.setUserId(configData.getKeyC());
			callerProfile.setDisplayName(this_name);
			callerProfile.setStatus(this_message);
			
			setProfile(callerProfile);
			
			// The photo is keyed by keyC, so loadPhotoPath with that same key finds it later.
			new PhotoCache(getStorageDir(),configData.getKeyC()).save(this_photo_base64);
		}
		

		return this;
	}
	

	public TransBoxAl sendTokenCheck(
		Work00MResult response,
		String tokenList
	) throws Exception {
		
		response.setFailure();
		
		String ownerKeyB=getConfigData().getKeyB();
		// The PKI id comes from the loaded key pair; without one this line throws.
		String ownerPkiId=getPki().getPkiId();
		
		new Req00H().withItemKeys(ownerKeyB, tokenList, ownerPkiId).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendQ0Request(
		Work0Q0Result response,
		long request_packet_count,
		long request_byte_count,
		int failure_reason
	) throws Exception {
		
		response.setFailure();
		String owner_key_b=getConfigData().getKeyB();
		// The counts and the reason code are sent as numbers beside the caller key.
		new Req0Q0().withProgressInfo(owner_key_b, request_packet_count,request_byte_count,failure_reason).execute(response);

		return this;
	}
	
	
	
	public TransBoxAl sendQ1Request(
		Work0Q1Result response,
		String mime_type,
		String audience_params,
		String mediumBase64,
		String load_reason
	) throws Exception {
		
		response.setFailure();
		String owner_key_b=getConfigData().getKeyB();
		String owner_pki_id=getPki().getPkiId();
		// The PKI id goes between the mime type and the audience values.
		new Req0Q1().withSixFields(owner_key_b, mime_type,owner_pki_id,audience_params,mediumBase64,load_reason).execute(response);

		return this;
	}
	

	public TransBoxAl sendLocaleInfo(
		Work00LResult response
	) throws Exception {
		
		response.setFailure();
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		
		// Sends only the locale codes, so no configuration or key pair is needed.
		new Req00G().withParams(locale_country,locale_language).execute(response);

		return this;
	}
	
	
	public TransBoxAl sendQueryRequest(
		Work00KResult response,
		String filter_fields,
		String need_selection
	) throws Exception {
		
		response.setFailure();
		String owner_key_b=getConfigData().getKeyB();
		// Both values are forwarded as received.
		new Req00F().withQueryParams(owner_key_b, filter_fields,need_selection).execute(response);

		return this;
	}
	

	public TransBoxAl sendItemRequest(
		Work00JResult response,
		String cachedTokenList,
		String latestTokenList,
		String targetValue,
		String targetCriteria
	) throws Exception {
		
		response.setFailure();
		String ownerKeyB=getConfigData().getKeyB();
		String ownerPkiId=getPki().getPkiId();
		int appVersion=getAppVersion();
		// Both token lists and both target values are sent with the PKI id and app version.
		new Req00E().withItemParams(ownerKeyB, cachedTokenList, ownerPkiId, latestTokenList, targetValue, targetCriteria, appVersion).execute(response);

		return this;
	}
	
	
	
	/**
	 * Builds a box with no encryption at all: previews, full text and every detail item are
	 * wrapped as plain objects, bundled with text encoding "UTF-8", and sent with the listing,
	 * price and extra values.
	 */
	public TransBoxAl sendUnlockedBox(
			Work00IResult response,
			String a,
			String m,
			byte[] training_data_image_bytes,
			byte[] training_data_video_bytes,
			String training_data_doc_bytes,
			String training_data_audio_bytes,
			String activenessF,
			List<byte[]> details_image_bytes_list,
			List<byte[]> details_video_bytes_list,
			List<String> details_doc_nickname_base64_list,
			List<byte[]> details_doc_bytes_list,
			List<String> details_audio_nickname_base64_list,
			List<byte[]> details_audio_bytes_list,
			String mediumExtra,
			String activity_tag_id,
			String activity_target_id_list,
			String targetCriteria,
			String payment_type,
			String net_price,
			String commission,
			String tax_charge,
			String extra0,
			String lifeEnd, String antiCamera, String hc03Seq, String hcUserInstallSeq, String hcUserName, String hcCustomText,
			String extra1
		) throws Exception {
		
		response.setFailure();
		
		String keyB=getConfigData().getKeyB();
		
		// the preview text keeps at most 100 characters
		String previewText=m;
		// A 150-character m is cut to its first 100 characters, while one of 100 or fewer is kept
		// whole. A null m throws before anything is sent.
		if(100<previewText.length()){
			previewText=previewText.substring(0, 100);
		}
		TransBoxPreviewText boxTextPreview=new TransBoxPreviewText(previewText);
		TransBoxPreviewImage boxImagePreview=new TransBoxPreviewImage(training_data_image_bytes);
		TransBoxPreviewVideo boxVideoPreview=new TransBoxPreviewVideo(training_data_video_bytes);
		TransBoxPreviewDoc boxDocPreview=new TransBoxPreviewDoc(training_data_doc_bytes);
		TransBoxPreviewAudio boxAudioPreview=new TransBoxPreviewAudio(training_data_audio_bytes);
		
		// The full text comes from activenessF, not from m.
		TransBoxDataText boxText=new TransBoxDataText(activenessF);
		
		
		List<TransBoxDataImage> boxImageList=new ArrayList<TransBoxDataImage>();
		for(int this_index=0;this_index<details_image_bytes_list.size();this_index++){
			byte[] this_details_image_bytes=details_image_bytes_list.get(this_index);
			TransBoxDataImage this_boxImage=new TransBoxDataImage(this_details_image_bytes);
			boxImageList.add(this_boxImage);
		}
		
		List<TransBoxDataVideo> boxVideoList=new ArrayList<TransBoxDataVideo>();
		for(int this_index=0;this_index<details_video_bytes_list.size();this_index++){
			byte[] this_details_video_bytes=details_video_bytes_list.get(this_index);
			TransBoxDataVideo this_boxVideo=new TransBoxDataVideo(this_details_video_bytes);
			boxVideoList.add(this_boxVideo);
		}

		List<TransBoxDataDocName> boxDocNameList=new ArrayList<TransBoxDataDocName>();
		for(int this_index=0;this_index<details_doc_nickname_base64_list.size();this_index++){
			String this_details_doc_nickname_base64=details_doc_nickname_base64_list.get(this_index);
			
			// Names are wrapped exactly as received, without the Base64 decoding that
			// sendEncryptedBox applies.
			TransBoxDataDocName this_boxDocName=new TransBoxDataDocName(this_details_doc_nickname_base64);
			boxDocNameList.add(this_boxDocName);
		}
		
		List<TransBoxDataDoc> boxDocList=new ArrayList<TransBoxDataDoc>();
		for(int this_index=0;this_index<details_doc_bytes_list.size();this_index++){
			byte[] this_doc_bytes=details_doc_bytes_list.get(this_index);
			
			TransBoxDataDoc this_boxDoc=new TransBoxDataDoc(this_doc_bytes);
			boxDocList.add(this_boxDoc);
		}
		
		
		List<TransBoxDataAudioName> boxAudioNameList=new ArrayList<TransBoxDataAudioName>();
		for(int this_index=0;this_index<details_audio_nickname_base64_list.size();this_index++){
			String this_details_audio_nickname_base64=details_audio_nickname_base64_list.get(this_index);
			
			TransBoxDataAudioName this_boxAudioName=new TransBoxDataAudioName(this_details_audio_nickname_base64);
			boxAudioNameList.add(this_boxAudioName);
		}
		
		List<TransBoxDataAudio> boxAudioList=new ArrayList<TransBoxDataAudio>();
		for(int this_index=0;this_index<details_audio_bytes_list.size();this_index++){
			byte[] this_audio_bytes=details_audio_bytes_list.get(this_index);
			
			TransBoxDataAudio this_boxAudio=new TransBoxDataAudio(this_audio_bytes);
			boxAudioList.add(this_boxAudio);
		}
		
		// The charset argument fixes the text encoding for the whole plain box; the locked variant
		// takes no such argument.
		TransBoxUnlockedBoxCreateParam transBoxLockedBoxCreateParam=new TransBoxUnlockedBoxCreateParam( 
				a
				, boxTextPreview
				, boxImagePreview
				, boxVideoPreview
				, boxDocPreview
				, boxAudioPreview
				, boxText
				, boxImageList
				, boxVideoList
				, boxDocNameList
				, boxDocList
				, boxAudioNameList 
				, boxAudioList 
				, "UTF-8"
				);

		int appVersion=getAppVersion();
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		// Listing, price, lifetime and the remaining values follow the box object in a fixed order
		// shared with sendLockedBox.
		new Req00D().withBoxParams(
				keyB, transBoxLockedBoxCreateParam,
				mediumExtra, activity_tag_id, activity_target_id_list, targetCriteria, payment_type,net_price,commission,tax_charge,extra0,
				appVersion,
				locale_country,locale_language,
				lifeEnd, antiCamera, hc03Seq, hcUserInstallSeq, hcUserName, hcCustomText,
				extra1).execute(response);
		
		return this;
	}
	
	/**
	 * Encrypted counterpart of sendUnlockedBox: the data key is wrapped once per owner, and every
	 * preview and item is encrypted with that one key before being bundled and sent.
	 */
	public TransBoxAl sendLockedBox(
			Work00HResult response,
			String a,
			String m,
			byte[] training_data_image_bytes,
			byte[] training_data_video_bytes,
			String training_data_doc_bytes,
			String training_data_audio_bytes,
			String activenessF,
			List<byte[]> details_image_bytes_list,
			List<byte[]> details_video_bytes_list,
			List<String> details_doc_nickname_base64_list,
			List<byte[]> details_doc_bytes_list,
			List<String> details_audio_nickname_base64_list,
			List<byte[]> details_audio_bytes_list,
			List<TransBoxDataKeyOwner> transBoxDataKeyOwnerList,
			TransBoxDataKey transBoxDataKey,
			String mediumExtra,
			String activity_tag_id,
			String activity_target_id_list,
			String targetCriteria,
			String payment_type,
			String net_price,
			String commission,
			String tax_charge,
			String extra0,
			String lifeEnd, String antiCamera, String hc03Seq, String hcUserInstallSeq, String hcUserName, String hcCustomText,
			String extra1
		) throws Exception {
		
		response.setFailure();
		
		String keyB=getConfigData().getKeyB();
		
		// the preview text keeps at most 100 characters
		String previewText=m;
		// The same 100-character cut as the unlocked box, so both variants show the same preview
		// length.
		if(100<previewText.length()){
			previewText=previewText.substring(0, 100);
		}
		
		// The owner entries use the same "keyId;version;wrappedKey" format as the other box
		// methods.
		List<String> authorizedKeyOwners=new ArrayList<String>();
		for(int index=0;index<transBoxDataKeyOwnerList.size();index++){
			TransBoxDataKeyOwner transBoxDataKeyOwner = transBoxDataKeyOwnerList.get(index);
			String authorizedKeyOwner=
					transBoxDataKeyOwner.getKeyId()+
					";"+
					transBoxDataKeyOwner.getVersion()+
					";"+
					transBoxDataKey.wrapWithPublicKey(transBoxDataKeyOwner.getPublicKey());
			authorizedKeyOwners.add(authorizedKeyOwner);
		}

		TransBoxPreviewText boxTextPreview=new TransBoxPreviewText(previewText);
		TransBoxEncryptedPreviewText boxTextPreviewEncrypted=new TransBoxEncryptedPreviewText(boxTextPreview, transBoxDataKey);
		
		TransBoxPreviewImage boxImagePreview=new TransBoxPreviewImage(training_data_image_bytes);
		TransBoxEncryptedPreviewImage boxImagePreviewEncrypted=new TransBoxEncryptedPreviewImage(boxImagePreview, transBoxDataKey);

		TransBoxPreviewVideo boxVideoPreview=new TransBoxPreviewVideo(training_data_video_bytes);
		TransBoxEncryptedPreviewVideo boxVideoPreviewEncrypted=new TransBoxEncryptedPreviewVideo(boxVideoPreview, transBoxDataKey);
		
		TransBoxPreviewDoc boxDocPreview=new TransBoxPreviewDoc(training_data_doc_bytes);
		TransBoxEncryptedPreviewDoc boxDocPreviewEncrypted=new TransBoxEncryptedPreviewDoc(boxDocPreview, transBoxDataKey);
		
		TransBoxPreviewAudio boxAudioPreview=new TransBoxPreviewAudio(training_data_audio_bytes);
		TransBoxEncryptedPreviewAudio boxAudioPreviewEncrypted=new TransBoxEncryptedPreviewAudio(boxAudioPreview, transBoxDataKey);
		
		TransBoxDataText boxText=new TransBoxDataText(activenessF);
		TransBoxEncryptedDataText boxTextEncrypted=new TransBoxEncryptedDataText(boxText, transBoxDataKey);
		
		
		List<TransBoxEncryptedDataImage> boxImageEncryptedList=new ArrayList<TransBoxEncryptedDataImage>();
		for(int this_index=0;this_index<details_image_bytes_list.size();this_index++){
			byte[] this_details_image_bytes=details_image_bytes_list.get(this_index);
			TransBoxDataImage this_boxImage=new TransBoxDataImage(this_details_image_bytes);
			TransBoxEncryptedDataImage this_boxImageEncrypted=new TransBoxEncryptedDataImage(this_boxImage, transBoxDataKey);
			boxImageEncryptedList.add(this_boxImageEncrypted);
		}
		
		List<TransBoxEncryptedDataVideo> boxVideoEncryptedList=new ArrayList<TransBoxEncryptedDataVideo>();
		for(int this_index=0;this_index<details_video_bytes_list.size();this_index++){
			byte[] this_details_video_bytes=details_video_bytes_list.get(this_index);
			TransBoxDataVideo this_boxVideo=new TransBoxDataVideo(this_details_video_bytes);
			TransBoxEncryptedDataVideo this_boxVideoEncrypted=new TransBoxEncryptedDataVideo(this_boxVideo, transBoxDataKey);
			boxVideoEncryptedList.add(this_boxVideoEncrypted);
		}

		List<TransBoxEncryptedDataDocName> boxDocEncryptedNameList=new ArrayList<TransBoxEncryptedDataDocName>();
		for(int this_index=0;this_index<details_doc_nickname_base64_list.size();this_index++){
			String this_details_doc_nickname_base64=details_doc_nickname_base64_list.get(this_index);
			
			// Names are encrypted as received, still in Base64, just as the plain variant keeps
			// them.
			TransBoxDataDocName this_boxDocName=new TransBoxDataDocName(this_details_doc_nickname_base64);
			TransBoxEncryptedDataDocName this_boxDocNameEncrypted=new TransBoxEncryptedDataDocName(this_boxDocName, transBoxDataKey);
			boxDocEncryptedNameList.add(this_boxDocNameEncrypted);
		}
		
		List<TransBoxEncryptedDataDoc> boxDocEncryptedList=new ArrayList<TransBoxEncryptedDataDoc>();
		for(int this_index=0;this_index<details_doc_bytes_list.size();this_index++){
			byte[] this_doc_bytes=details_doc_bytes_list.get(this_index);
			
			TransBoxDataDoc this_boxDoc=new TransBoxDataDoc(this_doc_bytes);
			TransBoxEncryptedDataDoc this_boxDocEncrypted=new TransBoxEncryptedDataDoc(this_boxDoc, transBoxDataKey);
			boxDocEncryptedList.add(this_boxDocEncrypted);
		}
		
		
		List<TransBoxEncryptedDataAudioName> boxAudioEncryptedNameList=new ArrayList<TransBoxEncryptedDataAudioName>();
		for(int this_index=0;this_index<details_audio_nickname_base64_list.size();this_index++){
			String this_details_audio_nickname_base64=details_audio_nickname_base64_list.get(this_index);
			
			TransBoxDataAudioName this_boxAudioName=new TransBoxDataAudioName(this_details_audio_nickname_base64);
			TransBoxEncryptedDataAudioName this_boxAudioNameEncrypted=new TransBoxEncryptedDataAudioName(this_boxAudioName, transBoxDataKey);
			boxAudioEncryptedNameList.add(this_boxAudioNameEncrypted);
		}
		
		List<TransBoxEncryptedDataAudio> boxAudioEncryptedList=new ArrayList<TransBoxEncryptedDataAudio>();
		for(int this_index=0;this_index<details_audio_bytes_list.size();this_index++){
			byte[] this_audio_bytes=details_audio_bytes_list.get(this_index);
			
			TransBoxDataAudio this_boxAudio=new TransBoxDataAudio(this_audio_bytes);
			TransBoxEncryptedDataAudio this_boxAudioEncrypted=new TransBoxEncryptedDataAudio(this_boxAudio, transBoxDataKey);
			boxAudioEncryptedList.add(this_boxAudioEncrypted);
		}
		
		
		// The bundle puts the owner list first, so anyone listed can unwrap the data key and open
		// every encrypted part.
		TransBoxLockedBoxCreateParam transBoxLockedBoxCreateParam=new TransBoxLockedBoxCreateParam( 
				a
				, authorizedKeyOwners
				, boxTextPreviewEncrypted
				, boxImagePreviewEncrypted
				, boxVideoPreviewEncrypted
				, boxDocPreviewEncrypted
				, boxAudioPreviewEncrypted
				, boxTextEncrypted
				, boxImageEncryptedList
				, boxVideoEncryptedList
				, boxDocEncryptedNameList
				, boxDocEncryptedList
				, boxAudioEncryptedNameList 
				, boxAudioEncryptedList 
				);

		int appVersion=getAppVersion();
		
		Locale locale=getLocale();
		String locale_country=locale.getCountry();
		String locale_language=locale.getLanguage();
		// The argument order matches sendUnlockedBox, so the two request builders can be swapped
		// without reordering.
		new Req00C().fillLockedBoxCreate(
				keyB, transBoxLockedBoxCreateParam,
				mediumExtra, activity_tag_id, activity_target_id_list, targetCriteria, payment_type,net_price,commission,tax_charge,extra0,
				appVersion,
				locale_country,locale_language,
				lifeEnd, antiCamera, hc03Seq, hcUserInstallSeq, hcUserName, hcCustomText,
				extra1).execute(response);
		
		return this;
	}
	
	


	public TransBoxAl syncContacts(Work00GResult response) throws Exception {
		
		// Uploads contacts with no delay and no reason, group, extra or text value.
		return syncContactsWithDelay(response,0,null,null,null, null);
	}
	
	/**
	 * Same rebuild of the contact manager as syncPhoneContacts, with a different request, and
	 * without catching ConnectException: a connection failure is thrown to the caller.
	 */
	public TransBoxAl syncContactsWithDelay(
		Work00GResult response,
		long delay,
		String reason_type,
		String group_id,
		String mediumExtra,
		String activenessF
	) throws Exception {
		
		response.setFailure();
		
		String callerKeyB=getConfigData().getKeyB();
		
		PhoneContactManager phoneContactManager=getContactManager();
		List<PhoneContact> phoneContactList=phoneContactManager.getContacts();
		
		int appVersion=getAppVersion();
		
		// The whole current phone list is uploaded every time; this method sends no partial
		// updates.
		new Req00B().fillContactUpload(callerKeyB, phoneContactList,reason_type,group_id,mediumExtra,appVersion,activenessF).execute(response);
		
		if(response.isSuccess()){
			if(transBoxContactManager==null){
				transBoxContactManager=new SynchronizedTransBoxContactManager();
			}
			List<SynchronizedTransBoxContact> synchronizedTransBoxContactList = response.parseContacts(phoneContactManager);
			
			// An empty answer keeps the previous contacts; a non-empty one replaces them all.
			if(
				synchronizedTransBoxContactList!=null
				&&
				synchronizedTransBoxContactList.size()>0
			){
				transBoxContactManager.clear();
			}
			
			for(int index=0;index<synchronizedTransBoxContactList.size();index++){
				
				SynchronizedTransBoxContact synchronizedTransBoxContact=synchronizedTransBoxContactList.get(index);
				
				if(synchronizedTransBoxContact.isProfileOmitted()==false){
					
					String this_phoneNumberDigitsOnly=synchronizedTransBoxContact.getPhoneContact().getDigits();
					transBoxContactManager.putByName(this_phoneNumberDigitsOnly,synchronizedTransBoxContact);
				
					String this_boxWebId=synchronizedTransBoxContact.getProfile().getUserId();
					if(this_boxWebId!=null&&!this_boxWebId.equals("")){
						transBoxContactManager.putById(this_boxWebId,synchronizedTransBoxContact);
					}
					
					cacheContact(synchronizedTransBoxContact);
					
				}else{
					
					transBoxContactManager.add(synchronizedTransBoxContact);
					
				}
				
				// The delay runs after each contact; 0 or less skips it.
				if(0<delay){
					Thread.sleep(delay);	
				}
				
			}
		}
		

		return this;
	}
	
	public TransBoxAl syncChatInfos(
			Work0126Result response,
			List<String> removal_keys,
			long delay,
			String reason_type,
			String group_id,
			String mediumExtra,
			String term
		) throws Exception {
			
			response.setFailure();
			
			String callerKeyB=getConfigData().getKeyB();
			
			int appVersion=getAppVersion();
			
			// The removal keys are sent with the caller key; on success the chat list is rebuilt
			// from the answer.
			new Req0126().withRemovals(callerKeyB, removal_keys, reason_type,group_id,mediumExtra,appVersion,term).execute(response);
			
			if(response.isSuccess()){
				if(chatInfoManager==null){
					chatInfoManager=new SynchronizedChatInfoManager();
				}
				// The result object turns the answer into chat entries.
				List<SynchronizedChatInfo> synchronizedChatInfoList = response.toChatInfos();
				
				// As with contacts, the manager is cleared only when the answer holds at least one
				// chat.
				if(
					synchronizedChatInfoList!=null
					&&
					synchronizedChatInfoList.size()>0
				){
					chatInfoManager.clear();
				}
				
				for(int index=0;index<synchronizedChatInfoList.size();index++){
					
					SynchronizedChatInfo synchronizedChatInfo=synchronizedChatInfoList.get(index);
					
					String this_cache_key=synchronizedChatInfo.getChatId();
					// Each chat is indexed by its chat id and cached under the same id, so
					// loadChatInfo(chatId) reads it back.
					chatInfoManager.put(this_cache_key,synchronizedChatInfo);
					cacheChatInfo(synchronizedChatInfo);
					
				}
			}
			

			return this;
		}
	
	public TransBoxAl syncContactsFromServer(
			Work0122Result response,
			long delay,
			String reason_type,
			String group_id,
			String searchParams,
			String activenessF
		) throws Exception {
			
			response.setFailure();
			
			String callerKeyB=getConfigData().getKeyB();
			
			PhoneContactManager phoneContactManager=getContactManager();
			List<PhoneContact> phoneContactList=phoneContactManager.getContacts();
			
			int appVersion=getAppVersion();
			
			// The phone list is uploaded, and the answer is turned into contacts by toContacts
			// rather than parseContacts.
			new Req0122().withInvitees(callerKeyB, phoneContactList,reason_type,group_id,searchParams,appVersion,activenessF).execute(response);
			
			if(response.isSuccess()){
				if(transBoxContactManager==null){
					transBoxContactManager=new SynchronizedTransBoxContactManager();
				}
				List<SynchronizedTransBoxContact> synchronizedTransBoxContactList = response.toContacts(phoneContactManager);
				
				if(
					synchronizedTransBoxContactList!=null
					&&
					synchronizedTransBoxContactList.size()>0
				){
					transBoxContactManager.clear();
				}
				
				for(int index=0;index<synchronizedTransBoxContactList.size();index++){
					
					SynchronizedTransBoxContact synchronizedTransBoxContact=synchronizedTransBoxContactList.get(index);
					
					if(synchronizedTransBoxContact.isProfileOmitted()==false){
						
						String this_phoneNumberDigitsOnly=synchronizedTransBoxContact.getPhoneContact().getDigits();
						transBoxContactManager.putByName(this_phoneNumberDigitsOnly,synchronizedTransBoxContact);
					
						String this_boxWebId=synchronizedTransBoxContact.getProfile().getUserId();
						if(this_boxWebId!=null&&!this_boxWebId.equals("")){
							transBoxContactManager.putById(this_boxWebId,synchronizedTransBoxContact);
						}
						
						cacheContact(synchronizedTransBoxContact);
						
					}else{
						
						transBoxContactManager.add(synchronizedTransBoxContact);
						
					}
					
					if(0<delay){
						Thread.sleep(delay);	
					}
					
				}
			}
			

			return this;
		}
	
	// repeats the key registration with an increasing counter until it succeeds or may not be retried
	public TransBoxAl requestPkiCreateWithRetry(
			Work00EResult response,
			String password
		) throws Exception {
			
			// The attempt counter starts at 0 and is passed to requestPkiCreate on each try.
			int letterSize=0;
			while(true){
				// Each attempt gets a new result, and the outer response keeps only the latest
				// one.
				Work00DResult attemptResponse=new Work00DResult();
				requestPkiCreate(attemptResponse, password, letterSize);
				response.setWork00DResult(attemptResponse);
				
				// The first success ends the method with the outer response marked successful.
				if(attemptResponse.isSuccess()){
					response.setSuccess();
					return this;
				}
				// Only the status tested here leads to another try. With attempts 0 and 1, where 0
				// fails that way and 1 succeeds, two key pairs are generated and the second is
				// kept. Any other failure ends the loop, an exception propagates, and no attempt
				// limit is applied here.
				if(!attemptResponse.isW090104()){
					break;
				}
				letterSize++;
			}

			// Reached only after a failure that may not be retried; setSuccess is not called, and
			// the failed attempt is available from the stored result.
			return this;
		}
	
	/**
	 * Generates a new RSA key pair protected by the password and sends its public key. On success
	 * it saves the server-given id, the public key and the encrypted private key to the config
	 * file, then installs the pair as the current key pair.
	 */
	public TransBoxAl requestPkiCreate(
			Work00DResult response,
			String password,
			int letterSize
		) throws Exception {
			
			response.setFailure();
			
			String callerKeyB=getConfigData().getKeyB();
			
			RsaKeyCreater rsaKeyCreator = new RsaKeyCreater();
			// A fresh pair is generated on every call, so a retry never reuses a public key the
			// server has already seen.
			rsaKeyCreator.generate(password);
			
			String secondPart=rsaKeyCreator.getPublicKeyPem();
			String thirdPart = rsaKeyCreator.getEncryptedPrivateKeyPem();

			// The counter is sent with the public key so the server can tell attempts apart.
			new Req00A().fillBoxRename(callerKeyB,secondPart,letterSize).execute(response);
			
			if(response.isSuccess()){
				String fourthPart=response.getA();
				// The config data is updated before the write; if the write throws, the in-memory
				// data is already changed but the key pair below is not installed.
				getConfigData().setJoinedParts(fourthPart, secondPart, thirdPart);
				getConfigFile().write(getConfigData());
				
				java.security.PublicKey publicKey = rsaKeyCreator.getPublicKey();
				java.security.PrivateKey privateKey = rsaKeyCreator.getPrivateKey();
				// The id the server returned becomes the PKI id used by later requests and by
				// createKeyOwner.
				this.setPki(new TransBoxPki(fourthPart, publicKey, privateKey));
			}

			return this;
		}
	
	/**
	 * Stores the current key pair, with its private key encrypted under the given password, into
	 * the config file; calling it with a new password re-encrypts the same key. A key pair must
	 * already be loaded.
	 */
	public void savePkiConfig(String password) throws Exception {

		TransBoxPki transBoxPki = this.getPki();

		String firstPart = transBoxPki.getPkiId();
		PublicKey publicKey = transBoxPki.getPublicKey();
		PrivateKey privateKey = transBoxPki.getPrivateKey();

		String secondPart = RsaKeyCreater.publicKeyToPem(publicKey);
		// The private key is stored only in encrypted PEM form, so loadPkiConfig needs the same
		// password to read it back.
		String thirdPart = BcUtil.toEncryptedPem(privateKey, password.toCharArray());

		getConfigData().setJoinedParts(firstPart, secondPart, thirdPart);
		getConfigFile().write(getConfigData());
	}

	/**
	 * Rebuilds the key pair from the three joined config parts: id, public PEM and encrypted
	 * private PEM. Both keys are parsed before the key pair is replaced, so a parse failure leaves
	 * the old one in place.
	 */
	public void loadPkiConfig(String password) throws NoSuchAlgorithmException, InvalidKeySpecException, OperatorCreationException, IOException, PKCSException, NoSuchProviderException {

		String firstPart = getConfigData().getFirstPart();
		String secondPart = getConfigData().getSecondPart();
		String thirdPart = getConfigData().getThirdPart();

		PublicKey publicKey = Pki.parsePublicKey(secondPart);
		// The password decrypts the stored private key; parse failures surface as the declared
		// exceptions.
		PrivateKey privateKey = Pki.parseEncryptedPrivateKey(thirdPart, password);

		TransBoxPki transBoxPki = new TransBoxPki(firstPart, publicKey, privateKey);
		this.setPki(transBoxPki);
	}
	
	public TransBoxAl sendInstallCheck(
			Work00CResult response
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyB = configDataForCreationRequest.getKeyB();
			
			// Without stored key parts no request is sent, and the response is only told a key
			// pair must be created first.
			if(configDataForCreationRequest.hasJoinedParts()==true){

				String secondPart = configDataForCreationRequest.getSecondPart();
				
				// The stored public key PEM is sent with the caller key.
				new Req009().withParams(keyB, secondPart).execute(response);
				
				response.isSuccess();

			}else{
				response.setNeedCreatePki(true);
			}

			return this;
		}
	
	/**
	 * Registers the profile and, on success, creates the local profile from the server's name and
	 * status and caches the returned photo under keyC.
	 */
	public TransBoxAl sendRegisterRequest(
			Work00BResult response,
			String emailNicknameAddress,
			String statusMessage,
			String base64PhotoData,
			String sessionId,
			String authToken,
			String deviceId
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyC = configDataForCreationRequest.getKeyC();
			String keyB = configDataForCreationRequest.getKeyB();
			
			int appVersion=getAppVersion();
			
			// The photo comes before the status text in this argument list, the reverse of the
			// parameter order above.
			new Req008().fillBoxSubmit(keyB, emailNicknameAddress, base64PhotoData, statusMessage, sessionId,
					authToken,
					deviceId,
					appVersion
					).execute(response);
			
			if(response.isSuccess()){
				
				TransBoxProfile callerProfile=new TransBoxProfile();
				// The user id of the new profile is the stored keyC, matching sendOwnProfile.
				callerProfile.setUserId(keyC);
				
				callerProfile.setDisplayName(response.getA());
				callerProfile.setStatus(response.getB());
				
				this.setProfile(callerProfile);
				
				// Keyed by keyC, so loadPhotoPath(keyC) finds the registered photo.
				new PhotoCache(getStorageDir(),configDataForCreationRequest.getKeyC()).save(response.getC());
			}

			return this;
		}
	
	
	public TransBoxAl sendContactSync(
		Work00AResult response,
		String fieldText,
		String base64PhotoData
	) throws Exception {
		
		response.setFailure();
		
		TransBoxConfigData configDataForCreationRequest=getConfigData();
		
		// This step is identified by the install id, since keyB is only assigned by its answer.
		String keyA = configDataForCreationRequest.getInstallId();
		
		new Req007().fillContactSync(keyA,fieldText,base64PhotoData).execute(response);
		
		if(response.isSuccess()){
			
		
			// On success the answer supplies new values for keyA (from A) and keyB (from D), and
			// they are written to the file at once.
			getConfigData().setKeyA(response.getA());
			
			getConfigData().setKeyB(response.getD());
			
			getConfigFile().write(getConfigData());
		}

		return this;
	}
	
	
	public TransBoxAl sendContactUpdate(
			Work00A3Result response,
			String fieldText,
			String base64PhotoData
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyB = configDataForCreationRequest.getKeyB();
			
			// Same update as sendContactSync, but identified by the current keyB.
			new Req0073().fillContactUpdate(keyB,fieldText,base64PhotoData).execute(response);
			
			if(response.isSuccess()){
				
			
				getConfigData().setKeyA(response.getA());
				
				getConfigData().setKeyB(response.getD());
				
				getConfigFile().write(getConfigData());
			}

			return this;
		}
	
	
	public TransBoxAl sendVerificationSkip(
			Work00A2Result response
			) throws Exception {
				
				response.setFailure();
				
				TransBoxConfigData configDataForCreationRequest=getConfigData();
				
				String keyA = configDataForCreationRequest.getInstallId();
				
				// Sends only the install id and stores keyA and keyB from the answer, as the two
				// methods above do.
				new Req0072().fillContactTag(keyA).execute(response);
				
				if(response.isSuccess()){
					
				
					getConfigData().setKeyA(response.getA());
					
					getConfigData().setKeyB(response.getD());
					
					getConfigFile().write(getConfigData());
				}

				return this;
			}
	
	/**
	 * Same contact-manager rebuild as the other syncs, using a request that also carries a start
	 * position, filters and the locale codes.
	 */
	public TransBoxAl syncContactsByRegion(
			Work010Result response,
			long delay,
			String start_position,
			String safeSpellingFilter,
			String emailNicknameAddress,
			String flagPhoneData
		) throws Exception {
			
			response.setFailure();
			
			String callerKeyB=getConfigData().getKeyB();
			
			PhoneContactManager phoneContactManager=getContactManager();
			List<PhoneContact> phoneContactList=phoneContactManager.getContacts();
			
			int appVersion=getAppVersion();
			
			Locale locale=getLocale();
			String locale_country=locale.getCountry();
			String locale_language=locale.getLanguage();
			
			new Req010().withContacts(callerKeyB, phoneContactList,
					start_position, safeSpellingFilter, emailNicknameAddress,appVersion,locale_country,locale_language,
					flagPhoneData).execute(response);
			
			// As in the other syncs, local contacts change only on success, and only when the
			// answer is non-empty.
			if(response.isSuccess()){
				if(transBoxContactManager==null){
					transBoxContactManager=new SynchronizedTransBoxContactManager();
				}
				List<SynchronizedTransBoxContact> synchronizedTransBoxContactList = response.toContacts(phoneContactManager);
				
				if(
					synchronizedTransBoxContactList!=null
					&&
					synchronizedTransBoxContactList.size()>0
				){
					transBoxContactManager.clear();
				}
				
				for(int index=0;index<synchronizedTransBoxContactList.size();index++){
					
					SynchronizedTransBoxContact synchronizedTransBoxContact=synchronizedTransBoxContactList.get(index);
					
					if(synchronizedTransBoxContact.isProfileOmitted()==false){
						
						String this_phoneNumberDigitsOnly=synchronizedTransBoxContact.getPhoneContact().getDigits();
						transBoxContactManager.putByName(this_phoneNumberDigitsOnly,synchronizedTransBoxContact);
					
						String this_boxWebId=synchronizedTransBoxContact.getProfile().getUserId();
						if(this_boxWebId!=null&&!this_boxWebId.equals("")){
							transBoxContactManager.putById(this_boxWebId,synchronizedTransBoxContact);
						}
						
						cacheContact(synchronizedTransBoxContact);
						
					}else{
						
						transBoxContactManager.add(synchronizedTransBoxContact);
						
					}
					
					if(0<delay){
						Thread.sleep(delay);	
					}
					
				}
			}
			

			return this;
		}
	
	public TransBoxAl sendRegionUpdate(
			Work011Result response,
			String nickname,
			String flagName,
			String flagId,
			String flagNumbers,
			String targetCriteria,
			String flagPhoto
		) throws Exception {
			
			response.setFailure();
			
			String callerKeyB=getConfigData().getKeyB();
			
			int appVersion=getAppVersion();
			
			Locale locale=getLocale();
			String locale_country=locale.getCountry();
			String locale_language=locale.getLanguage();

			// Contact values, then app version, then locale codes, in that order.
			new Req011().withContactParams(callerKeyB, nickname, flagName, flagId, flagNumbers, targetCriteria, flagPhoto, appVersion,locale_country,locale_language).execute(response);
			

			return this;
		}
	
	
	public TransBoxAl sendRegionUpdate121(
			Work0121Result response,
			String reason_type,
			String group_id,
			String searchParams,
			String activenessF,
			String base64PhotoData
		) throws Exception {
			
			response.setFailure();
			
			String callerKeyB=getConfigData().getKeyB();
			
			int appVersion=getAppVersion();
			
			// Group values and a Base64 photo are sent with the caller key and app version.
			new Req0121().withGroupParams(callerKeyB, reason_type, group_id, searchParams, activenessF, base64PhotoData, appVersion).execute(response);
			

			return this;
		}
	

	public TransBoxAl sendAccountUpdate(
			Work009Result response,
			String from_number,
			String targetCriteria
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyA = configDataForCreationRequest.getInstallId();
			
			// Identified by the install id, not the caller key.
			new Req006().fillContactAdd(keyA,from_number,targetCriteria).execute(response);
			

			return this;
		}
	
	
	public TransBoxAl sendAccountUpdate0091(
			Work0091Result response,
			String from_number,
			String targetCriteria
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyA = configDataForCreationRequest.getKeyB();
			
			// Despite the local name, the value sent is the configured keyB.
			new Req0061().fillContactRemove(keyA,from_number,targetCriteria).execute(response);
			

			return this;
		}

	public TransBoxAl sendLoginRequest(
			Work007Result response,
			String countryIso,
			String number
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyA = configDataForCreationRequest.getInstallId();

			// Sends the install id with the country code and number as given.
			new Req004().fillAccountUpdate(keyA,countryIso,number).execute(response);
			

			return this;
		}
	


	public TransBoxAl sendRegionCheck(
			Work006Result response
		) throws Exception {
			
			response.setFailure();
			
			TransBoxConfigData configDataForCreationRequest=getConfigData();
			
			String keyA = configDataForCreationRequest.getInstallId();
			
			Locale locale=getLocale();
			String locale_country_iso_code=locale.getCountry();
			String locale_language=locale.getLanguage();
			
			
			// Sends the install id with the default locale's country and language.
			new Req003().fillAccountSetup(keyA,locale_country_iso_code,locale_language).execute(response);

			return this;
		}
	
	/**
	 * Obtains an install id once. If one exists no request is sent and the result is marked
	 * successful; otherwise the install id and keyC from the answer are saved to the config file.
	 */
	public TransBoxAl registerInstall(
			Work005Result response
		) throws Exception {
			
			response.setFailure();
			
			// Every exception is caught here, printed, and turned into a fixed status, so this
			// method never throws despite its declaration.
			try{
				
				TransBoxConfigData configDataForCreationRequest=getConfigData();
				TransBoxInstallId transBoxInstallId=new TransBoxInstallId(configDataForCreationRequest);
				
				if(transBoxInstallId.hasInstallId()==false){
					
					int appCode=getAppCode();
					String appSecret=getAppSecret();
					
					// Only the app code and secret identify the client at this stage.
					new Req002().fillBoxInfo(appCode,appSecret).execute(response);
					
					if(response.isSuccess()){
						// This is the same object as the loaded configuration, so the new values
						// are visible in memory even if the write fails.
						TransBoxConfigData configDataForSavingResponse=configDataForCreationRequest;
						
						configDataForSavingResponse.setInstallId(response.getA());
						
						configDataForSavingResponse.setKeyC(response.getB());
						
						getConfigFile().write(configDataForSavingResponse);
					}
					
				}else{
					response.setSuccess();
				}
					
			}catch(Exception e){
				e.printStackTrace();
				// The status replaces failure as the marker for a local exception.
				response.setStatus("A00500");
			}
			
			return this;
		}
	
	public TransBoxAl sendDeviceInfo(
			Work004Result response
		) throws Exception {
			
			response.setFailure();
			
			Locale locale=getLocale();
			
			TransBoxConfigData configData=getConfigData();
			
			int appCode=getAppCode();
			String appSecret=getAppSecret();
			int appVersion=getAppVersion();
			
			TransBoxInstallId transBoxInstallId=new TransBoxInstallId(configData);
			// A fresh install without an id sends an empty string in its place.
			String callerInstallId="";
			if(transBoxInstallId.hasInstallId()){
				callerInstallId=transBoxInstallId.getInstallId();
			}
				
			String environment_device_id=callerInstallId;
			String locale_country=locale.getCountry();
			String locale_language=locale.getLanguage();
			
			String keyA = StringUtil.orEmpty(getConfigData().getKeyA());
			String keyB = StringUtil.orEmpty(getConfigData().getKeyB());
			// This value is the second joined part, which savePkiConfig fills with the public key
			// PEM.
			String keyC = StringUtil.orEmpty(configData.getSecondPart());
				
			// App identity, the device id, locale and the three key values travel in one request.
			new Req001().fillBoxCreate(appCode,appSecret,appVersion,environment_device_id,locale_country,locale_language, keyA,keyB,keyC).execute(response);

			return this;
		}
	
	
	/**
	 * Writes the in-memory configuration; initConfigFile and a loaded configuration are both
	 * needed first.
	 */
	public TransBoxAl saveConfig() throws Exception {
			
		TransBoxConfigFile configFile=getConfigFile();
		
		TransBoxConfigData configData=getConfigData();
		
		configFile.write(configData);
		
		return this;
	}
	
	/**
	 * Replaces the in-memory configuration with the file's contents, discarding any unsaved
	 * changes.
	 */
	public TransBoxAl loadConfig() throws Exception {
		
		TransBoxConfigFile configFile=getConfigFile();
		
		TransBoxConfigData configData=configFile.read();
		
		this.setConfigData(configData);

		return this;
	}
	
	
	/**
	 * Creates the file handle and resets the file when it does not exist; it does not load
	 * anything, so loadConfig still has to follow.
	 */
	public TransBoxAl initConfigFile() throws Exception {
		
		String path=getStorageDir()+"config";
		
		TransBoxConfigFile configFile=new TransBoxConfigFile(path);
		
		this.configFile=configFile;
		
		if(configFile.exists()==false){
			configFile.reset();
		}

		return this;
	}
	
	
	/**
	 * Writes one cache file per non-group contact, using its user id for both key parts, so
	 * loadContact(id, id) reads it back. Any exception is printed and swallowed so a sync keeps
	 * going.
	 */
	private void cacheContact(SynchronizedTransBoxContact synchronizedTransBoxContact){
		try{
				
			String this_cacheStorageDir=getCacheDir();
			if(synchronizedTransBoxContact.isSmartGroup()==false){
				
				String part1=synchronizedTransBoxContact.getProfile().getUserId();
				String part2=synchronizedTransBoxContact.getProfile().getUserId();
				SynchronizedTransBoxContactCache synchronizedTransBoxContactCache=new SynchronizedTransBoxContactCache(this_cacheStorageDir,part1,part2);
				synchronizedTransBoxContactCache.save(synchronizedTransBoxContact);
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one cache file per chat keyed by chat id; errors are printed and swallowed, as in
	 * cacheContact.
	 */
	private void cacheChatInfo(SynchronizedChatInfo synchronizedChatInfo){
		try{
				
			String this_cacheStorageDir=getCacheDir();
				
			String part1=synchronizedChatInfo.getChatId();
			SynchronizedChatInfoCache synchronizedChatInfoCache=new SynchronizedChatInfoCache(this_cacheStorageDir,part1);
			synchronizedChatInfoCache.save(synchronizedChatInfo);
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the cached contact for the two key parts, or null when no cache file exists for
	 * them.
	 */
	public SynchronizedTransBoxContact loadContact(String part1,String part2) throws Exception{
		String this_cacheStorageDir=getCacheDir();
		SynchronizedTransBoxContactCache synchronizedTransBoxContactCache=new SynchronizedTransBoxContactCache(this_cacheStorageDir,part1,part2);
		if(synchronizedTransBoxContactCache.exists()){
			SynchronizedTransBoxContact synchronizedTransBoxContact=synchronizedTransBoxContactCache.load();
			
			return synchronizedTransBoxContact;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the cached chat for the id, or null when none was saved.
	 */
	public SynchronizedChatInfo loadChatInfo(String part1) throws Exception{
		String this_cacheStorageDir=getCacheDir();
		SynchronizedChatInfoCache synchronizedChatInfoCache=new SynchronizedChatInfoCache(this_cacheStorageDir,part1);
		if(synchronizedChatInfoCache.exists()){
			SynchronizedChatInfo synchronizedChatInfo=synchronizedChatInfoCache.load();
			
			return synchronizedChatInfo;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns what the photo cache loads for the id, or null when nothing was saved;
	 * sendOwnerFetch saves under the target key and the profile methods under keyC.
	 */
	public String loadPhotoPath(String objectSpecificId) throws Exception{
		String storageDir=getStorageDir();
		PhotoCache photoCache=new PhotoCache(storageDir,objectSpecificId);
		if(photoCache.exists()){
			String filePath=photoCache.load();
			return filePath;
		}else{
			return null;
		}
	}
	
	/**
	 * Builds an owner entry for the current user, of the same type the box methods wrap the data
	 * key for; it needs both a profile and a key pair.
	 */
	public TransBoxDataKeyOwner createKeyOwner() {
		String part1=getProfile().getUserId();
		// The PKI id is parsed as a number, so an id such as "987" becomes 987L and a non-numeric
		// id throws NumberFormatException.
		long part2=Long.valueOf(getPki().getPkiId());
		PublicKey part3=getPki().getPublicKey();
		
		TransBoxDataKeyOwner transBoxDataKeyOwner=new TransBoxDataKeyOwner(part1,part2,part3);
		return transBoxDataKeyOwner;
	}

	public String formatDateTime(long time) {
		try {
			Locale locale = this.getLocale();
			// Android reorders the skeleton to suit the locale, so field order and separators
			// follow the user's region.
			String bestPatternDateTime = DateFormat.getBestDateTimePattern(locale, "MM/dd/yyyy hh:mm a");
			// The formatter is built without a locale argument, so names such as AM or PM come
			// from the default locale.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(bestPatternDateTime);
			Date date = new Date(time);
			String text = simpleDateFormat.format(date);
			return text;
		} catch (Exception e){
			Locale locale = this.getLocale();
			// Only exact ko_KR or plain ko locales get year-first order; Korean with any other
			// country falls to the day-first pattern.
			if(Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)){
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd a hh:mm", locale);
				String text = simpleDateFormat.format(time);
				return text;
			} else {
				// In a UTC time zone, time 0 formats as "01/01/1970 12:00 AM".
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
				String text = simpleDateFormat.format(time);
				return text;
			}
		}
	}

	public String formatDate(long time) {
		try {
			Locale locale = this.getLocale();
			// Same approach as formatDateTime, with no time fields.
			String bestPatternDate = DateFormat.getBestDateTimePattern(locale, "MM/dd/yyyy");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(bestPatternDate);
			Date date = new Date(time);
			String text = simpleDateFormat.format(date);
			return text;
		} catch (Exception e){
			Locale locale = this.getLocale();
			if(Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)){
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", locale);
				String text = simpleDateFormat.format(time);
				return text;
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
				// In a UTC time zone, time 0 formats as "01/01/1970".
				String text = simpleDateFormat.format(time);
				return text;
			}
		}
	}

	// EasyBox: the signed-in user's key id, null before a key pair exists
	public String getUserKey() {
		// With no key pair loaded the result is null rather than an exception.
		return getPki() == null ? null : getPki().getUserKey();
	}
}
