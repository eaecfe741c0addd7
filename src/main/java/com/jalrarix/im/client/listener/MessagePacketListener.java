/*
 * Handles incoming XMPP messages by checking extensions in a fixed order: history, text, image,
 * then voice; only the first that matches is processed, and a message with none of them is
 * ignored. Each handled message is stored through MessageDBService with status 0, so it counts as
 * unread. Image and voice entries are stored with their row id and a file download is started.
 * When neither the root activity nor the callback activity is in the foreground, the user gets a
 * notification. Otherwise, if broadcasts are enabled and an action is set, the listener plays a
 * sound and sends a broadcast to the app's own package.
 */
package com.jalrarix.im.client.listener;

import android.content.Intent;
import android.util.Log;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.NamespaceC;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.AudioData;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.util.ActivityUtil;
import com.jalrarix.im.client.util.JIDUtil;
import com.jalrarix.im.client.util.LogUtil;
import com.jalrarix.updown.download.DFile;
import com.jalrarix.updown.download.Downloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 对接收到的消息进行处理
 */
public class MessagePacketListener implements PacketListener {

	private static final String LOGTAG = LogUtil
			.makeLogTag(MessagePacketListener.class);

	/**
	 * Source of the Context, the IMManager settings and the broadcast action used by every branch.
	 */
	private final XmppManager xmppManager;

