package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import asia.proxure.keepdata.calendar.CalendarView;
import asia.proxure.keepdata.memo.BinderListActivity;
import asia.proxure.keepdata.memo.ChatRoomListActivity;
import asia.proxure.keepdata.phone.PhonebookActivity;
import asia.proxure.keepdata.util.CommPreferences;
import jp.co.fendelia.R;

/**
 * The screen size and density are fixed so that the pixel drag distances below give the same cube
 * turns on every run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopMainTest extends StandInTest {

	/** TopMain as LoginView opens it, with the services it starts running. */
	TopMain open(int menuType) throws Exception {
		// Stored before the activity is built, so the new TopMain uses this layout; open can be
		// called again in the same test to rebuild the menu from fresh settings.
		new CommPreferences(ctx).setTopMenuType(menuType);
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		// Robolectric only records TopMain's startService calls, so they are run here before the
		// test looks at the header.
		runStartedServices();
		// The condition holds at once, so this just idles the main looper once, running what the
		// activity and its services posted.
		waitFor(() -> true);
		return top;
	}

	/** A finger on the cube: down at (100, 100), moved by (dx, dy), lifted after ms milliseconds. */
	static Intent touch(TopMain top, float dx, float dy, long ms) {
		// The cube is the first child of the content's first child; the cube test checks that it
		// is a TopTouchSurfaceView when the layout is 0.
		View cube = ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0);
		cube = ((ViewGroup) cube).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// A gesture is down, one move at half the time, then up. For example, touch(top, 0, 180,
		// 400) goes down at (100, 100), moves to (100, 280) after 200 ms and lifts there after 400
		// ms.
		cube.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		cube.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		cube.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		// Null when the gesture started no activity; reading the intent also clears it, so the
		// next touch reports only its own result.
		return shadowOf(top).getNextStartedActivity();
	}

	@Test
	public void cubeOpensTheScreenOfTheFaceInFront() throws Exception {
		standin("x-pps-disableRecord", "1");
		loadOffLineData();
		// Folders start in front, as the first tap confirms.
		new CommPreferences(ctx).saveCubeTop(0);
		TopMain top = open(0);
		View content = ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((ViewGroup) content).getChildAt(0) instanceof TopTouchSurfaceView);
		// The header shows the signed-in user's name and an empty storage use against the quota.
		assertTrue(Screens.texts(content), Screens.texts(content).contains("[User: Taro Test][0  / 10.0 GB]"));
		// A still, short tap opens the screen of the face in front.
		assertEquals(ShareFolderView.class.getName(), touch(top, 0, 0, 100).getComponent().getClassName());
		assertEquals(null, touch(top, 0, 180, 400));                  // dragged down a quarter turn: the top face comes forward
		Intent album = touch(top, 0, 0, 100);
		assertEquals(AlbumPictureFolderView.class.getName(), album.getComponent().getClassName());
		// Album, text memo and voice memo share AlbumPictureFolderView; MODE_TYPE 1 selects the
		// album.
		assertEquals(1, album.getIntExtra("MODE_TYPE", 0));
		touch(top, 0, 180, 400);                                      // the back face (voice), switched off by the server
		assertEquals(null, touch(top, 0, 0, 100));
		assertEquals(top.getString(R.string.fuction_limiter), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// From here, a drag to the right brings the calendar face forward.
		Folders.menu(top, "Home");
		touch(top, 112.5f, 0, 400);                                   // dragged right: the left face (calendar)
		assertEquals(CalendarView.class.getName(), touch(top, 0, 0, 100).getComponent().getClassName());

		new CommPreferences(ctx).saveCubeTop(5);                     // Settings: the phonebook starts in front
		// A new TopMain reads the front face again from the settings just saved.
		top = open(0);
		assertEquals(PhonebookActivity.class.getName(), touch(top, 0, 0, 100).getComponent().getClassName());
		touch(top, -112.5f, 0, 400);                                  // its place on the right went to the folders
		assertEquals(ShareFolderView.class.getName(), touch(top, 0, 0, 100).getComponent().getClassName());
		assertEquals(null, touch(top, 0, 180, 100));                  // quick flicks turn the cube but open nothing
		assertEquals(null, touch(top, 112.5f, 0, 100));
	}

	@Test
	public void listAndTileShowTheAccountAndOpenEachFunction() throws Exception {
		Files.write(new File(tmp.getRoot(), "storage/files/my/a.bin").toPath(), new byte[2048]);
		loadOffLineData();
		String[] words = {"Folders", "Chat", "Album", "Binder", "Text memo", "Voice memo", "Calendar", "Phonebook"};
		Class<?>[] screens = {ShareFolderView.class, ChatRoomListActivity.class, AlbumPictureFolderView.class,
				BinderListActivity.class, AlbumPictureFolderView.class, AlbumPictureFolderView.class, CalendarView.class,
				PhonebookActivity.class};
		// Text memo is 2 and voice memo 3; getIntExtra's default of 0 also covers screens that get
		// no MODE_TYPE extra.
		int[] modes = {0, 0, 1, 0, 2, 3, 0, 0};
		// Both grid layouts must show the same eight cells in the same order with the same
		// targets.
		for (int type : new int[] {1, 2}) {
			TopMain top = open(type);
			View screen = top.getWindow().getDecorView();
			assertTrue(Screens.texts(screen), Screens.texts(screen).contains("[User: Taro Test][2.0 KB / 10.0 GB]"));
			GridView grid = top.findViewById(R.id.mainGrid);
			assertEquals(words.length, grid.getCount());
			for (int i = 0; i < words.length; i++) {
				// A null convertView makes the adapter build a fresh cell, which is the one
				// clicked below.
				View cell = grid.getAdapter().getView(i, null, grid);
				assertEquals(words[i], ((TextView) cell.findViewById(R.id.iconName)).getText().toString());
				Drawable icon = cell.findViewById(R.id.iconImage).getBackground();
				// Every icon must be 256 by 256, in both layouts.
				assertEquals(words[i], 256, icon.getIntrinsicWidth());
				assertEquals(words[i], 256, icon.getIntrinsicHeight());
				grid.performItemClick(cell, i, i);
				Intent next = shadowOf(top).getNextStartedActivity();
				assertEquals(words[i], screens[i].getName(), next.getComponent().getClassName());
				assertEquals(words[i], modes[i], next.getIntExtra("MODE_TYPE", 0));
			}
			Screens.save(screen, new File("target/screens/TopMain-" + (type == 1 ? "list" : "tile") + ".png"));
			// Scrolls to the last cell and idles, so the second PNG shows the end of the grid.
			grid.setSelection(words.length - 1);
			waitFor(() -> true);
			Screens.save(screen, new File("target/screens/TopMain-" + (type == 1 ? "list" : "tile") + "-end.png"));
		}
	}

	@Test
	public void menuOpensEachScreenAndPausesUploads() throws Exception {
		loadOffLineData();
		TopMain top = open(2);
		Folders.menu(top, "Offline");
		assertEquals(OfflineView.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
		Folders.menu(top, "Settings");
		Intent settings = shadowOf(top).getNextStartedActivity();
		assertEquals(SettingView.class.getName(), settings.getComponent().getClassName());
		// Settings is told which layout opened it, here the tile grid.
		assertEquals(2, settings.getIntExtra("TOP_MENU_TYPE", -1));
		Folders.menu(top, "Import");
		Intent imp = shadowOf(top).getNextStartedActivity();
		assertEquals(SelectFolderView.class.getName(), imp.getComponent().getClassName());
		// MODE 1 is the import mode that UploadTest also expects.
		assertEquals(1, imp.getIntExtra("MODE", 0));
		TextView storage = top.findViewById(R.id.txtStorage);
		Folders.menu(top, "Pause uploads");
		// While uploads are paused, the storage line is replaced by the pause message.
		assertEquals(top.getString(R.string.upload_stop_msg), storage.getText().toString());
		Folders.menu(top, "Resume uploads");
		// After resuming, the storage use comes back from a later update, so the test waits for it
		// instead of reading it at once.
		waitFor(() -> storage.getText().toString().equals("0  / 10.0 GB"));
	}

	@Test
	public void informationShowsTheAccountButNotTheServers() throws Exception {
		loadOffLineData();
		TopMain top = open(1);
		Folders.menu(top, "Information");
		InfoView info = Robolectric.buildActivity(InfoView.class, shadowOf(top).getNextStartedActivity()).setup().get();
		String shown = Screens.texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("[corp01]") && shown.contains("[user01]") && shown.contains("[0  / 10.0 GB]"));
		assertTrue(shown, shown.contains("[Version 1.0]") && !shown.contains("127.0.0.1"));
	}

	@Test
	public void aServerNoticeIsNotifiedAndListed() throws Exception {
		// No offline data is loaded, so the notices list starts empty.
		TopMain top = open(1);
		Folders.menu(top, "Notices");
		CloudMessageActivity none = Robolectric.buildActivity(CloudMessageActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
		assertTrue(Screens.texts(none.getWindow().getDecorView()).contains("[There are no notices.]"));
		// What CommLisence.getInfomation stores, then the broadcast CommCoreSendRequest sends
		asia.proxure.shareserver.LisenceInfo notice = new asia.proxure.shareserver.LisenceInfo();
		notice.setInformationSeq("7");
		notice.setInformationDate("Wed, 17 Dec 2026 12:00:00 GMT");
		notice.setInformation("Maintenance on Sunday");
		new CommPreferences(ctx).saveInfomation(notice);
		// Only the broadcast triggers the notification; saving the notice alone posts nothing.
		ctx.sendBroadcast(new Intent("android.intent.action.CLOUD_NOTIFICATION"));
		android.app.NotificationManager nm = ctx.getSystemService(android.app.NotificationManager.class);
		// The notification is posted asynchronously under id 15.
		waitFor(() -> shadowOf(nm).getNotification(15) != null);
		android.app.Notification n = shadowOf(nm).getNotification(15);
		assertEquals("Maintenance on Sunday", shadowOf(n).getContentText().toString());
		// The screen opened is the one the notification's own content intent names.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		CloudMessageActivity shown = Robolectric.buildActivity(CloudMessageActivity.class, open).setup().get();
		String texts = Screens.texts(shown.getWindow().getDecorView());
		assertTrue(texts, texts.contains("[Maintenance on Sunday]") && texts.contains("[Notice (2026-12-17"));
		// Opening the notice screen removes notification 15.
		assertEquals(null, shadowOf(nm).getNotification(15));
	}

	@Test
	public void helpOpensTheHelpSiteInTheBrowser() throws Exception {
		TopMain top = open(1);
		Folders.menu(top, "Help");
		Intent help = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help hands a view intent for the help site to the browser rather than starting an app
		// screen.
		assertEquals("http://www.helpdesk.example/help/", help.getDataString());
	}

	@Test
	public void exitAndBackEndTheTopMenu() throws Exception {
		TopMain top = open(1);
		Folders.menu(top, "Exit");
		assertTrue(top.isFinishing());
		top = open(2);
		// The back key also finishes the grid layout, without a confirmation.
		top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(top.isFinishing());
	}
}
