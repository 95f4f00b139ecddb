/*
 * Uploads minutes.txt through CommCoreSubUser and puts a JPEG under today's Photos folder in tmp
 * storage, then opens CalendarView and checks two of its menu actions. The day log in
 * ScheduleFlickActivity must list the upload. The album, audio and memo shortcuts must start
 * AlbumPictureFolderView on today's folders. menu() and rows() are the helpers both checks share;
 * rows() renders each non-footer row with Screens.texts.
 */
package asia.proxure.keepdata.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import asia.proxure.keepdata.AlbumPictureFolderView;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.Screens;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.UploadFile;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class DayLogTest extends StandInTest {

	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// The adapter null check in the loop condition gives an empty string until the list loads,
		// so waitFor keeps polling.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(Screens.texts(lv.getAdapter().getView(i, null, lv))).append('\n');
		}
		return sb.toString();
	}

	private static Intent menu(CalendarView cal, int entry) {
		cal.getWindow().findViewById(R.id.image_button3).performClick();
		CalendarTest.pick(cal, cal.getString(entry));
		// getNextStartedActivity takes the intent off the queue, so each menu() call returns the
		// start caused by its own click.
		return shadowOf(cal).getNextStartedActivity();
	}

	@Test
	public void dayLogListsTodaysUploadAndShortcutsOpenTodaysFolders() throws Exception {
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		File local = tmp.newFile("minutes.txt");
		Files.write(local.toPath(), "Minutes".getBytes());
		// A return value of 0 is what the test accepts as a successful upload.
		assertEquals(0, new CommCoreSubUser(ctx).uploadFile("/FILE/minutes.txt", "2", "0", new UploadFile(local.getPath()), true));
		File photos = new File(tmp.getRoot(), "storage/files/my/Photos/" + today);
		photos.mkdirs();
		// Writes a real 8x8 JPEG with ImageIO rather than arbitrary bytes.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
				new File(photos, "DSC00001.jpg"));

		CalendarView.currentYear = 0;  // a new process opens on today
		CalendarView cal = Robolectric.buildActivity(CalendarView.class, new Intent()).setup().get();
		CalendarTest.settled();

		// The day's log: the file uploaded today, as an upload.
		cal.getWindow().findViewById(R.id.image_button3).performClick();
		CalendarTest.pick(cal, cal.getString(R.string.menu_log));
		ScheduleFlickActivity flick = Robolectric.buildActivity(ScheduleFlickActivity.class,
				shadowOf(cal).getNextStartedActivityForResult().intent).setup().get();
		ListView log = (ListView) flick.findViewById(R.id.loglist);
		waitFor(() -> rows(log).contains("[minutes.txt]"));

		// The shortcuts open today's photo, voice and memo folders of the album screen.
		Intent pic = menu(cal, R.string.topapp_album);
		// The shortcuts open with OPEN_MODE 1 and a CURRENT_FOLDERID, whereas the voice memo test
		// opens the list with mode 0 and no folder.
		assertEquals(1, pic.getIntExtra("OPEN_MODE", -1));
		assertEquals(ConstUtils.ALBUM_LIST_ID, pic.getIntExtra("MODE_TYPE", -1));
		assertEquals("/FOLDER/Photos/" + today, pic.getStringExtra("CURRENT_FOLDERID"));
		assertEquals("/FOLDER/Recorder/" + today, menu(cal, R.string.topapp_audio).getStringExtra("CURRENT_FOLDERID"));
		Intent memo = menu(cal, R.string.topapp_memo);
		assertEquals(ConstUtils.MEMO_LIST_ID, memo.getIntExtra("MODE_TYPE", -1));
		assertEquals("/FOLDER/Memo/" + today, memo.getStringExtra("CURRENT_FOLDERID"));
		AlbumPictureFolderView album = Robolectric.buildActivity(AlbumPictureFolderView.class, pic).setup().get();
		waitFor(() -> rows(album.getListView()).contains("DSC00001.jpg"));
		// The photo folder must not show the uploaded text file.
		assertTrue(rows(album.getListView()), !rows(album.getListView()).contains("minutes"));
	}
}
