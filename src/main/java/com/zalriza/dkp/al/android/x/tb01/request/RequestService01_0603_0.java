/*
 * Uploads content bytes plus three metadata values as a multipart POST and reads two strings back
 * on success. The two constructors differ in where the bytes come from and in what goes under key
 * c. The path form reads the whole file into memory and sends a Base64 SHA-256 of those bytes. The
 * byte-array form sends inputC as given. Both pass the content, extraBytes1 and extraBytes2 as the
 * first three byte slots of postMultipart and parse the reply into result.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsEncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.File;

import org.json.JSONObject;

public class RequestService01_0603_0 {
    final String path = "/01/06/03/0";

    public String inputA;
    public BoxContentsType contentsType;
    public String inputC;
    public BoxContentsEncryptType encryptType;

    public String outputA;
    public String outputB;

    public byte[] fileBytes;
    public byte[] extraBytes1;
    public byte[] extraBytes2;

    public JsonResult result;

    public RequestService01_0603_0(
            String inputA,
            BoxContentsType contentsType,
            String inputC,
            BoxContentsEncryptType encryptType,
            String filePath,
            byte[] extraBytes1,
            byte[] extraBytes2) throws Exception {
        this.inputA = inputA;
        this.contentsType = contentsType;
        this.inputC = inputC;
        this.encryptType = encryptType;
        this.filePath = filePath;
        this.extraBytes1 = extraBytes1;
        this.extraBytes2 = extraBytes2;

        // The whole file is loaded at once, so a large file costs its full size in memory. A
        // missing or unreadable path throws before any request is made.
        final byte[] bytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(filePath));

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        inputJO.put("b", String.valueOf(contentsType.getCode()));
        // In this constructor c carries the digest of the bytes being uploaded, not inputC.
        inputJO.put("c", ShaCrypt.sha256Base64(bytes));
        inputJO.put("d", String.valueOf(encryptType.getCode()));

        HttpResponse response = TB01HttpUtil.postMultipart(path, inputJO, bytes, extraBytes1, extraBytes2, null);
        ResponseInfo ri = new ResponseInfo(response);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {
            outputA = result.getString("a");
            outputB = result.getString("b");
        }
    }

    /**
     * Set only by the path constructor, while fileBytes is set only by the byte-array constructor.
     */
    public String filePath;

    public RequestService01_0603_0(
            String inputA,
            BoxContentsType contentsType,
            String inputC,
            BoxContentsEncryptType encryptType,
            byte[] fileBytes,
            byte[] extraBytes1,
            byte[] extraBytes2) throws Exception {
        this.inputA = inputA;
        this.contentsType = contentsType;
        this.inputC = inputC;
        this.encryptType = encryptType;
        this.fileBytes = fileBytes;
        this.extraBytes1 = extraBytes1;
        this.extraBytes2 = extraBytes2;

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        inputJO.put("b", String.valueOf(contentsType.getCode()));
        // This form sends inputC under c in place of a hash computed here.
        inputJO.put("c", inputC);
        inputJO.put("d", String.valueOf(encryptType.getCode()));

        HttpResponse response = TB01HttpUtil.postMultipart(path, inputJO, fileBytes, extraBytes1, extraBytes2, null);
        ResponseInfo ri = new ResponseInfo(response);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {
            outputA = result.getString("a");
            outputB = result.getString("b");
        }
    }
}
