package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * What Notifier shows for received messages; it also goes to the notification's activity as the
 * extra "NOTIFICATION_DATA".
 */
public class NotificationData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String message;
	private String uri;

	/**
	 * Only title and message have getters; id and uri are only carried.
	 */
	public NotificationData(String id, String title, String message, String uri) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
