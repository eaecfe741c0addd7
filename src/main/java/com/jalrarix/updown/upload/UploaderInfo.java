/*
 * Mutable record for one upload: a status code, byte counts, an id, the response text and its
 * HttpPost; setters store values without checks or synchronization.
 */
package com.jalrarix.updown.upload;

import org.apache.http.client.methods.HttpPost;

public class UploaderInfo {
	/**
	 * Codes for the status field, which nothing here enforces; status is never set in the
	 * constructor, so a new object reports 0, the completed code.
	 */
	public static final int UPLOAD_STATUS_COMPLETED = 0;
	public static final int UPLOAD_STATUS_ERROR = 1;
	public static final int UPLOAD_STATUS_INPROCESS = 2;
	public static final int UPLOAD_STATUS_CANCEL = 3;
	
	private int status;
	private boolean isDownloading;
	private long maxSize = 0;// 文件的大小
	private long nowSize = 0;// 下载到的大小
	private long id; // 文件下载id
	private String httpReponse;
	
	private HttpPost httpPost;
	/**
	 * The flag starts true and the id is the creation time in milliseconds, so objects made within
	 * the same millisecond share an id.
	 */
	public UploaderInfo() {
		this.isDownloading = true;
		this.id = System.currentTimeMillis();
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public HttpPost getHttpPost() {
		return httpPost;
	}

	public void setHttpPost(HttpPost httpPost) {
		this.httpPost = httpPost;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public long getNowSize() {
		return nowSize;
	}

	public void setNowSize(long nowSize) {
		this.nowSize = nowSize;
	}

	public String getHttpReponse() {
		return httpReponse;
	}

	public void setHttpReponse(String httpReponse) {
		this.httpReponse = httpReponse;
	}
	
}
