/*
 * Tests three IM client helpers on their own. MediaUtil's voice player replays a file after a
 * playback has finished, SoundUtil's recorder starts again after an error, and MessageDBService's
 * batch save leaves no open transaction when an insert fails for lack of space. Each test reads
 * private fields through ReflectionHelpers to inspect the player, the recorder or the database
 * directly.
 */
package com.jalrarix.sdecoration.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.jalrarix.core.util.db.DataBaseService;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.util.MediaUtil;
import com.jalrarix.im.client.util.SoundUtil;

/** The IM client's parts on their own: the voice player and recorder, the message store. */
@RunWith(RobolectricTestRunner.class)
public class ImPartsTest {

	@Test
	public void aVoicePlayedToItsEndPlaysAgainOnTheNextTap() {
		// the player is a static of the process: start it afresh, as a new process does
		ReflectionHelpers.setStaticField(MediaUtil.class, "instance", null);
		// The shadow player needs media info for the path: 2000 ms long with no preparation delay,
		// so three seconds of looper time play it to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/im/voice.amr"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
			}
		};
		MediaUtil.getInstance().playVoice("/sdcard/im/voice.amr", done);
		// The second assertion reads this same object, so the replay has to happen on it.
		MediaPlayer player = ReflectionHelpers.getField(MediaUtil.getInstance(), "mp");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player.isPlaying());
		MediaUtil.getInstance().playVoice("/sdcard/im/voice.amr", done);
		assertTrue(player.isPlaying());
	}

	@Test
	public void afterARecorderErrorTheNextRecordingStarts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SoundUtil sound = new SoundUtil();
		sound.start("/sdcard/im/first.amr");
		MediaRecorder first = ReflectionHelpers.getField(sound, "mRecorder");
		// Fires the recorder's error listener as the platform would on a failure.
		shadowOf(first).getErrorListener().onError(first, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		sound.start("/sdcard/im/second.amr");
		MediaRecorder next = ReflectionHelpers.getField(sound, "mRecorder");
		// The recorder held after the second start must be recording; whether it is the same
		// object as first is not checked.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(next).getState());
	}

	@Test
	public void aBatchWhoseInsertFailsOnAFullDiskEndsItsTransaction() {
		MessageDBService messages = new MessageDBService(RuntimeEnvironment.getApplication());
		DataBaseService store = ReflectionHelpers.getField(messages, "dbService");
		SQLiteDatabase db = store.getDbOpenHelper().getWritableDatabase();
		// the disk is full: the database may grow no more
		db.setMaximumSize(1);
		char[] text = new char[100000];
		Arrays.fill(text, 'a');
		messages.saveMessageDtos(new LinkedList<MessageDto>(Arrays.asList(new MessageDto(1000L, "9001|zxb_sup_cs", "1001|zxb_s", null,
				new String(text), 0))));
		// The failed insert must not leave the batch's transaction open on this database.
		assertFalse(db.inTransaction());
	}
}
