package com.jalrarix.updown.upload;

/**
 * One upload: the local file, the url it is posted to as the multipart part fileParam, and the id
 * of what it belongs to (a message id).
 */
public class UFile {
	private String remoteFileUri;
	private String localFileUri;
	private String outerid;
	/**
	 * Name of the multipart part the file is sent under, so it must be the field the server reads.
	 */
	private String fileParam;

	public String getRemoteFileUri() {
		return remoteFileUri;
	}

	public void setRemoteFileUri(String remoteFileUri) {
		this.remoteFileUri = remoteFileUri;
	}

	public String getLocalFileUri() {
		return localFileUri;
	}

	public void setLocalFileUri(String localFileUri) {
		this.localFileUri = localFileUri;
	}

	public String getOuterid() {
		return outerid;
	}

	public void setOuterid(String outerid) {
		this.outerid = outerid;
	}

	public String getFileParam() {
		return fileParam;
	}

	public void setFileParam(String fileParam) {
		this.fileParam = fileParam;
	}
}
