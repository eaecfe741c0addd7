package com.jalrarix.updown.download;

/**
 * One download: the remote url, the local file it goes to, the id of what it belongs to (a
 * message id) and its state: 1 downloading, 2 failed, 3 done.
 */
public class DFile {
	private String remoteFileUri;
	private String localFileUri;
	private String outerid;
	private int type;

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

	public int getType() {
		return type;
	}

	/**
	 * Package-private, so the state is set in this package, by Downloader, and not by callers
	 * elsewhere. addDFile overwrites any value set beforehand.
	 */
	void setType(int type) {
		this.type = type;
	}
}
