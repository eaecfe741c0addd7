/*
 * Runs an Android instant messaging client as one shared instance. init stores the IMConfiguration
 * in private shared preferences and builds the XmppManager, a sound pool, an uploader and a
 * downloader; getIMManager then returns that instance. Credentials saved by setAccount are read by
 * login, which connects, authenticates and then asks for message history. Text goes out directly
 * as an XMPP message. Images and voice are first uploaded over HTTP, and the "data" string from
 * the server's reply becomes the message body. Background work runs on a single-thread executor,
 * on per-message threads and in upload callbacks, and results come back as the integer codes
 * declared below.
 */
package com.jalrarix.im.client;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.PowerManager;
import android.util.Log;

import com.jalrarix.core.R;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.exception.IMManagerNotInitException;
import com.jalrarix.im.client.util.LogUtil;
import com.jalrarix.updown.download.DFile;
import com.jalrarix.updown.download.Downloader;
import com.jalrarix.updown.upload.HttpUploaderManager;
import com.jalrarix.updown.upload.UFile;
import com.jalrarix.updown.upload.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public class IMManager
{
	public static final int WAKE_LOCK_OPEN = 1;
	public static final int WAKE_LOCK_CLOSE = 2;
	public static final int CONN_UNAVLIABLE = 1;
	public static final int CONN_SUCCESS = 11;
	/**
	 * Each "ALREAY" code is its success code plus CONN_UNAVLIABLE, so here 11 + 1 = 12; login
	 * treats both 11 and 12 as a usable connection.
	 */
	public static final int CONN_ALREAY = CONN_SUCCESS+CONN_UNAVLIABLE;
	public static final int REG_SUCCESS = 21;
	public static final int REG_ALREAY = REG_SUCCESS+CONN_UNAVLIABLE;
	public static final int AUTH_SUCCESS = 21;
	public static final int AUTH_ALREAY = AUTH_SUCCESS+CONN_UNAVLIABLE;
	public static final int AUTH_USERNAME_INVLIDATE = REG_ALREAY + 1;
	public static final int AUTH_PASSWORD_INVLIDATE = AUTH_USERNAME_INVLIDATE + 1;
	public static final int REG_USERNAME_INVLIDATE = REG_ALREAY + 1;
	public static final int REG_PASSWORD_INVLIDATE = REG_USERNAME_INVLIDATE + 1;
	/**
	 * The send codes come from sendMessageToUserWithResult: 31 when a non-error reply arrives, 32
	 * when not authenticated or no reply comes in time, and 33 when sending throws.
	 */
	public static final int SEND_SUCCESS = 31;
	public static final int SEND_CONNECT_RESET = SEND_SUCCESS+CONN_UNAVLIABLE;
	public static final int SEND_CONTENT_INVLIDATE = SEND_CONNECT_RESET+1;

	private static final String LOGTAG = LogUtil.makeLogTag(IMManager.class);
	/**
	 * A single-thread executor, so tasks queued by start and disconnect run one at a time in the
	 * order they were submitted.
	 */
	private ExecutorService executorService;
	private TaskSubmitter taskSubmitter;
	private static IMManager manager;
	private IMAccount pullAccount;
	private SharedPreferences sharedPrefs;
	private IMConfiguration imConfiguration;
	/**
	 * Static so that static helpers such as playSound and getXmppManager can reach it without an
	 * instance; it is set once in the constructor.
	 */
	private static XmppManager xmppManager;
	private static SoundPool soundPool;
	/**
	 * Maps a sound type to the id SoundPool returned for it; the constructor loads only key 2.
	 */
	private static HashMap<Integer, Integer> soundPoolMap; 
	private BroadcastReceiver connectivityReceiver;
	private Application context;
	private PowerManager.WakeLock wakeLock;
	private  Uploader uploader;
	private Downloader downloader;
	/**
	 * The directory for IM files, assigned only when initDownloader first creates the downloader;
	 * downloadFile and moveFileToIM build their paths from it.
	 */
	private String im_file_dir;
	/**
	 * Wraps the manager's executor so callers hand over Runnables without touching the executor
	 * directly.
	 */
	public class TaskSubmitter {
		final IMManager imManager;

		public TaskSubmitter(IMManager imManager) {
			this.imManager = imManager;
		}

		/**
		 * Returns null and runs nothing if the executor is shut down or terminated, or if the task
		 * is null; otherwise it returns the executor's Future.
		 */
		public Future submit(Runnable task) {
			Future result = null;
			if (!imManager.getExecutorService().isTerminated()
					&& !imManager.getExecutorService().isShutdown()
					&& task != null) {
				result = imManager.getExecutorService().submit(task);
			}
			return result;
		}

	}

	/**
	 * Double-checked creation: only the first call builds the instance. Later calls, even with a
	 * different configuration, change nothing.
	 */
	public static void init(Application context, IMConfiguration imConfiguration) {

		if (manager == null) {
			synchronized (IMManager.class) {
				if (manager == null) {
					manager = new IMManager(context, imConfiguration);
				}
			}
		}
	}
	
	/**
	 * Throws until init has run, so callers must initialize from the Application before using
	 * anything else.
	 */
	public static IMManager getIMManager() throws IMManagerNotInitException {

		if (manager == null) {
			throw new IMManagerNotInitException();
		} else {
			return manager;
		}
	}

	/**
	 * Copies every configuration value into "im_client_preferences" and commits before building
	 * XmppManager, because the getters below read these keys rather than the configuration object.
	 */
	private IMManager(Application context, IMConfiguration imConfiguration) {
		this.context = context;
		this.executorService = java.util.concurrent.Executors
				.newSingleThreadExecutor();
		this.taskSubmitter = new TaskSubmitter(this);
		this.imConfiguration = imConfiguration;
		sharedPrefs = context.getSharedPreferences("im_client_preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("API_KEY", imConfiguration.getApiKey());
		editor.putString("VERSION", imConfiguration.getVersion());
		editor.putString("XMPP_HOST", imConfiguration.getHost());
		editor.putInt("XMPP_PORT", imConfiguration.getPort());
		editor.putString("APP_NAME", imConfiguration.getAppName());
		editor.putString("CALLBACK_ACTIVITY_CLASS_NAME",
				imConfiguration.getNotifyDetailClass());
		editor.putInt("NOTIFICATION_ICON", imConfiguration.getIconId());
		editor.putString("CALLBACK_BROADCAST_ACTION",
				imConfiguration.getBroadcastAction());
		editor.putString("HEARTBEAT_BROADCAST_ACTION",
				imConfiguration.getHeartbeatAction());
		editor.putString("ROOT_ACTIVITY", imConfiguration.getRootActivity());
		editor.putString("UPLOAD_URL", imConfiguration.getUploadUrl());

		editor.commit();
		xmppManager = new XmppManager(this);
		// Plays at most 2 streams at once on the music stream; sound id 2 is loaded up front so
		// playSound(2) can play it without waiting for a load.
		this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		this.soundPoolMap = new HashMap<Integer, Integer>();
		this.soundPoolMap.put(2, this.soundPool.load(context, R.raw.msg2, 1));
	
		initDownloader();
		initUploader();

	}

	/**
	 * Scales playback to the current music volume. For example, current 5 and max 15 give 5/15 ≈
	 * 0.33 for both channels. Nothing plays when the sound setting is off.
	 */
	public static void playSound(int type) {
		if(getIMManager().isNotificationSoundEnabled())
		{
			AudioManager mgr = (AudioManager)xmppManager.getContext().getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = streamVolumeCurrent / streamVolumeMax;
			soundPool.play(soundPoolMap.get(type), volume, volume, 1, 0, 1f);
		}
	}
	public Application getContext() {
		return context;
	}

	public void setContext(Application context) {
		this.context = context;
	}


	/**
	 * Returns at once; the alarm setup runs later on the executor thread.
	 */
	public void start() {
		Log.d(LOGTAG, "start()...");
		taskSubmitter.submit(new Runnable() {
			public void run() {
				startReciver();
			}
		});
	}

	/**
	 * The alarm fires from now with a 20,000 ms interval and RTC_WAKEUP, so it wakes the device
	 * and sends the heartbeat broadcast set in the configuration.
	 */
	private void startReciver() {
		Log.d(LOGTAG, "IMManager start...");
		Application context = getContext();
		getContext();
		// fire the heartbeat broadcast every 20 seconds
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis(), 20 * 1000, getHeartbeatIntent());
	}

	/**
	 * Runs synchronously on the caller's thread. With no stored account it returns 23 without
	 * connecting. If connecting gives anything other than 11 or 12, that code is returned.
	 * Otherwise the login result is returned, and on 21 history is fetched first.
	 */
	public int login(boolean force) {
		Log.d(LOGTAG, "connect()...");
		pullAccount = getPullAccount();
		Log.d(LOGTAG, "pullAccount()...:" + pullAccount);
		int result;
		if (pullAccount != null) {
			Log.d(LOGTAG, "pullAccount()...:" + pullAccount.getUsername());
			result = getXmppManager().ConnectTask(force);
			if (result == CONN_SUCCESS || result == CONN_ALREAY) {
				result = getXmppManager().LoginTask(force,
						pullAccount.getUsername(), pullAccount.getPassword());
				if (result == AUTH_SUCCESS) {
					getAllMessageOfUser();
				}
			}
		} else {
			result = AUTH_USERNAME_INVLIDATE;
		}
		return result;
	}

	/**
	 * Stored credentials are cleared right away on the caller's thread, while the connection is
	 * closed later on the executor, after any tasks already queued.
	 */
	public void disconnect() {
		Log.d(LOGTAG, "disconnect()...");
		removeAccount();
		taskSubmitter.submit(new Runnable() {
			public void run() {
				try {
					getXmppManager().terminatePersistentConnection();
				} catch (Exception e) {
					Log.e(LOGTAG, e.getMessage());
				}
			}
		});
	}

	public boolean sendHeartBeatPkg() {
		return xmppManager.sendHeartBeatPkg();
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public void setTaskSubmitter(TaskSubmitter taskSubmitter) {
		this.taskSubmitter = taskSubmitter;
	}

	public static XmppManager getXmppManager() {
		return xmppManager;
	}

	public static void setXmppManager(XmppManager xmppManager) {
		IMManager.xmppManager = xmppManager;
	}

	/**
	 * Request code 0 with no flags, so each call for the same action gets the same PendingIntent
	 * that the alarm registered.
	 */
	private PendingIntent getHeartbeatIntent() {
		Intent intent = new Intent(getHeartbeatAction());
		return PendingIntent.getBroadcast(getContext(), 0,
				intent, 0);
	}

	public SharedPreferences getSharedPrefs() {
		return sharedPrefs;
	}

	public void setSharedPrefs(SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
	}

	/**
	 * Saves under the XMPP_F_ keys, which are the keys getPullAccount and login read back.
	 */
	public void setAccount(IMAccount pullAccount) {
		Log.d(LOGTAG, "setAccount()..." + pullAccount);
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		editor.putString("XMPP_F_USERNAME", pullAccount.getUsername());
		editor.putString("XMPP_F_PASSWORD", pullAccount.getPassword());
		editor.commit();
	}
	/**
	 * Removes only the XMPP_F_ pair; removeAccount also clears XMPP_USERNAME and XMPP_PASSWORD.
	 */
	public void cleanAccount(){
		SharedPreferences.Editor editor = sharedPrefs.edit();	
		editor.remove("XMPP_F_USERNAME");
		editor.remove("XMPP_F_PASSWORD");
		editor.commit();
	}
	public void setNotificationEnable(boolean flag) {
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", flag);	
		editor.commit();
	}
	public void setNotificationSoundEnable(boolean flag) {
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		editor.putBoolean("SETTINGS_SOUND_ENABLED", flag);	
		editor.commit();
	}
	public void setNotificationVibrateEnable(boolean flag) {
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		editor.putBoolean("SETTINGS_VIBRATE_ENABLED", flag);	
		editor.commit();
	}
	public void setNotificationToastEnable(boolean flag) {
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		editor.putBoolean("SETTINGS_TOAST_ENABLED", flag);	
		editor.commit();
	}
	public void setNotificationBroadCastenable(boolean flag) {
		SharedPreferences.Editor editor = sharedPrefs.edit();		
		editor.putBoolean("SETTINGS_BROADCAST_ENABLED", flag);	
		editor.commit();
	}

	/**
	 * Checks only the username key; a missing password falls back to the default in
	 * getPullAccount.
	 */
	private boolean hasPullAccount() {
		return sharedPrefs.contains("XMPP_F_USERNAME");
	}

	/**
	 * Returns null when no username is stored, and a new IMAccount built from the stored pair
	 * otherwise.
	 */
	public IMAccount getPullAccount() {
		IMAccount pullAccount = null;
		Log.d(LOGTAG, "hasPullAccount()()..." + hasPullAccount());		
		if (hasPullAccount()) {
			pullAccount = new IMAccount(sharedPrefs.getString("XMPP_F_USERNAME", ""), sharedPrefs.getString("XMPP_F_PASSWORD", "123456"));
		}
		return pullAccount;
	}

	private void removeAccount() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("XMPP_USERNAME");
		editor.remove("XMPP_PASSWORD");
		editor.remove("XMPP_F_USERNAME");
		editor.remove("XMPP_F_PASSWORD");
		editor.commit();
	}

	/**
	 * Registered means a stored account exists and both of its values equal the XMPP_USERNAME and
	 * XMPP_PASSWORD entries.
	 */
	private boolean isRegistered() {
		boolean registered = false;
		IMAccount pullAcount = getPullAccount();
		if (pullAcount != null) {
			if (sharedPrefs.contains("XMPP_USERNAME")
					&& sharedPrefs.contains("XMPP_PASSWORD")) {
				String account_xmpp_username = sharedPrefs.getString(
						"XMPP_USERNAME", "");
				String account_xmpp_password = sharedPrefs.getString(
						"XMPP_PASSWORD", "");
				if (pullAcount.getUsername().equals(
						sharedPrefs.getString("XMPP_USERNAME", ""))
						&& pullAcount.getPassword().equals(
								sharedPrefs.getString("XMPP_PASSWORD",
										""))) {
					registered = true;
				}
			}
		}
		return registered;
	}
	
	/**
	 * Creates a new Chat with no listener on each call. When not authenticated it first runs a
	 * blocking login(false) and returns null if that gives neither 21 nor 22.
	 */
	public Chat getChat(String userid){
		Chat chat = null;
		if(xmppManager.isAuthenticated())
		{
			chat = xmppManager.getConnection().getChatManager().createChat(userid, null);
		}else{
			int r = login(false);
			if(r == AUTH_SUCCESS || r == AUTH_ALREAY)
			{
				chat = xmppManager.getConnection().getChatManager().createChat(userid, null);
			}
		}
		return chat;
	}
	
	public boolean isConnected(){
		return xmppManager.isAuthenticated();
	}
	/**
	 * A live check: while authenticated it sends a heartbeat packet and reports whether that
	 * worked; isConnected only reads the authentication flag.
	 */
	public boolean isConnectedWithCheckPackage(){
		boolean flag = xmppManager.isAuthenticated();
		if(flag)
		{
			return sendHeartBeatPkg();
		}else{
			return false;
		}
	    
	}
	
	/**
	 * Blocks for up to milseconds. Starts at 32, so when not authenticated the chat is never
	 * touched.
	 */
	public int sendMessageToUserWithResult(Chat chat, Message message,long milseconds){
		int result = SEND_CONNECT_RESET;		

		if (xmppManager.isAuthenticated()) {
			try {
				String to = chat.getParticipant();
				// The collector is created before sending so that a fast reply cannot arrive
				// before it is listening.
				PacketCollector collector = chat.createCollector();
	
				chat.sendMessage(message);
				// wait for the server's reply to this message
				Message response = (Message) collector.nextResult(milseconds);
				// Cancelled after each wait so the collector stops gathering packets from this
				// chat.
				collector.cancel();
				if (null != response && response.getType() != Message.Type.error) {
					result = SEND_SUCCESS;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = SEND_CONTENT_INVLIDATE;
			}
		
		}
		
		return result;
	}
	
	/**
	 * Messages are keyed by their id as a string, so a second upload for the same id removes the
	 * earlier queued file and its listener is registered under the same key. The file goes to the
	 * configured upload URL in the form field "file".
	 */
	public void uploadFile(int messageId,String path, Uploader.UploadCompleteListener listener) {	

		getUploader().removeFileByOuterId(messageId + "");
		UFile uFile = new UFile();
		uFile.setRemoteFileUri(getUploadUrl());
		uFile.setLocalFileUri(path);
		uFile.setOuterid(messageId + "");
		uFile.setFileParam("file");
		getUploader().addUFile(uFile);
		getUploader().addUploadCompleteListener(messageId + "", listener);

	}
	
	/**
	 * Asks the admin participant for stored history with a message that has an empty body and
	 * carries only the history extension. It waits up to 10 s and returns the send code; login
	 * calls it after authentication succeeds.
	 */
	public int getAllMessageOfUser(){
		 Message  message= new Message();
		 message.addExtension(new PacketExtension(){
			public String toXML()
			{
				return "<messagetype namespace=\"rick:message:history\"/>";
			}

			public String getNamespace()
			{
				return NamespaceC.NAMESPACE_MESSAGE_HISTORY;
			}

			public String getElementName()
			{
				return "messagetype";
			}
			});
			Chat chat = getChat(NamespaceC.NAMESPACE_USER_ADMIN);
		 return sendMessageToUserWithResult(chat, message, 10*1000l);
	}
	
	
	/**
	 * Returns at once and delivers the result on a new thread: 0 for a null chat, otherwise 31, 32
	 * or 33.
	 */
	public void sendText(final Chat chat,MessageDto messageDto,final IMBigDataTransListener listener){
		final Message message = new Message();
		message.addExtension(new PacketExtension(){
		public String toXML()
		{
			return "<messagetype namespace=\"rick:message:text\"/>";
		}

		public String getNamespace()
		{
			return NamespaceC.NAMESPACE_MESSAGE_TEXT;
		}

		public String getElementName()
		{
			return "messagetype";
		}
		});
		message.setBody(messageDto.getMessage());

		new Thread(){
			@Override
			public void run() {
				int r;
				if(chat==null)
				{
					r=0;
				}
				else{
					r = sendMessageToUserWithResult(chat, message, 10*1000l);
				}
				listener.onResult(r);


			}


		}.start();

	}
	
	/**
	 * A null chat makes the listener get 0 synchronously on the caller's thread.
	 */
	public void sendImage(final Chat chat,MessageDto messageDto,final IMBigDataTransListener listener) {
		if(chat==null)
		{
			listener.onResult(0);
		}else{
		
		// The message is sent only after the upload succeeds; the body is the "data" field of the
		// server response. If parsing fails, the listener gets 0.
		uploadFile(messageDto.getId(), messageDto.getMessage(),
				new Uploader.UploadCompleteListener() {
					@Override
					public void onError(UFile uFile, String httpResponse) {
						listener.onResult(0);						

					}

					@Override
					public void onComplete(UFile uFile, String httpResponse) {
						try {
							JSONObject json = new JSONObject(httpResponse);

							final Message message = new Message();
							message.addExtension(new PacketExtension() {
								@Override
								public String getElementName() {
									return "messagetype";
								}

								@Override
								public String getNamespace() {
									return NamespaceC.NAMESPACE_MESSAGE_IMAGE;
								}

								@Override
								public String toXML() {
									return "<messagetype namespace=\"rick:message:image\"/>";
								}
							});
							
							// Throws when the response has no "data" string, and the catch below
							// then reports 0.
							message.setBody(json.getString("data"));

							// The send blocks for up to 10 s, so it runs on its own thread rather
							// than inside the upload callback.
							new Thread() {

								@Override
								public void run() {
									int r = sendMessageToUserWithResult(chat,
											message, 10 * 1000l);
									listener.onResult(r);
								}

							}.start();
							
						} catch (Exception e) {

							e.printStackTrace();
							listener.onResult(0);
						}

					}
				});
		}
	}
	
	/**
	 * Works like sendImage with the voice namespace: 0 for a null chat, a failed upload or a
	 * response that cannot be parsed, and otherwise the send code from a background thread.
	 */
	public void sendVoice(final Chat chat,MessageDto messageDto,final IMBigDataTransListener listener){
		if(chat==null)
		{
			listener.onResult(0);
		}else{
		
		uploadFile(messageDto.getId(), messageDto.getMessage(),
				new Uploader.UploadCompleteListener() {
					@Override
					public void onError(UFile uFile, String httpResponse) {
						listener.onResult(0);						

					}

					@Override
					public void onComplete(UFile uFile, String httpResponse) {
						try {
							JSONObject json = new JSONObject(httpResponse);
							final Message message = new Message();
							message.addExtension(new PacketExtension() {
								@Override
								public String getElementName() {
									return "messagetype";
								}

								@Override
								public String getNamespace() {
									return NamespaceC.NAMESPACE_MESSAGE_VOICE;
								}

								@Override
								public String toXML() {
									return "<messagetype namespace=\"rick:message:voice\"/>";
								}
							});
							message.setBody(json.getString("data"));

							new Thread() {

								@Override
								public void run() {
									int r = sendMessageToUserWithResult(chat,
											message, 10 * 1000l);
									listener.onResult(r);
								}

							}.start();
							
						} catch (Exception e) {

							e.printStackTrace();
							listener.onResult(0);
						}

					}
				});
		}
	}
	/**
	 * The preference getters return "" when a key is missing, and the notification flags default
	 * to true until a setter stores false.
	 */
	public String getCallbackActivityClassName() {
		return sharedPrefs.getString("CALLBACK_ACTIVITY_CLASS_NAME", "");
	}
	public String getCallbackBrocastAction() {
		return sharedPrefs.getString("CALLBACK_BROADCAST_ACTION", "");
	}
	
	public String getRootActivity() {
		return sharedPrefs.getString("ROOT_ACTIVITY", "");
	}
	public String getHeartbeatAction() {
		return sharedPrefs.getString("HEARTBEAT_BROADCAST_ACTION", "");
	}
	public String getUploadUrl() {
		return sharedPrefs.getString("UPLOAD_URL", "");
	}
	public String getAppName() {
		return sharedPrefs.getString("APP_NAME", "");
	}
	public boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED",
				true);
	}
	public boolean isNotificationBroadcastEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_BROADCAST_ENABLED",
				true);
	}
	public boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
	}

	public boolean isNotificationVibrateEnabled() {
		return sharedPrefs
				.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}
	public boolean isNotificationToastEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", true);
	}


	
	
	
	/**
	 * Created lazily in case it is still null; the constructor normally creates it already.
	 */
	public Uploader getUploader() {
		if(uploader==null)
		{
			initUploader();
		}
		return uploader;
	}

	public Downloader getDownloader() {
		if(downloader==null)
		{
			initDownloader();
		}
		return downloader;
	}
	
	/**
	 * im_file_dir is set only alongside the first downloader, so both stay consistent.
	 */
	public void initDownloader(){
		if(downloader==null)
		{
			downloader = new Downloader(context);
			im_file_dir =CorePreferences.getAppSDPathWithSubDir("im");
			
		}
	}
	public void initUploader(){

		if (uploader == null) {
			// An upload counts as successful only when the response is JSON with "result" equal to
			// 1; a parse error or any other value counts as failure.
			uploader = new Uploader(context, new HttpUploaderManager.OnServerResponse() {

				@Override
				public boolean isSuccess(String response) {
					try {
						JSONObject object = new JSONObject(response);
						return object.getInt("result") == 1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return false;
				}
				
			});
		}
	
	
	}

	/**
	 * Does nothing if a download is already queued under this message id, so that case does not
	 * register a second listener. The local name comes from the message URL.
	 */
	public void downloadFile(MessageDto messageDto,
			Downloader.DownloadCompleteListener listener) {
			DFile dfile = getDownloader().getDFileByOuterId(String.valueOf(messageDto.getId()));
			if (dfile == null) {
				DFile dFile = new DFile();
				dFile.setRemoteFileUri(messageDto.getMessage());
				File localFile = new File(im_file_dir,FileUtil.getFileNameFromUrl(messageDto.getMessage()));
				// Only a file inside the IM directory is queued; any other path makes this return
				// without queuing.
				if (!isInDirectory(im_file_dir, localFile)) {
					return;
				}
				dFile.setLocalFileUri(localFile.getAbsolutePath());
				dFile.setOuterid(String.valueOf(messageDto.getId()));
				getDownloader().addDFile(dFile);
				getDownloader().addDownloadCompleteListener(
						String.valueOf(messageDto.getId()), listener);
			}
	
	}
	
	/**
	 * Compares canonical paths, with a trailing separator added to the base so that "/x/im" does
	 * not match "/x/imOther/f". An IOException counts as outside.
	 */
	private static boolean isInDirectory(String dir, File file) {
		try {
			String base = new File(dir, ".").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Copies rather than moves: the source stays in place. For example, "/a/b.jpg" at millis 1000
	 * becomes im_file_dir/local_1000_b.jpg. Returns null if the source does not exist or the copy
	 * throws.
	 */
	public String moveFileToIM(String opath){
		String nPath = null;
		File of = new File(opath);
		File nf = new File(im_file_dir,"local_"+System.currentTimeMillis()+"_"+of.getName());
		try {
			if(of.exists())
		     { 
		    	 InputStream inStream = new FileInputStream(of);
		    	 FileOutputStream fs = new FileOutputStream(nf);
		         int byteread = 0; 
		         byte[] buffer = new byte[1024]; 
		         while ( (byteread = inStream.read(buffer)) != -1) { 
		        	 fs.write(buffer, 0, byteread);
		         }
		         inStream.close();
		         fs.close();
		         nPath=nf.getAbsolutePath();
		     }        
		}catch (Exception e) {
		     Log.e(LOGTAG, e.getMessage());       
		}
		return nPath;
	}
	
	/**
	 * Uses the same lookup as downloadFile, which treats a null result as not yet queued.
	 */
	public DFile isDownLoaded(MessageDto messageDto){
		return getDownloader().getDFileByOuterId(String.valueOf(messageDto.getId()));
	}
}
