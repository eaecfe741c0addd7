package com.jalrarix.core.bean;

/**
 * The newest version the server offers: version name, apk url and release notes.
 */
public class VersionInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Filled by field name from the JSON keys version, url and content.
	 */
	private String version;
	private String url;
	private String content;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
