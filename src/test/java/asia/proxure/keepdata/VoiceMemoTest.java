/*
 * Drives the voice memo flow through Robolectric activities. The album folder list, opened in
 * voice mode, starts AudioRecorder. The test reaches the recorder's private MediaRecorder by
 * reflection to check its state and to write bytes at its output path. Saving queues an upload row
 * in DataBaseConfig, the started services drain that queue, and the folder list is read again. The
 * memo is then opened from the uploading folder and played in AudioPlayer, using a duration
 * registered on ShadowMediaPlayer. Two smaller tests check the hour-long duration format under a
 * non-UTC default zone, and that closing the recorder mid-recording shuts its timer executor down.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.ConstUtils;

/** Job 17: a voice memo recorded in AudioRecorder is queued under today's voice folder, sent, and played back in AudioPlayer. */
public class VoiceMemoTest extends StandInTest {
	/**
	 * These bytes are written as the recording and later compared byte for byte with the file the
	 * player receives, so the upload and download round trip must leave them unchanged.
	 */
	static final byte[] SOUND = "#!AMR\n voice".getBytes();

	@Test
	public void recordedMemoIsQueuedUnderTheVoiceFolderAndPlaysBack() throws Exception {
		Intent open = new Intent(ctx, AlbumPictureFolderView.class).putExtra("OPEN_MODE", 0)
				.putExtra("MODE_TYPE", ConstUtils.AUDIO_LIST_ID);
		AlbumPictureFolderView voice = Robolectric.buildActivity(AlbumPictureFolderView.class, open).setup().get();
		// The list adapter is only set once the first folder load finishes, so the record button
		// is clicked after that.
		waitFor(() -> voice.getListAdapter() != null);
		voice.findViewById(R.id.record).performClick();
		// The recorder is built from the intent the folder list started, so it gets exactly the
		// extras the list put on it.
		AudioRecorder rec = Robolectric.buildActivity(AudioRecorder.class, shadowOf(voice).getNextStartedActivity()).setup().get();

		rec.findViewById(R.id.iBtnRec).performClick();
		// mRecorder is private; reflection reaches it so that its shadow can report the recorder's
		// state and audio source.
		Field f = AudioRecorder.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) f.get(rec));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		// The shadow recorder writes no file, so the test puts SOUND at the output path itself;
		// this has to happen before the second click stops recording and the save queues the file.
		Files.write(new File(mic.getOutputPath()).toPath(), SOUND);  // what the microphone recorded
		rec.findViewById(R.id.iBtnRec).performClick();
		Folders.menu(rec, rec.getString(R.string.btn_com_save));

		DataBaseConfig db = new DataBaseConfig(ctx);
		List<DTBean.UploadTb> queued = db.getUploadList();
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		String name = new File(mic.getOutputPath()).getName();
		// The file name must be REC, then 14 digits, then .3gp; the cloud path check below reuses
		// this name.
		assertTrue(name, name.matches("REC\\d{14}\\.3gp"));
		// Only the first queued row is checked, so the save must leave this memo at index 0 of the
		// upload list.
		assertEquals("/FILE/Recorder/" + today + "/" + name, queued.get(0).getCloudpath());
		// After saving, the elapsed-time label is back to its initial resource text.
		assertEquals(rec.getString(R.string.audio_time), ((TextView) rec.findViewById(R.id.tvRecTime)).getText().toString());
		ListAdapter before = voice.getListAdapter();
		// Runs the upload service the save started; the wait below ends once the queue is empty.
		runStartedServices();
		waitFor(() -> db.getUploadList().isEmpty());
		// Folders.relisted compares the list against the adapter captured before, so before has to
		// be taken ahead of runStartedServices.
		Folders.relisted(voice, before);  // the list is read again once the upload is done

		// Played back from the folder the memo was sent to ("Uploading" opens today's voice folder).
		before = voice.getListAdapter();
		Folders.tap(voice, voice.getString(R.string.current_upload) + "/");
		Folders.relisted(voice, before);
		while (shadowOf(voice).getNextStartedActivityForResult() != null) continue;  // the recorder, started earlier
		Folders.tap(voice, name);
		// Opening the memo downloads it first, so the player intent arrives asynchronously.
		waitFor(() -> shadowOf(voice).peekNextStartedActivityForResult() != null);
		Intent played = shadowOf(voice).getNextStartedActivityForResult().intent;
		assertArrayEquals(SOUND, Files.readAllBytes(new File(played.getStringExtra("PATH")).toPath()));
		// MediaInfo(4000, 0) gives a 4000 ms duration with no preparation delay; 4000 ms is shown
		// as 00:04 below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getStringExtra("PATH")), new ShadowMediaPlayer.MediaInfo(4000, 0));
		AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, played).setup().get();
		assertEquals(name, ((TextView) player.findViewById(R.id.title)).getText().toString());
		assertEquals("00:04", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());
		ImageButton play = player.findViewById(R.id.iBtnPlayVoice);
		play.performClick();
		// The play button switching to the pause drawable is the sign that playback started.
		assertEquals(R.drawable.ic_voicememo_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aMemoOverAnHourShowsItsLengthOnAPhoneOutsideUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is nine hours ahead of UTC, so a length formatted as a time of day in the default
		// zone would be shifted. 3723000 ms is 1 h 2 min 3 s, which must read 01:02:03.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			File memo = new File(tmp.getRoot(), "meeting.3gp");
			Files.write(memo.toPath(), SOUND);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getPath()), new ShadowMediaPlayer.MediaInfo(3723000, 0));
			AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class,
					new Intent(ctx, AudioPlayer.class).putExtra("PATH", memo.getPath()).putExtra("TITLE", memo.getName())).setup().get();
			assertEquals("01:02:03", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());
		} finally {
			// Restoring the zone keeps later tests in the same JVM from running under Tokyo time.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void closingTheRecorderWhileItRecordsStopsItsTimer() throws Exception {
		ActivityController<AudioRecorder> screen = Robolectric.buildActivity(AudioRecorder.class).setup();
		AudioRecorder rec = screen.get();
		rec.findViewById(R.id.iBtnRec).performClick();
		// The executor is read through reflection on the instance; the first record click has
		// started it as the recording timer.
		Field f = AudioRecorder.class.getDeclaredField("sExecutorService");
		f.setAccessible(true);
		ExecutorService timer = (ExecutorService) f.get(rec);
		assertFalse(timer.isShutdown());

		// Back while recording asks for confirmation; the positive button accepts leaving the
		// screen.
		rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drives the lifecycle through destroy, after which the timer executor must report shut
		// down.
		screen.pause().stop().destroy();
		assertTrue(timer.isShutdown());
	}
}
