/*
 * Runs the app's IM end to end against an XMPP server and an HTTP file service. The app logs in as
 * supervisor ME, and a second Smack connection logged in as CONTACT sends to it and receives from
 * it. setUp tears down any IM client left from an earlier test and reruns the application's
 * onCreate. It then connects the contact and opens inbox, which collects every Message the contact
 * gets. Tests act through clicks and touches, wait with AppTestSupport.waitFor for asynchronous
 * delivery, and check sent bodies with receive, uploaded bytes with download, and received files
 * at imFile. Each message carries its kind in a messagetype extension whose namespace is the type.
 */
package com.jalrarix.sdecoration.ui.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.fragment.MessageFragment;
import com.jalrarix.sdecoration.ui.im.adapter.IMContactAdapterDecoration;
import com.jalrarix.sdecoration.ui.im.model.IMModel;

/** IM from the app's start against the IM stand-in: supervisor 1001 in the app, its service staff 9001 as a second IM client. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

	/**
	 * IM names take the form id|role; ME is the app's supervisor and CONTACT the service staff.
	 */
	private static final String ME = "1001|zxb_s";
	private static final String CONTACT = "9001|zxb_sup_cs";
	/**
	 * The title the app shows for CONTACT; it is used to recognise CONTACT's conversation row.
	 */
	private static final String NAME = "监理派工客服-客服小王";

	/**
	 * contact is reconnected for every test and disconnected in tearDown; inbox collects for the
	 * whole test.
	 */
	private XMPPConnection contact;
	private PacketCollector inbox;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApi();
		// Registers MediaScan under the media authority, so the camera flow gets a content uri and
		// the test learns the target path.
		Robolectric.setupContentProvider(MediaScan.class, "media");
		// External storage is reported as mounted so that code which requires it goes ahead with
		// files under the app's folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The IM client and its message store are statics of the process: start them afresh, as a new process does.
		XmppManager old = IMManager.getXmppManager();
		// This runs only when an earlier test left a client. Its connection and executor are
		// stopped, both singletons are cleared, and onCreate builds the IM client again.
		if (old != null) {
			old.terminatePersistentConnection();
			IMManager.getIMManager().getExecutorService().shutdownNow();
			ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
			ReflectionHelpers.setStaticField(MessageDBService.class, "instance", null);
			RuntimeEnvironment.getApplication().onCreate();
		}
		contact = connect(CONTACT);
		// The collector exists before any test step, so no message the app sends to the contact is
		// missed.
		inbox = contact.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	@After
	public void tearDown() {
		contact.disconnect();
	}

	@Test
	public void conversationShowsInMessageTabWithUnreadBadge() throws Exception {
		HomeActivity home = loginAndWaitForIm();
		// send returns only after the server's reply, so the message has been stamped before the
		// app can show the conversation.
		send("rick:message:text", "您好，验收约在明天");
		ListView rows = waitForConversation(home);
		String row = AppTestSupport.screenText(rows);
		// The row must show the contact's name and the last text, and a TextView with the unread
		// count 1.
		assertTrue(row, row.contains(NAME) && row.contains("您好，验收约在明天") && row.contains("TextView: 1\n"));
		// The message tab's top compound drawable signals unread mail by being built from
		// icon_message_unread.
		assertEquals(R.drawable.icon_message_unread, shadowOf(messageTab(home).getCompoundDrawables()[1]).getCreatedFromResId());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		IMActivity chat = AppTestSupport.startedFrom(home, IMActivity.class);
		String screen = AppTestSupport.screenText(chat.getWindow().getDecorView());
		assertTrue(screen, screen.contains(NAME) && screen.contains("您好，验收约在明天"));
		// Once the chat has been opened nothing is unread, so a refresh puts back the plain
		// icon_message.
		home.reFreshUnreadMsgs();
		assertEquals(R.drawable.icon_message, shadowOf(messageTab(home).getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void chatExchangesTextImageAndVoiceBothWays() throws Exception {
		final IMActivity chat = openChat();
		EditText box = (EditText) chat.findViewById(R.id.msg);
		// The box is made the activity's current focus before a face is picked. The expected body
		// is the typed text with the face code after it: 收到[face1].
		shadowOf(chat).setCurrentFocus(box);
		box.setText("收到");
		chat.findViewById(R.id.btFace).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.faceGrid);
		grid.performItemClick(null, 0, 0);
		chat.findViewById(R.id.send).performClick();
		assertEquals("收到[face1]", receive("rick:message:text").getBody());

		// After btExtendTool the same grid holds the tools. Cell 0 opens a dialog whose item 1
		// starts the camera for a result.
		chat.findViewById(R.id.btExtendTool).performClick();
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 40x30 JPEG at the path MediaScan captured, as the camera would, and then
		// returns RESULT_OK to the chat.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(MediaScan.scanned));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		String imageUrl = receive("rick:message:image").getBody();
		// The app stores the sent image's local path as the message text, so the uploaded copy
		// must match that file byte for byte.
		String sent = MessageDBService.getDBService(chat).getLastMessageDtoSignle(ME, CONTACT).getMessage();
		assertArrayEquals(Files.readAllBytes(new File(sent).toPath()), download(imageUrl));

		chat.findViewById(R.id.btVoice).performClick();
		View hold = chat.findViewById(R.id.voice_content_layout);
		// Touch down inside the hold area starts recording. The test then writes the bytes the
		// recorder would have produced at its output path and registers a 2000 ms duration for
		// later playback.
		touch(chat, hold, MotionEvent.ACTION_DOWN, 10);
		ShadowMediaRecorder recorder = recorder(chat);
		byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
		Files.write(new File(recorder.getOutputPath()).toPath(), voice);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.getOutputPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The hold lasts over a second so the recording is long enough to send; an immediate
		// release shows the too-short hint instead.
		Thread.sleep(1100);
		touch(chat, hold, MotionEvent.ACTION_UP, 10);
		String voiceUrl = receive("rick:message:voice").getBody();
		assertArrayEquals(voice, download(voiceUrl));

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] reply = "#!AMR\n reply".getBytes("UTF-8");
		// The contact uploads an image and a voice file itself and sends their urls, so the app
		// has to download each one into its IM folder.
		String photoUrl = upload("site.jpg", jpeg.toByteArray());
		String replyUrl = upload("reply.amr", reply);
		File image = imFile(photoUrl);
		File sound = imFile(replyUrl);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		send("rick:message:image", photoUrl);
		send("rick:message:voice", replyUrl);
		final ListView list = list(chat);
		// Six rows are expected: the opening text, the text, image and voice sent by the chat,
		// then the incoming image and voice. An incoming voice shows its length after two spaces,
		// 2" at row 5, and an outgoing one before them, at row 3.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 6 && row(list, 5).contains("  2\"");
			}
		});
		assertTrue(row(list, 3), row(list, 3).contains("2\"  "));
		assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(image.toPath()));
		assertArrayEquals(reply, Files.readAllBytes(sound.toPath()));
		// Row views are built fresh with getView, so the click reaches a bound view even if the
		// list has not laid that row out.
		list.getAdapter().getView(5, null, list).findViewById(R.id.message_from).performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(MediaUtil.getInstance(), "mp")).isPlaying());
		list.getAdapter().getView(4, null, list).findViewById(R.id.img_from).performClick();
		ImageFullScreenActivity full = AppTestSupport.startedFrom(chat, ImageFullScreenActivity.class);
		assertEquals(image.getAbsolutePath(), full.getIntent().getStringExtra(ImageFullScreenActivity.INTENT_DATA));
	}

	@Test
	public void inBackgroundAMessageIsNotifiedAndTheHeartbeatReconnects() throws Exception {
		loginAndWaitForIm();
		Application app = RuntimeEnvironment.getApplication();
		// Reports the app's own process as running in the background, so the incoming message
		// arrives while the app is not in front.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		send("rick:message:text", "明天九点到现场");
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(notifications).getAllNotifications().isEmpty();
			}
		});
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		// The text counts the new messages, one here, and tapping the notification opens
		// HomeActivity.
		assertEquals("你有1条新信息", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());

		// Once the connection drops isConnected is false. The scheduled heartbeat repeats every
		// 20000 ms, and firing it once by hand must bring the client back.
		IMManager.getXmppManager().getConnection().disconnect();
		assertFalse(IMManager.getIMManager().isConnected());
		ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(20000, heartbeat.interval);
		heartbeat.operation.send();
		waitForIm();
	}

	@Test
	public void messagesSentWhileOfflineArriveAsHistoryAtNextLogin() throws Exception {
		byte[] voice = "#!AMR\n later".getBytes("UTF-8");
		String voiceUrl = upload("later.amr", voice);
		// The contact sends while the app is logged out. The sleep gives the server time before
		// login, when the app must fetch these messages as history.
		send("rick:message:text", "您不在线时发的消息");
		send("rick:message:voice", voiceUrl);
		Thread.sleep(300);
		HomeActivity home = loginAndWaitForIm();
		final ListView rows = waitForConversation(home);
		final File sound = imFile(voiceUrl);
		// Waits until the voice file has been downloaded and the row shows the voice marker as the
		// last message; the unread count must then be 2.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sound.isFile() && AppTestSupport.screenText(rows).contains("[语音]");
			}
		});
		assertTrue(AppTestSupport.screenText(rows), AppTestSupport.screenText(rows).contains("TextView: 2\n"));
		assertArrayEquals(voice, Files.readAllBytes(sound.toPath()));
	}

	@Test
	public void conversationsWithMoreUnreadComeFirstEachWithItsName() throws Exception {
		// A second contact, 9002, sends two messages and CONTACT sends one afterwards. The row
		// with more unread, 9002's, must still come first, and each row must carry its own name.
		XMPPConnection other = connect("9002|zxb_sup_cs");
		try {
			send(other, "rick:message:text", "第一条");
			send(other, "rick:message:text", "第二条");
			send(contact, "rick:message:text", "只有一条");
			Thread.sleep(300);
			final ListView rows = waitForConversation(loginAndWaitForIm());
			AppTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows.getChildCount() == 2 && AppTestSupport.screenText(rows).contains("客服小李");
				}
			});
			String first = AppTestSupport.screenText(rows.getChildAt(0));
			String second = AppTestSupport.screenText(rows.getChildAt(1));
			assertTrue(first, first.contains("监理派工客服-客服小李") && first.contains("第二条") && first.contains("TextView: 2\n"));
			assertTrue(second, second.contains(NAME) && second.contains("只有一条") && second.contains("TextView: 1\n"));
		} finally {
			other.disconnect();
		}
	}

	@Test
	public void aVoiceTooShortOrSlidUpToCancelIsNotSent() throws Exception {
		IMActivity chat = openChat();
		chat.findViewById(R.id.btVoice).performClick();
		View hold = chat.findViewById(R.id.voice_content_layout);
		touch(chat, hold, MotionEvent.ACTION_DOWN, 10);
		// A press released at once is too short, and the hint alert is left visible.
		touch(chat, hold, MotionEvent.ACTION_UP, 10);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_alert).getVisibility());

		touch(chat, hold, MotionEvent.ACTION_DOWN, 10);
		File recorded = new File(recorder(chat).getOutputPath());
		Files.write(recorded.toPath(), "#!AMR\n".getBytes("UTF-8"));
		Thread.sleep(1100);
		// Releasing 200 px above the view's top counts as sliding up to cancel, and the recorded
		// file must be deleted.
		touch(chat, hold, MotionEvent.ACTION_UP, -200);
		assertFalse(recorded.exists());
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception {
		IMActivity chat = openChat();
		// The rows are counted first, so the refused send can be shown to add none and to store
		// nothing.
		int shown = list(chat).getCount();
		chat.findViewById(R.id.send).performClick();
		assertEquals(chat.getString(R.string.text_im_no_message), ShadowToast.getTextOfLatestToast());
		assertNull(MessageDBService.getDBService(chat).getLastMessageDtoSignle(ME, CONTACT));
		assertEquals(shown, list(chat).getCount());
	}

	@Test
	public void theHistoryRequestAtLoginLeavesNoCollectorOnTheConnection() throws Exception {
		loginAndWaitForIm();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reads Smack's private collectors list: the history request at login must cancel
				// its collector once it has its answer.
				return ((Collection<?>) ReflectionHelpers.getField(IMManager.getXmppManager().getConnection(), "collectors")).isEmpty();
			}
		});
	}

	@Test
	public void theHeartbeatHoldsAWakeLockUntilItsLoginEnds() throws Exception {
		loginAndWaitForIm();
		IMManager.getXmppManager().getConnection().disconnect();
		Application app = RuntimeEnvironment.getApplication();
		PendingIntent heartbeat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		// the heartbeat's login waits while the test holds the IM client
		synchronized (IMManager.getXmppManager()) {
			heartbeat.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		waitForIm();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowPowerManager.getLatestWakeLock().isHeld();
			}
		});
	}

	@Test
	public void aTapOnATextInARowThatShowedAnOutgoingVoicePlaysNothing() throws Exception {
		IMActivity chat = openChat();
		((EditText) chat.findViewById(R.id.msg)).setText("收到");
		chat.findViewById(R.id.send).performClick();
		chat.findViewById(R.id.btVoice).performClick();
		View hold = chat.findViewById(R.id.voice_content_layout);
		touch(chat, hold, MotionEvent.ACTION_DOWN, 10);
		String voice = recorder(chat).getOutputPath();
		Files.write(new File(voice).toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		Thread.sleep(1100);
		touch(chat, hold, MotionEvent.ACTION_UP, 10);
		final ListView list = list(chat);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && row(list, 1).contains("收到") && row(list, 2).contains("2\"  ");
			}
		});
		// Row 2, the outgoing voice, is passed as the convertView for row 1, a text. A click on
		// the reused bubble must then not play the voice that view showed before.
		View recycled = list.getAdapter().getView(2, null, list);
		list.getAdapter().getView(1, recycled, list).findViewById(R.id.message_to).performClick();
		assertFalse(player().isPlaying());
	}

	@Test
	public void aTapOnATextInARowThatShowedAnIncomingVoicePlaysNothing() throws Exception {
		IMActivity chat = openChat();
		String voiceUrl = upload("tip.amr", "#!AMR\n tip".getBytes("UTF-8"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(imFile(voiceUrl).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		send("rick:message:voice", voiceUrl);
		final ListView list = list(chat);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2 && row(list, 1).contains("  2\"");
			}
		});
		// Here the same check is made on the incoming side: row 1, the voice, is reused for row 0,
		// a text.
		View recycled = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, recycled, list).findViewById(R.id.message_from).performClick();
		assertFalse(player().isPlaying());
	}

	@Test
	public void aCancelledTouchStopsTheRecording() throws Exception {
		IMActivity chat = openChat();
		chat.findViewById(R.id.btVoice).performClick();
		View hold = chat.findViewById(R.id.voice_content_layout);
		touch(chat, hold, MotionEvent.ACTION_DOWN, 10);
		ShadowMediaRecorder recorder = recorder(chat);
		// ACTION_CANCEL, which the system sends when it takes the touch away, must release the
		// recorder.
		touch(chat, hold, MotionEvent.ACTION_CANCEL, 10);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	@Test
	public void aContactWithAShortIdAndNoRecordIsNamedByItsWholeId() throws Exception {
		HomeActivity home = loginAndWaitForIm();
		// the message tab's row when no profile came for the contact
		IMContactAdapterDecoration contacts = new IMContactAdapterDecoration(home);
		// The contact has no record, only the short id 12. The row must then show the prefix
		// 监理派工客服- followed by the whole id.
		contacts.addAll(Collections.singletonList(new IMModel("12|zxb_sup_cs", "12", "zxb_sup_cs", null, 0)));
		String row = AppTestSupport.screenText(contacts.getView(0, null, new ListView(home)));
		assertTrue(row, row.contains("监理派工客服-12"));
		// the chat as the person info screen opens it, with no contact object
		IMActivity chat = Robolectric.buildActivity(IMActivity.class,
				new Intent(home, IMActivity.class).putExtra(IMActivity.INTENT_YOU, "12|zxb_sup_cs")).setup().get();
		String title = AppTestSupport.screenText(chat.findViewById(R.id.topbar));
		assertTrue(title, title.contains("监理派工客服-12"));
	}

	@Test
	public void personInfoShowsTheContactAndGoesBackToTheChat() throws Exception {
		User staff = new User();
		staff.setU_id("9001");
		staff.setU_name("客服小王");
		// The person info screen is opened for a joined person; the dialogue button must finish
		// it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMPersonInfoActivity.class)
				.putExtra(IMPersonInfoActivity.PERSONINFO, staff).putExtra(IMPersonInfoActivity.IM_TYPE, IMPersonInfoActivity.IMJOINPERSON);
		IMPersonInfoActivity info = Robolectric.buildActivity(IMPersonInfoActivity.class, intent).setup().get();
		assertEquals("客服小王", ((TextView) info.findViewById(R.id.username)).getText().toString());
		info.findViewById(R.id.btn_user_dialogue).performClick();
		assertTrue(info.isFinishing());
	}

	/**
	 * Logs in through the UI and then blocks until the IM client reports that it is connected.
	 */
	private HomeActivity loginAndWaitForIm() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		waitForIm();
		return home;
	}

	/**
	 * Polls IMManager's connection state through AppTestSupport.waitFor.
	 */
	private static void waitForIm() throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IMManager.getIMManager().isConnected();
			}
		});
	}

	/** From the start: the contact writes, the supervisor opens the conversation from the message tab. */
	private IMActivity openChat() throws Exception {
		HomeActivity home = loginAndWaitForIm();
		send("rick:message:text", "请发一下现场照片");
		ListView rows = waitForConversation(home);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return AppTestSupport.startedFrom(home, IMActivity.class);
	}

	/**
	 * Finds the MessageFragment among home's fragments and takes the inner ListView from its
	 * pull-to-refresh view through getActureListView. It then waits until a row naming CONTACT
	 * appears; tab stays null if no such fragment exists.
	 */
	private static ListView waitForConversation(HomeActivity home) throws Exception {
		MessageFragment tab = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				tab = (MessageFragment) f;
			}
		}
		final ListView rows = (ListView) ReflectionHelpers.callInstanceMethod(tab.getView().findViewById(R.id.pull_listview),
				"getActureListView");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() > 0 && AppTestSupport.screenText(rows).contains(NAME);
			}
		});
		return rows;
	}

	private static ListView list(IMActivity chat) {
		// The chat's list is also wrapped in a pull-to-refresh view, so the inner ListView is
		// taken out the same way.
		return (ListView) ReflectionHelpers.callInstanceMethod(chat.findViewById(R.id.listview), "getActureListView");
	}

	/** The row at position as the chat's list shows it. */
	private static String row(ListView list, int position) {
		return AppTestSupport.screenText(list.getAdapter().getView(position, null, list));
	}

	/** The player MediaUtil plays voice messages with. */
	private static MediaPlayer player() {
		return (MediaPlayer) ReflectionHelpers.getField(MediaUtil.getInstance(), "mp");
	}

	private static TextView messageTab(HomeActivity home) {
		// The message tab is the child of indicator_home tagged with the Integer 2.
		return (TextView) home.findViewById(R.id.indicator_home).findViewWithTag(2);
	}

	/** A touch on the activity at dy below the view's top (above it when negative). */
	private static void touch(Activity activity, View view, int action, int dy) {
		// x is 10 px inside the view's left edge, and y is the view's top plus dy in window
		// coordinates. With dy -200 the touch lands above the view.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + dy, 0));
	}

	/** The recorder the chat's SoundUtil records with: under Robolectric the test writes what it would record. */
	private static ShadowMediaRecorder recorder(IMActivity chat) {
		return shadowOf((MediaRecorder) ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "soundUtil"), "mRecorder"));
	}

	/** A second IM client, logged in under the given name. */
	private static XMPPConnection connect(String name) throws Exception {
		// A plain Smack connection with TLS turned off. It logs in with a fixed password and
		// resource, under the id|role name it is given.
		ConnectionConfiguration config = new ConnectionConfiguration("im.decoration.example", 6222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(name, "cs-secret", "house365");
		return connection;
	}

	private void send(String type, String body) {
		send(contact, type, body);
	}

	private static void send(XMPPConnection from, final String type, String body) {
		// Addressed to ME's bare JID. The extension's namespace carries the type string that the
		// app reads to tell text, image and voice apart.
		Message message = new Message(ME + "@im.decoration.example", Message.Type.chat);
		message.setBody(body);
		message.addExtension(new PacketExtension() {
			public String getElementName() {
				return "messagetype";
			}

			public String getNamespace() {
				return type;
			}

			public String toXML() {
				return "<messagetype namespace=\"" + type + "\"/>";
			}
		});
		// the server's reply to it: it has stamped the message, so the next one is later
		PacketCollector reply = from.createPacketCollector(new PacketIDFilter(message.getPacketID()));
		from.sendPacket(message);
		// Waits at most 5 s for that reply, then cancels the collector so that it stops gathering
		// packets.
		reply.nextResult(5000);
		reply.cancel();
	}

	/** The next message with a body that reaches the contact, of the given type. */
	private Message receive(String type) throws Exception {
		// Polls for up to 20 s, idling the main looper each round so the app's posted work runs.
		// Messages without a body are skipped, and the first one with a body must carry the type
		// extension.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Message message = (Message) inbox.nextResult(20);
			if (message != null && message.getBody() != null) {
				assertNotNull(message.toXML(), message.getExtension(type));
				return message;
			}
		}
		fail("no " + type + " message reached the contact");
		return null;
	}

	/** Where the app keeps a received file: its IM folder, under the url's name. */
	private static File imFile(String url) {
		// The file name is whatever follows the last slash of the url; a url ending in /reply.amr
		// maps to reply.amr in the app's im folder.
		return new File(CorePreferences.getAppSDPathWithSubDir("im"), url.substring(url.lastIndexOf('/') + 1));
	}

	/** The contact's upload of a file, as the app's uploader posts it. */
	private static String upload(String name, byte[] bytes) throws Exception {
		// Posts a single multipart part named file with boundary b0, in the same form the app's
		// uploader uses.
		HttpURLConnection post = (HttpURLConnection) new URL("http://im.decoration.example:8484/im-server/file_api.do").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream out = post.getOutputStream();
		out.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		out.close();
		String answer = new String(post.getInputStream().readAllBytes(), "UTF-8");
		// The url is the answer's data string. Because the leading .* is greedy, the last data
		// string wins, and an answer with no match comes back unchanged.
		return answer.replaceAll(".*\"data\":\"([^\"]*)\".*", "$1");
	}

	private static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The media store's scan of the file the camera is to write: Android hands the camera a content uri for it. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Static so the test can read, after the camera intent, the path the app passed to call.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			// Answers every call with the same image content uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Besides call, only onCreate and getType give a real answer; the other operations return
		 * null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
