/*
 * Builds a locked box from local files and sends it to chosen recipients. run() turns every
 * attachment into bytes: photos become scaled JPEGs, with a preview from the first photo; videos
 * are read after optional compression, with a thumbnail from the first video's thumbnail file;
 * documents and audio are read whole. It then builds the key-owner list, always starting with the
 * user's own owner, refreshes a session token and calls sendLockedBox. The result, a caught
 * Exception or an OutOfMemoryError becomes the Message posted to the handler.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.work.SynchronizedChatInfo;
import com.zalriza.dkp.al.android.work.SynchronizedChatInfoManager;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactManager;
import com.zalriza.dkp.al.android.work.TransBoxDataKeyOwner;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyAes128;
import com.zalriza.dkp.al.android.work.result.Work00HResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Work00HWorker extends Worker{

	private Work00HWorkerParam param = null;

	public Work00HWorker(TransBoxApplication app, Handler handler, Work00HWorkerParam param){
		super(app, handler);
		this.param = param;
	}

    @Override
    public void run() {
        Message msg = null;
        try{
        	TransBoxAl al = application.getTransBoxAl();

        	// The local names differ from the param fields: id takes body, memo takes docTitle and
        	// pin takes audioTitle. They reach sendLockedBox in the argument positions used below.
        	String title = param.title;
        	String id = param.body;
        	String text = param.summary;
        	String memo = param.docTitle;
        	String pin = param.audioTitle;

            List<byte[]> photoDatas = new ArrayList<byte[]>();
        	byte[] previewData = null; // index : [0]
        	byte[] thumbnailData = null; // index : [0]
        	List<byte[]> mediaDatas = new ArrayList<byte[]>();
        	List<String> tags = new ArrayList<String>();
            List<byte[]> docDatas = new ArrayList<byte[]>();
            List<String> docNames = new ArrayList<String>();
            List<byte[]> audioDatas = new ArrayList<byte[]>();
            // audio_title and pin both hold param.audioTitle, so sendLockedBox receives that value
            // in two arguments.
            String audio_title = param.audioTitle;
            String audio_length = param.audioLength;
        	String lat = param.lat;
        	String lng = param.lng;
        	String placeName = param.placeName;
        	String placeAddress = param.placeAddress;


        	// 画像
        	for(int i = 0; i < param.imagePaths.size(); i++){
        		String filePath = param.imagePaths.get(i);
        		Bitmap bitmap = BitmapUtil.decodeFileScaled(filePath, 1000);
        		try{
        			// bitmap is replaced by what rotateByExif returns. The finally block recycles
        			// whatever the variable holds even if encoding throws, which frees pixel
        			// memory before the next decode. The null check covers a decode that returned
        			// null, and a failing recycle is only printed.
        			bitmap = BitmapUtil.rotateByExif(filePath, bitmap);
        			photoDatas.add(BitmapUtil.toJpegBytes(bitmap, 90));
    	       }finally{
    	            if(bitmap != null){
    	                try{
    	                    bitmap.recycle();
    	                }catch(Exception e){
    	                    e.printStackTrace();
    	                }
    	            }
    	        }

            	// プレビュー画像作成
	        	if(i == 0){
	        		bitmap = BitmapUtil.decodeFileScaled(filePath, 600);
		        	try{
		        		bitmap = BitmapUtil.rotateByExif(filePath, bitmap);
		        		previewData = BitmapUtil.toJpegBytes(bitmap);
		   	       	}finally{
		   	            if(bitmap != null){
		   	                   try{
		   	                       bitmap.recycle();
		   	                   }catch(Exception e){
		   	                       e.printStackTrace();
		   	                   }
		   	            }
		   	        }
	        	}
        	}

        	// 動画
        	for(int i = 0; i < param.videoPaths.size(); i++){
        		String videoPath = param.videoPaths.get(i);
        		String videoThumbnailPath = param.videoThumbnailPaths.get(i);
        		String outputPath = param.videoCompressedPaths.get(i);
        		String calltime = param.videoSelectFlags.get(i);

                // Compression runs unless videoTransCodeFlag is exactly "N", and null also means
                // compress. START and FINISH broadcasts bracket compressVideo, and FINISH is sent
                // only when compressVideo returns.
                boolean fCompressFinished = false;
                String compress_f = param.videoTransCodeFlag;
                if( compress_f == null || !compress_f.equals("N") ){
                    Intent i3 = new Intent();
                    i3.setAction("com.zalriza.dkp.al.android.each.receiver.compress");
                    i3.putExtra("Type", "COMPRESS_START");
                    application.sendBroadcast(i3);//圧縮中のブロードキャストを送信

                    MediaController instance = MediaController.getInstance();
                    fCompressFinished = instance.compressVideo(videoPath, outputPath);

                    Intent intent2 = new Intent();
                    intent2.setAction("com.zalriza.dkp.al.android.each.receiver.compress");
                    intent2.putExtra("Type", "COMPRESS_FINISH");
                    application.sendBroadcast(intent2);
                }

                // 動画
                if(fCompressFinished){
                    File videoFile = new File(outputPath);
                    // The whole file is loaded into a byte array sized from File.length() cast to
                    // int, and the stream is closed in finally. A very large file can raise
                    // OutOfMemoryError, which the outer catch reports separately.
                    byte[] content_b = new byte[(int) videoFile.length()];
                    FileInputStream fis = new FileInputStream(videoFile);
                    try{
                        fis.read(content_b);
                    }finally{
                        fis.close();
                    }
                    mediaDatas.add(content_b);
                }
                else{
                    File videoFile = new File(videoPath);
                    byte[] content_b = new byte[(int) videoFile.length()];
                    FileInputStream fis = new FileInputStream(videoFile);
                    try{
                        fis.read(content_b);
                    }finally{
                        fis.close();
                    }
                    mediaDatas.add(content_b);
                }

	        	// 動画サムネイル作成
	        	if(i == 0){
	        		Bitmap bitmap = BitmapUtil.decodeFileScaled(videoThumbnailPath, 600);
	        		try{
	        			bitmap = BitmapUtil.rotateByExif(videoThumbnailPath, bitmap);
	        			thumbnailData = BitmapUtil.toJpegBytes(bitmap);
	    	       }finally{
	    	            if(bitmap != null){
	    	                try{
	    	                    bitmap.recycle();
	    	                }catch(Exception e){
	    	                    e.printStackTrace();
	    	                }
	    	            }
	    	        }
	        	}



        	}

        	// タグ
        	for(int i = 0; i < param.tags.size(); i++){
        		String taginfo = param.tags.get(i);
        		tags.add(taginfo);
        	}

        	// ドキュメント
        	for(int i = 0; i < param.docPaths.size(); i++){
        		String filePath = param.docPaths.get(i);

        		File file = new File(filePath);
        		byte[] content_b = new byte[(int) file.length()];
        		FileInputStream fis = new FileInputStream(file);
        		try{
        			fis.read(content_b);
        		}finally{
        			fis.close();
        		}
        		docDatas.add(content_b);
        	}

        	// ドキュメント名
        	for(int i = 0; i < param.docNames.size(); i++){
        		String doc_name = param.docNames.get(i);
        		docNames.add(doc_name);
        	}


        	// 音声
        	for(int i = 0; i < param.audioPaths.size(); i++){
        		String filePath = param.audioPaths.get(i);

        		File file = new File(filePath);
        		byte[] content_b = new byte[(int) file.length()];
        		FileInputStream fis = new FileInputStream(file);
        		try{
        			fis.read(content_b);
        		}finally{
        			fis.close();
        		}
        		audioDatas.add(content_b);
        	}

            SynchronizedTransBoxContactManager contactManager = al.getTransBoxContactManager();
            SynchronizedChatInfoManager chatInfoManager = al.getChatInfoManager();
            // 先頭は自分の鍵所有者
            List<TransBoxDataKeyOwner> toContacts = new ArrayList<TransBoxDataKeyOwner>();
            toContacts.add(al.createKeyOwner());
        	String send_mode_type = param.modeType;

        	// "Y" resolves recipients from contactNames. "I" enters this block but skips the loop,
        	// so only the user's own owner remains. Any other value, including null, resolves
        	// recipients from contactIds.
        	if(send_mode_type != null && (send_mode_type.equals("Y") || send_mode_type.equals("I"))){
        		if(!send_mode_type.equals("I")){
					for (int i=0; i < param.contactNames.size(); i++){
	            		String contacts_name = param.contactNames.get(i);
		                // Each name is tried through contactManager.getByName, then
		                // chatInfoManager.get, then al.loadChatInfo, skipping any manager that is
		                // null. For example, if "B" is not a contact and has no cached chat info,
		                // loadChatInfo("B") supplies it. It is added unless its chat ID equals the
		                // profile's user ID.
		                if( contactManager != null ){
		                	SynchronizedTransBoxContact contact = contactManager.getByName(contacts_name);
		                	if( contact == null ){
		                    	if( chatInfoManager != null ){
		                    		SynchronizedChatInfo chatInfo = chatInfoManager.get(contacts_name);
		                    		if( chatInfo == null ){
		                    			chatInfo = al.loadChatInfo(contacts_name);
		                    			// The empty branch leaves out a chat whose ID equals the
		                    			// user's own ID, so the sender is not appended next to the
		                    			// owner already at index 0.
		                    			if (al.getProfile().getUserId() != null && chatInfo.getChatId() != null &&
		                    					al.getProfile().getUserId().equals(chatInfo.getChatId())) {
		                    			} else {
			                            	toContacts.add(new TransBoxDataKeyOwner(chatInfo));
		                    			}
		                    		} else {
		                    			if (al.getProfile().getUserId() != null && chatInfo.getChatId() != null &&
		                    					al.getProfile().getUserId().equals(chatInfo.getChatId())) {
		                    			} else {
		                    				toContacts.add(new TransBoxDataKeyOwner(chatInfo));
		                    			}
		                    		}
		                    	} else{
			                    	SynchronizedChatInfo user = al.loadChatInfo(contacts_name);
                        			if (al.getProfile().getUserId() != null && user.getChatId() != null &&
                        					al.getProfile().getUserId().equals(user.getChatId())) {
                        			} else {
                                    	toContacts.add(new TransBoxDataKeyOwner(user));
                        			}
		                    	}
		                	} else {
		                    	// A contact is compared by its profile user ID instead of a chat
		                    	// ID. A match with the user's own ID is left out in the same way.
		                    	if (al.getProfile().getUserId() != null && contact.getProfile().getUserId() != null &&
		                    			al.getProfile().getUserId().equals(contact.getProfile().getUserId())) {
		                    	} else {
		                    		toContacts.add(new TransBoxDataKeyOwner(contact));
		                    	}
		                	}
		                } else{
		                	if( chatInfoManager != null ){
		                		SynchronizedChatInfo chatInfo = chatInfoManager.get(contacts_name);
		                		if( chatInfo == null ){
		                			chatInfo = al.loadChatInfo(contacts_name);
		                			if (al.getProfile().getUserId() != null && chatInfo.getChatId() != null &&
		                					al.getProfile().getUserId().equals(chatInfo.getChatId())) {
		                			} else {
		                				toContacts.add(new TransBoxDataKeyOwner(chatInfo));
		                			}
		                		} else {
		                			if (al.getProfile().getUserId() != null && chatInfo.getChatId() != null &&
		                					al.getProfile().getUserId().equals(chatInfo.getChatId())) {
		                			} else {
			                			toContacts.add(new TransBoxDataKeyOwner(chatInfo));
		                			}
		                		}
		                	} else{
		                    	SynchronizedChatInfo user = al.loadChatInfo(contacts_name);
                    			if (al.getProfile().getUserId() != null && user.getChatId() != null &&
                    					al.getProfile().getUserId().equals(user.getChatId())) {
                    			} else {
	                            	toContacts.add(new TransBoxDataKeyOwner(user));
                    			}
		                	}
		                }
	            	}

        		}

        	} else{

		        // Each ID is tried through contactManager.getById, then al.loadContact with an
		        // empty first argument. If any ID stays unresolved, an empty set is saved as the
		        // selected apps, toContacts is reset to the own owner and the loop stops. For
		        // example, with IDs a, b, c and b unknown, [own, a] becomes [own] and c is never
		        // looked up.
		        for (int i=0; i < param.contactIds.size(); i++){
		        	String contacts_id = param.contactIds.get(i);
		        	if( contactManager != null ){
		        		SynchronizedTransBoxContact contact = contactManager.getById(contacts_id);
		        		if( contact == null ){
		        			contact = al.loadContact("", contacts_id);
		        			if( contact == null ){
		        				this.application.saveSelectedApps(new HashSet<String>());
		        				toContacts.clear();
		        				toContacts.add(al.createKeyOwner());
		                		break;
		        			} else {
	                			toContacts.add(new TransBoxDataKeyOwner(contact));
		        			}
		        		} else {
	            			toContacts.add(new TransBoxDataKeyOwner(contact));
		        		}
		        	} else{
	        			SynchronizedTransBoxContact contact = al.loadContact("", contacts_id);
	        			if( contact == null ){
	        				this.application.saveSelectedApps(new HashSet<String>());
	        				toContacts.clear();
	        				toContacts.add(al.createKeyOwner());
	                		break;
	        			} else {
                			toContacts.add(new TransBoxDataKeyOwner(contact));
	        			}
		        	}
		        }
        	}

    		// The token is refreshed only after all files are loaded, right before the send that
    		// uses it.
    		SessionTokenUpdateWorker sessionWorker = new SessionTokenUpdateWorker();
        	SessionToken token = sessionWorker.refreshToken(10011);
        	String deviceId = EversafeUtil.getAndroidId();

            Work00HResult result = new Work00HResult();
            // Every send gets a new TransBoxDataKeyAes128. result is filled in place, and
            // isSuccess() then picks between a result and an HTTP-error message.
            al.sendLockedBox(result, title, text, previewData, thumbnailData, memo, pin, id, photoDatas, mediaDatas, docNames, docDatas, param.audioNames, audioDatas, toContacts, new TransBoxDataKeyAes128(), audio_title, audio_length, lat, lng, placeName, placeAddress, token.sessionId, token.authToken,deviceId, param.lifeEnd, param.antiCamera, param.hc03Seq, param.hcUserInstallSeq, param.hcUserName, param.hcCustomText, send_mode_type);

            if (result.isSuccess()) {
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        }catch (Exception e) {
        	msg = messageForException(e);
        }catch(OutOfMemoryError e){
        	msg = messageForOutOfMemory(e);
        }
        // Other Errors are not caught, so in that case run() exits without posting a Message.
        handler.sendMessage(msg);
    }
}
