/*
 * A value holder: the constructor stores every argument as given, with no null or range checks,
 * and there are no setters, so the values are fixed once built.
 */
package com.jalrarix.im.client;

/**
 * What IMManager needs to know about the app and its IM server; IMManager copies it into its
 * preferences.
 */
public class IMConfiguration {
	private String notifyDetailClass;
	private String broadcastAction;
	private String heartbeatAction;
	private String appName;
	private int iconId;
	private String apiKey;
	private String host;
	/**
	 * Stored as any int; a value outside the valid TCP port range is not caught here.
	 */
	private int port;
	private String uploadUrl;
	private String rootActivity;
	/**
	 * No constructor sets this, so every instance reports 1.0.
	 */
	private String version = "1.0";

	/**
	 * Ten positional arguments, eight of them Strings, so two swapped Strings still compile; the
	 * order must match the parameter list exactly.
	 */
	public IMConfiguration(String notifyDetailClass, String broadcastAction, String heartbeatAction, String appName,
			int iconId, String apiKey, String host, int port, String uploadUrl, String rootActivity) {
		this.notifyDetailClass = notifyDetailClass;
		this.broadcastAction = broadcastAction;
		this.heartbeatAction = heartbeatAction;
		this.appName = appName;
		this.iconId = iconId;
		this.apiKey = apiKey;
		this.host = host;
		this.port = port;
		this.uploadUrl = uploadUrl;
		this.rootActivity = rootActivity;
	}

	public String getNotifyDetailClass() {
		return notifyDetailClass;
	}

	public String getBroadcastAction() {
		return broadcastAction;
	}

	public String getHeartbeatAction() {
		return heartbeatAction;
	}

	public String getAppName() {
		return appName;
	}

	public int getIconId() {
		return iconId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getRootActivity() {
		return rootActivity;
	}

	public String getVersion() {
		return version;
	}
}
