/*
 * Builds an unlocked box from local files and sends it with no recipient list. Photos, videos,
 * documents and audio are loaded into bytes the same way Work00HWorker does. A preview comes from
 * the first photo and a thumbnail from the first video. After a session-token refresh, everything
 * goes to sendUnlockedBox, and the result, an Exception or an OutOfMemoryError becomes one Message
 * posted to the handler.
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
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Work00IWorker extends Worker{

	/**
	 * Uses Work00HWorkerParam, the same parameter type as Work00HWorker, so each attachment field
	 * maps the same way.
	 */
	private Work00HWorkerParam param = null;

	public Work00IWorker(TransBoxApplication app, Handler handler, Work00HWorkerParam param){
		super(app, handler);
		this.param = param;
	}

    @Override
    public void run() {
        Message msg = null;
        try{
        	TransBoxAl al = application.getTransBoxAl();

        	// As in Work00HWorker, id takes body, memo takes docTitle, and both pin and
        	// audio_title take audioTitle.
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
        			bitmap = BitmapUtil.rotateByExif(filePath, bitmap);
        			photoDatas.add(BitmapUtil.toJpegBytes(bitmap, 90));
    	       }finally{
    	            bitmap.recycle();
    	        }

            	// プレビュー画像作成
	        	if(i == 0){
	        		bitmap = BitmapUtil.decodeFileScaled(filePath, 600);
		        	try{
		        		bitmap = BitmapUtil.rotateByExif(filePath, bitmap);
		        		previewData = BitmapUtil.toJpegBytes(bitmap);
		   	       	}finally{
		   	            bitmap.recycle();
		   	        }
	        	}
        	}

        	// 動画
        	for(int i = 0; i < param.videoPaths.size(); i++){
        		String videoPath = param.videoPaths.get(i);
        		String videoThumbnailPath = param.videoThumbnailPaths.get(i);
        		String outputPath = param.videoCompressedPaths.get(i);
        		String calltime = param.videoSelectFlags.get(i);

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
                    // Each file is loaded whole into memory. Large files can raise
                    // OutOfMemoryError, which the outer catch reports through
                    // messageForOutOfMemory.
                    byte[] content_b = new byte[(int) videoFile.length()];
                    FileInputStream fos = new FileInputStream(videoFile);
                    fos.read(content_b);
                    fos.close();
                    mediaDatas.add(content_b);
                }
                else{
                    File videoFile = new File(videoPath);
                    byte[] content_b = new byte[(int) videoFile.length()];
                    FileInputStream fos = new FileInputStream(videoFile);
                    fos.read(content_b);
                    fos.close();
                    mediaDatas.add(content_b);
                }

	        	// 動画サムネイル作成
	        	if(i == 0){
	        		Bitmap bitmap = BitmapUtil.decodeFileScaled(videoThumbnailPath, 600);
	        		try{
	        			bitmap = BitmapUtil.rotateByExif(videoPath, bitmap);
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
        		FileInputStream fos = new FileInputStream(file);
        		fos.read(content_b);
        		fos.close();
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
        		FileInputStream fos = new FileInputStream(file);
        		fos.read(content_b);
        		fos.close();
        		audioDatas.add(content_b);
        	}

        	// modeType is passed unchanged as the last argument to sendUnlockedBox. Unlike the
        	// locked send, no recipient list is built from it.
        	String hidden_mode_type = param.modeType;

    		SessionTokenUpdateWorker sessionWorker = new SessionTokenUpdateWorker();
        	// The token is refreshed after all files are loaded, right before the send that uses
        	// it.
        	SessionToken token = sessionWorker.refreshToken(10012);
        	String deviceId = EversafeUtil.getAndroidId();

            Work00IResult result = new Work00IResult();
            // result is filled in place, and isSuccess() then decides between a result and an
            // HTTP-error message.
            al.sendUnlockedBox(result, title, text, previewData, thumbnailData, memo, pin, id, photoDatas, mediaDatas, docNames, docDatas, param.audioNames, audioDatas, audio_title, audio_length, lat, lng, placeName, placeAddress, token.sessionId, token.authToken,deviceId, param.lifeEnd, param.antiCamera, param.hc03Seq, param.hcUserInstallSeq, param.hcUserName, param.hcCustomText, hidden_mode_type);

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
        handler.sendMessage(msg);
    }
}
