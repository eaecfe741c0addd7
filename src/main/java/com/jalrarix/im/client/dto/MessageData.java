/*
 * Holds one incoming IM message so it can be passed along as a serializable extra; the constructor
 * fills the text fields only.
 */
package com.jalrarix.im.client.dto;

import java.io.Serializable;

/**
 * A received message as the IM callback broadcast carries it (extra "NOTIFICATION_DATA").
 */
public class MessageData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String namespace;
	private String from;
	private String to;
	private String subject;
	private String body;
	/**
	 * Stays 0 until setTime is called after construction.
	 */
	private long time;

	public MessageData(String namespace, String from, String to, String subject, String body) {
		this.namespace = namespace;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.body = body;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getFrom() {
		return from;
	}
}
