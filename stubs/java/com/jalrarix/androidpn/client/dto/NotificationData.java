package com.jalrarix.androidpn.client.dto;

import java.io.Serializable;

/**
 * Stand-in for the androidpn push client's notification data (outside code whose server commands
 * devices): only the uri of a push, which travels as the extra "NOTIFICATION_DATA" to the
 * notification's target activity.
 */
public class NotificationData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uri;

	public NotificationData(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
