/*
 * Row object for the message table: the constructors build a row from known values, and
 * readFromCursor fills an empty one from a query result. id is not set by any constructor, so it
 * stays 0 until setId or readFromCursor gives it a value.
 */
package com.jalrarix.im.client.dto;

import android.database.Cursor;

/**
 * One row of the message table. type: 0 text, 1 image, 2 voice; status: 0 unread, 1 read or sent,
 * 11 sending, 12 send failed.
 */
public class MessageDto {
	private int id;
	private long starttime;
	private String fromuser;
	private String touser;
	private String subject;
	private String message;
	private int status;
	private int type;

	public MessageDto() {
	}

	/**
	 * Shortcut for a text message: delegates with type 0.
	 */
	public MessageDto(long starttime, String fromuser, String touser, String subject, String message, int status) {
		this(starttime, fromuser, touser, subject, message, status, 0);
	}

	public MessageDto(long starttime, String fromuser, String touser, String subject, String message, int status,
			int type) {
		this.starttime = starttime;
		this.fromuser = fromuser;
		this.touser = touser;
		this.subject = subject;
		this.message = message;
		this.status = status;
		this.type = type;
	}

	/**
	 * Reads the row the cursor is currently on, so the cursor must already be moved to a row. Each
	 * column is looked up by name, so the query must select all of them; a missing one gives index
	 * -1. subject is not read and keeps its previous value, which is null on a new object.
	 */
	public void readFromCursor(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		starttime = cursor.getLong(cursor.getColumnIndex("starttime"));
		fromuser = cursor.getString(cursor.getColumnIndex("fromuser"));
		touser = cursor.getString(cursor.getColumnIndex("touser"));
		message = cursor.getString(cursor.getColumnIndex("message"));
		status = cursor.getInt(cursor.getColumnIndex("status"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStarttime() {
		return starttime;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTouser() {
		return touser;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}
}
