/*
 * Base receiver that filters message broadcasts before handing them to a subclass's dealMessage.
 * The MessageData must match the subclass namespace, or the subclass must declare
 * "rick:message:all" to accept every namespace.
 */
package com.jalrarix.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.util.JIDUtil;

public abstract class MessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MessageData data = (MessageData) intent.getSerializableExtra("NOTIFICATION_DATA");
		//整理消息
		if (data != null
				&& (data.getNamespace().equals(getNamespace()) || getNamespace().equals("rick:message:all"))) {
			// A non-empty chat partner limits delivery to messages whose sender JID name equals
			// it; a null or empty value accepts any sender.
			if (getChater() != null && getChater().length() > 0) {
				if (JIDUtil.getNameOfJID(data.getFrom()).equals(getChater())) {
					dealMessage(data);
				}
			} else {
				dealMessage(data);
			}

		}
	}

	public abstract String getChater();

	public abstract String getNamespace();

	public abstract void dealMessage(MessageData data);
}
