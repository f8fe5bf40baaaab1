package com.zalriza.dkp.al.android.x.co.qt;

/**
 * One job of XQueThread and its outcome. XQueThread dispatches on getTargetName() + getAction(),
 * calls the builder on target (the screen), keeps what it returns in result and, on failure,
 * the exception (status "CLIENT_ERROR").
 */
public class XQueThreadInfoObj {

	private String targetName = "";
	private String action = "";
	private String status = "";
	private Exception error = null;

	/** The screen whose builder and result handler run the job. */
	public Object target = null;
	public Object param = null;
	public Object result = null;

	private long boxSeq;
	private long contentId;
	private String fileName;
	private int encryptType;
	private String filePath;
	private String tempFile;
	private String tempIndexFile;

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName == null ? "" : targetName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action == null ? "" : action;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	@SuppressWarnings("unchecked")
	public <T> T getResult() {
		return (T) result;
	}

	public void setError(Exception e) {
		this.error = e;
		this.status = "CLIENT_ERROR";
	}

	public Exception getError() {
		return error;
	}

	/** "" until the job fails, then "CLIENT_ERROR". */
	public String getStatus() {
		return status;
	}

	public long getBoxSeq() { return boxSeq; }
	public void setBoxSeq(long boxSeq) { this.boxSeq = boxSeq; }

	public long getContentId() { return contentId; }
	public void setContentId(long contentId) { this.contentId = contentId; }

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }

	public int getEncryptType() { return encryptType; }
	public void setEncryptType(int encryptType) { this.encryptType = encryptType; }

	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }

	/** Where the decrypted content is written. */
	public String getTempFile() { return tempFile; }
	public void setTempFile(String tempFile) { this.tempFile = tempFile; }

	/** Where the downloaded ciphertext is kept before decryption. */
	public String getTempIndexFile() { return tempIndexFile; }
	public void setTempIndexFile(String tempIndexFile) { this.tempIndexFile = tempIndexFile; }
}
