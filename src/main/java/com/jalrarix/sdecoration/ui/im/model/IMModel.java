/*
 * Holds one conversation row for the messaging list: the contact's name and uid, an identity
 * string, the last message exchanged and an unread count, plus an optional resolved User. All
 * fields are plain mutable properties, filled either through the five-argument constructor or
 * through the setters.
 */
package com.jalrarix.sdecoration.ui.im.model;

import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.sdecoration.model.User;

public class IMModel extends BaseBean {
	private String contact;
	private String contactUid;
	private String identity;
	private User contactUser;
	private MessageDto lastMessage;
	private int unreadcount;

	public IMModel() {
	}

	/**
	 * Leaves contactUser null, so callers that need the User must set it afterwards with
	 * setContactUser; nothing here derives it from contactUid.
	 */
	public IMModel(String contact, String contactUid, String identity, MessageDto lastMessage, int unreadcount) {
		this.contactUid = contactUid;
		this.contact = contact;
		this.lastMessage = lastMessage;
		this.unreadcount = unreadcount;
		this.identity = identity;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public MessageDto getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(MessageDto lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}

	public String getContactUid() {
		return contactUid;
	}

	public void setContactUid(String contactUid) {
		this.contactUid = contactUid;
	}

	public User getContactUser() {
		return contactUser;
	}

	public void setContactUser(User contactUser) {
		this.contactUser = contactUser;
	}

}