	public MessagePacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void processPacket(Packet packet) {
		// Logs the whole packet XML for every message received.
		Log.d(LOGTAG, "MessagePacketListener.processPacket()...");
		Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

		// The cast is outside the try, so a packet that is not a Message is not caught by the
		// handler below.
		Message message = (Message) packet;
		try {
			// 取出历史消息
 			PacketExtension packetExt = message.getExtension("rick:message:history");
			// A history message carries a JSON array in its body, with one object per stored
			// message.
			if (packetExt != null) {

				// Collects only the entries saved without a download; the notification count and
				// the foreground sound depend on its size.
				List<MessageDto> messageDtos = new ArrayList<MessageDto>();
				// A body that is not a JSON array throws here and lands in the catch, before
				// anything is saved.
				JSONArray array = new JSONArray(message.getBody());
				for (int i = 0 ; i< array.length() ; i++ ) {
					JSONObject json = array.getJSONObject(i);
					// Sender and recipient are reduced with JIDUtil.getNameOfJID before storage,
					// matching the names the DB queries filter on. The status argument is 0.
					MessageDto messageDto = new MessageDto(json
							.getLong("starttime"), JIDUtil.getNameOfJID(json
							.getString("fromuser")), JIDUtil
							.getNameOfJID(json.getString("touser")), json
							.getString("subject"), json.getString("message"),
							0,json.getInt("type"));
					// Voice (type 2) and image entries need a file, so they take the download path
					// and are left out of messageDtos.
					if(messageDto.getType()==AudioData.AUDIO_MESSAGE2 || messageDto.getType() == NamespaceC.MESSAGE_TYPE_IMAGE){
						  // The row is saved before the download so the id can be set on the DTO
						  // handed to downloadFile.
						  int id =  MessageDBService.getDBService(xmppManager.getContext()).saveMessageDtoWithId(messageDto);
						  messageDto.setId(id);
						  // Errors are ignored; only a completed download sends a broadcast.
						  IMManager.getIMManager().downloadFile(messageDto, new Downloader.DownloadCompleteListener() {
								
								@Override
								public void onError(DFile dFile) {


								}
								
								@Override
								public void onComplete(DFile dFile) {
									// Unlike the foreground broadcast, this check ignores
									// isNotificationBroadcastEnabled and the foreground state; it
									// only needs a non-empty action.
									String callbackBrocastAction = xmppManager.getImManager().getCallbackBrocastAction();
									if (callbackBrocastAction.length() > 0) {
							             Intent intent = new Intent(callbackBrocastAction);
							             intent.setPackage(xmppManager.getContext().getPackageName());
							             intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:downloaded", messageDto.getFromuser(),  messageDto.getTouser(), messageDto.getSubject(), messageDto.getMessage()));

							             xmppManager.getContext().sendBroadcast(intent);

									}

								}
						}); 
					}else{
						 // Plain entries are saved one by one as they are parsed; if a later entry
						 // fails to parse, the earlier ones stay saved and no notification or
						 // broadcast is sent.
						 MessageDBService.getDBService(xmppManager.getContext()).saveMessageDto(messageDto);
						 messageDtos.add(messageDto);
					}
                     

				}
				
				
				
				// The app counts as in the background only when both the root activity and the
				// callback activity are not in the foreground.
				if (!ActivityUtil.isAppOnForeground(xmppManager.getContext(),
						xmppManager.getImManager().getRootActivity()) && !ActivityUtil.isAppOnForeground(xmppManager.getContext(),
								xmppManager.getImManager().getCallbackActivityClassName())) {
						// A history with only voice or image entries raises no notification,
						// because those were never added to the list.
						if(!messageDtos.isEmpty()){
							Log.d(LOGTAG, "AppOnBackround ");
							Notifier _notifier = new Notifier(xmppManager);
							// The id is a random int turned into a string; the text tells the user
							// how many new messages arrived, for example 3 for three plain
							// entries.
							NotificationData notificationData = new NotificationData(
									new Random().nextInt() + "", xmppManager
											.getImManager().getAppName(),
									"你有"+messageDtos.size()+"条" + "新消息", "");
							_notifier.notify(notificationData);
						}
				} else {
					Log.d(LOGTAG, "AppOnForeground");

					message.getFrom();
					// In the foreground nothing happens unless broadcasts are enabled and an
					// action string is set.
					if (xmppManager.getImManager()
							.isNotificationBroadcastEnabled()) {

						String callbackBrocastAction = xmppManager
								.getImManager().getCallbackBrocastAction();
						if (callbackBrocastAction.length() > 0) {
                              // The sound plays only if the history included at least one plain
                              // entry; the broadcast below goes out even when it did not.
                              if(!messageDtos.isEmpty()){
                            	  IMManager.playSound(AudioData.AUDIO_MESSAGE2);
                              }
                             Intent intent = new Intent(callbackBrocastAction);

							intent.setPackage(xmppManager.getContext().getPackageName());
							// Sends the raw JSON body and the full JIDs from the packet, not the
							// parsed DTOs, so the receiver must parse the history itself.
							intent.putExtra("NOTIFICATION_DATA",
									new MessageData("rick:message:history", message.getFrom(),
											message.getTo(), message
													.getSubject(), message
													.getBody()));

							xmppManager.getContext().sendBroadcast(intent);

						}
					}
				}

			}else if (message.getExtension("rick:message:text") != null) {
				// The timestamp is the local receive time, not a time from the packet; this
				// constructor takes no type argument.
				MessageDto messageDto = new MessageDto(
						System.currentTimeMillis(),
						JIDUtil.getNameOfJID(message.getFrom()), JIDUtil
								.getNameOfJID(message.getTo()), message
								.getSubject(), message.getBody(),
						0);

				// The text is saved before the foreground check, so it is stored whether or not
				// the user is told.
				MessageDBService.getDBService(xmppManager.getContext()).saveMessageDto(
						messageDto);

				// 如果APP在前台，值播出消息；不是的话，显示notification
				if (!ActivityUtil.isAppOnForeground(xmppManager.getContext(),
						xmppManager.getImManager().getRootActivity()) && !ActivityUtil.isAppOnForeground(xmppManager.getContext(),
								xmppManager.getImManager().getCallbackActivityClassName())) {
						// The notification always reports one new message.
						Log.d(LOGTAG, "AppOnBackround ");
						Notifier _notifier = new Notifier(xmppManager);
						NotificationData notificationData = new NotificationData(
								new Random().nextInt() + "", xmppManager
										.getImManager().getAppName(),
								"你有1条新信息", "");
						_notifier.notify(notificationData);
				} else {
					Log.d(LOGTAG, "AppOnForeground");

					message.getFrom();
					if (xmppManager.getImManager()
							.isNotificationBroadcastEnabled()) {

						String callbackBrocastAction = xmppManager
								.getImManager().getCallbackBrocastAction();
						if (callbackBrocastAction.length() > 0) {
 

							// Carries the raw JIDs from the packet, while the stored row uses the
							// names from getNameOfJID.
							MessageData messageData = new MessageData("rick:message:text", message.getFrom(),
									message.getTo(), message.getSubject(),
									message.getBody());
							// Copies the stored starttime so the receiver sees the same time as
							// the saved row.
							messageData.setTime(messageDto.getStarttime());
						
							// In this branch the sound plays only on the foreground broadcast
							// path.
							IMManager.playSound(AudioData.AUDIO_MESSAGE2);
							Intent intent = new Intent(callbackBrocastAction);
							intent.setPackage(xmppManager.getContext().getPackageName());
							intent.putExtra("NOTIFICATION_DATA", messageData);
							xmppManager.getContext().sendBroadcast(intent);

						}
					}
				}

			} else if (message.getExtension("rick:message:image") != null) {

	             // Image messages are stored with type NamespaceC.MESSAGE_TYPE_IMAGE and the
	             // receive time as starttime.
	             MessageDto messageDto = new MessageDto(
							System.currentTimeMillis(),
							JIDUtil.getNameOfJID(message.getFrom()), JIDUtil
									.getNameOfJID(message.getTo()), message
									.getSubject(), message.getBody(),
									0,NamespaceC.MESSAGE_TYPE_IMAGE);

				// The id comes from reading back the row by sender, recipient and starttime; it is
				// -1 if that lookup finds nothing.
				int id =  MessageDBService.getDBService(xmppManager.getContext()).saveMessageDtoWithId(
						messageDto);
				 messageDto.setId(id);
				
				// The download runs separately from the notification below, so the user may be
				// told before the file arrives.
				IMManager.getIMManager().downloadFile(messageDto, new Downloader.DownloadCompleteListener() {
					
					@Override
					public void onError(DFile dFile) {

						
					}
					
					@Override
					public void onComplete(DFile dFile) {
						// Sends the "downloaded" broadcast on completion whether or not the app is
						// in the foreground.
						String callbackBrocastAction = xmppManager.getImManager().getCallbackBrocastAction();
						if (callbackBrocastAction.length() > 0) {
				             Intent intent = new Intent(callbackBrocastAction);
				             intent.setPackage(xmppManager.getContext().getPackageName());
				             intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:downloaded", messageDto.getFromuser(),  messageDto.getTouser(), messageDto.getSubject(), messageDto.getMessage()));

				             xmppManager.getContext().sendBroadcast(intent);

						}

					}
			}); 
             

				// 如果APP在前台，值播出消息；不是的话，显示notification
				if (!ActivityUtil.isAppOnForeground(xmppManager.getContext(),
						xmppManager.getImManager().getRootActivity()) && !ActivityUtil.isAppOnForeground(xmppManager.getContext(),
								xmppManager.getImManager().getCallbackActivityClassName())) {
						// Same single-message notification as the text branch.
						Log.d(LOGTAG, "AppOnBackround ");
						Notifier _notifier = new Notifier(xmppManager);
						NotificationData notificationData = new NotificationData(
								new Random().nextInt() + "", xmppManager
										.getImManager().getAppName(),
								"你有1条新信息", "");
						_notifier.notify(notificationData);
				} else {
					Log.d(LOGTAG, "AppOnForeground");

					message.getFrom();
					if (xmppManager.getImManager()
							.isNotificationBroadcastEnabled()) {

						String callbackBrocastAction = xmppManager
								.getImManager().getCallbackBrocastAction();
						if (callbackBrocastAction.length() > 0) {
							// The sound is played only when a broadcast is actually sent.
							IMManager.playSound(AudioData.AUDIO_MESSAGE2);
							
							Intent intent = new Intent(callbackBrocastAction);

							intent.setPackage(xmppManager.getContext().getPackageName());
							intent.putExtra("NOTIFICATION_DATA",
									new MessageData("rick:message:image", message.getFrom(),
											message.getTo(), message
													.getSubject(), message
													.getBody()));

							xmppManager.getContext().sendBroadcast(intent);

						}
					}
				}

			} else if (message.getExtension("rick:message:voice") != null) {

				
	             // Voice messages are stored with type AudioData.AUDIO_MESSAGE2, the same value
	             // that picks the notification sound.
	             MessageDto messageDto = new MessageDto(
							System.currentTimeMillis(),
							JIDUtil.getNameOfJID(message.getFrom()), JIDUtil
									.getNameOfJID(message.getTo()), message
									.getSubject(), message.getBody(),
									0,AudioData.AUDIO_MESSAGE2);
             

	         	// As with images, the row id is read back and set on the DTO before the download
	         	// starts.
	         	int id =  MessageDBService.getDBService(xmppManager.getContext()).saveMessageDtoWithId(
						messageDto);
			    messageDto.setId(id);
				
				// Only completion is handled; a failed download leaves the saved row and sends
				// nothing.
				IMManager.getIMManager().downloadFile(messageDto, new Downloader.DownloadCompleteListener() {
					
					@Override
					public void onError(DFile dFile) {

						
					}
					
					@Override
					public void onComplete(DFile dFile) {
						String callbackBrocastAction = xmppManager.getImManager().getCallbackBrocastAction();
						if (callbackBrocastAction.length() > 0) {
				             Intent intent = new Intent(callbackBrocastAction);
				             intent.setPackage(xmppManager.getContext().getPackageName());
				             intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:downloaded", messageDto.getFromuser(),  messageDto.getTouser(), messageDto.getSubject(), messageDto.getMessage()));

				             xmppManager.getContext().sendBroadcast(intent);

						}

					}
			}); 

				// 如果APP在前台，值播出消息；不是的话，显示notification
				if (!ActivityUtil.isAppOnForeground(xmppManager.getContext(),
						xmppManager.getImManager().getRootActivity()) && !ActivityUtil.isAppOnForeground(xmppManager.getContext(),
								xmppManager.getImManager().getCallbackActivityClassName())) {
						// Notification for a voice message, again counted as one.
						Log.d(LOGTAG, "AppOnBackround ");
						Notifier _notifier = new Notifier(xmppManager);
						NotificationData notificationData = new NotificationData(
								new Random().nextInt() + "", xmppManager
										.getImManager().getAppName(),
								"你有1条新信息", "");
						_notifier.notify(notificationData);
				} else {
					Log.d(LOGTAG, "AppOnForeground");

					message.getFrom();
					if (xmppManager.getImManager()
							.isNotificationBroadcastEnabled()) {

						String callbackBrocastAction = xmppManager
								.getImManager().getCallbackBrocastAction();
						// The broadcast is tagged as voice and carries the raw packet subject and
						// body.
						if (callbackBrocastAction.length() > 0) {

					    	IMManager.playSound(AudioData.AUDIO_MESSAGE2);
							
							Intent intent = new Intent(callbackBrocastAction);

							intent.setPackage(xmppManager.getContext().getPackageName());
							intent.putExtra("NOTIFICATION_DATA",
									new MessageData("rick:message:voice", message.getFrom(),
											message.getTo(), message
													.getSubject(), message
													.getBody()));

							xmppManager.getContext().sendBroadcast(intent);

						}
					}
				}
			
			
			}
		} catch (Exception e) {
			// Any exception inside the try is passed to CorePreferences.ERROR with an empty
			// message; rows saved before the failure are kept.
			CorePreferences.ERROR("", e);
		}

	}
}
