/*
 * Tests offline folders. docsOffline writes a.txt and b.txt into My Folder's Docs, opens
 * OfflineView from TopMain's menu, ticks Docs and loads it, then waits until both files are in the
 * offline copy. The tests browse that copy with no network and check that the read log is uploaded
 * once the network is back. They also check that a file changed on the server is offered for sync
 * when the app returns to the front, and that the storage server's x-pps headers decide which
 * folder lists and which menu entry can be used.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineTest extends StandInTest {

	/** Docs (a.txt, b.txt) in My Folder, marked for offline use in OfflineView (opened from TopMain) and loaded. */
	private void docsOffline() throws Exception {
		File docs = new File(Folders.area(this, "my"), "Docs");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "first file".getBytes());
		Files.write(new File(docs, "b.txt").toPath(), "second file".getBytes());
		loadOffLineData();
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		// Runs the services TopMain started, before the Offline screen is opened.
		runStartedServices();
		Folders.menu(top, "Offline");
		OfflineView view = Robolectric.buildActivity(OfflineView.class, shadowOf(top).getNextStartedActivity()).setup().get();
		ListView mine = view.findViewById(R.id.myfolderlist);
		// Row 0 of My Folder has to be Docs before its checkbox is clicked.
		assertTrue(Screens.texts(mine.getAdapter().getView(0, null, mine)).startsWith("[Docs]"));
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.checkboxCanDownload).performClick();
		view.findViewById(R.id.btnMyFolderLoad).performClick();
		// Index 0 is Docs, the only folder ticked here.
		loaded(OfflineService.offlineItems.get(0));
		// Exactly two entries, a.txt and b.txt, are in the offline copy of Docs.
		assertEquals(2, new File(OfflineService.getBean().getPathOffline(), "FOLDER/Docs").list().length);
	}

	/** Waits for the app's own end of the sync: the folder loaded and the download thread idle again. */
	private static void loaded(OfflineFolderItem item) throws Exception {
		waitFor(() -> item.getStatus() == OfflineFolderItem.statusType.DOWNLOADFINISH && !OfflineService.isOfflineDownloading);
	}

	@Test
	public void aFolderMarkedOfflineOpensWithTheNetworkOffAndItsReadLogGoesUpLater() throws Exception {
		docsOffline();
		ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the listing below can only come from the offline copy.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShareFolderView folders = Robolectric.buildActivity(ShareFolderView.class,
				new Intent(ctx, ShareFolderView.class).putExtra("OPEN_MODE", 0)).setup().get();
		for (String name : new String[] {"On this device/", "My Folder/", "Docs/"}) {
			// Each level is waited for before it is tapped, because listings arrive in the
			// background.
			waitFor(() -> Folders.names(folders).contains(name));
			Folders.tap(folders, name);
		}
		String[][] files = {{"a.txt", "first file"}, {"b.txt", "second file"}};
		for (String[] f : files) {
			waitFor(() -> Folders.names(folders).contains(f[0]));
			Folders.tap(folders, f[0]);
			waitFor(() -> shadowOf(folders).peekNextStartedActivity() != null);
			Intent memo = shadowOf(folders).getNextStartedActivity();
			assertEquals(MemoView.class.getName(), memo.getComponent().getClassName());
			// The file at LOCAL_PATH is read directly, and its content must match the file
			// originally written.
			assertEquals(f[1], new String(Files.readAllBytes(new File(memo.getStringExtra("LOCAL_PATH")).toPath())));
		}
		File log = new File(tmp.getRoot(), "storage/offline_log.txt");
		// No log file yet, although both files were read while offline.
		assertTrue(!log.exists());

		// The network is back and the user returns to the top menu, whose HandleService runs the log upload again.
		shadowOf(cm).setActiveNetworkInfo(network);
		// The ActivityManager shadow reports HandleService and OfflineService as running, so
		// TopMain's checks of running services see both.
		List<RunningServiceInfo> running = new ArrayList<RunningServiceInfo>();
		for (Class<?> c : new Class<?>[] {HandleService.class, OfflineService.class}) {
			RunningServiceInfo info = new RunningServiceInfo();
			info.service = new ComponentName(ctx, c);
			running.add(info);
		}
		shadowOf(ctx.getSystemService(android.app.ActivityManager.class)).setServices(running);
		Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup();
		// The log appears at storage/offline_log.txt and names both files that were read.
		waitFor(() -> log.exists() && read(log).contains("a.txt") && read(log).contains("b.txt"));
	}

	/** Which app is in front, as ActivityManager.getRunningTasks tells OfflineSync's once-a-second check. */
	private void inFront(String pkg) {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		// Only the package matters here, and the ".Main" suffix just gives the component a class
		// name.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(ctx.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
		// Advancing one second lets the periodic check see this task as the one in front.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void aChangeOnTheServerIsOfferedForSyncWhenTheAppComesBack() throws Exception {
		docsOffline();
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().resume().get();
		File a = new File(Folders.area(this, "my"), "Docs/a.txt");
		Files.write(a.toPath(), "first file, changed".getBytes());
		// Moves the modification time 5000 ms ahead, so the server file is newer than the offline
		// copy.
		a.setLastModified(a.lastModified() + 5000);
		// One check with another app in front and one with this app back triggers the comparison.
		inFront("com.example.other");
		inFront(ctx.getPackageName());
		waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
		Intent sync = shadowOf(top).getNextStartedActivity();
		assertEquals(OfflineSyncDialog.class.getName(), sync.getComponent().getClassName());
		OfflineSyncDialog dialog = Robolectric.buildActivity(OfflineSyncDialog.class, sync).setup().get();
		dialog.findViewById(R.id.offline_sync_ok).performClick();
		OfflineFolderItem item = OfflineService.offlineItems.get(0);
		loaded(item);
		assertEquals(2, item.doneList.size());
		// 19 is the byte length of "first file, changed", so the new content of a.txt was fetched.
		assertTrue(item.doneList.stream().anyMatch(d -> d.getName().equals("a.txt") && d.getFileSize() == 19));
	}

	/** The Offline entry of TopMain's menu: null when it is not offered, else whether it can be picked. */
	private Boolean offlineEntry() throws Exception {
		loadOffLineData();
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		// image_button3 opens TopMain's popup menu, and its rows are searched for the label
		// "Offline".
		top.findViewById(R.id.image_button3).performClick();
		ListView menu = (ListView) shadowOf((android.app.Application) ctx).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getCount(); i++) {
			DialogItemBean entry = (DialogItemBean) menu.getItemAtPosition(i);
			if (entry.getItemName().equals("Offline")) return entry.isEnabled();
		}
		// No row is labelled Offline, so the entry is not offered at all.
		return null;
	}

	@Test
	public void theStorageServerDecidesWhichFoldersMayGoOffline() throws Exception {
		new File(Folders.area(this, "my"), "Docs").mkdirs();
		// My Folder may not go offline, but the entry stays enabled because the shared folders
		// still may.
		standin("x-pps-use-offline-myfolder", "0");
		assertEquals(Boolean.TRUE, offlineEntry());
		OfflineView view = Robolectric.buildActivity(OfflineView.class, new Intent(ctx, OfflineView.class)).setup().get();
		ListView mine = view.findViewById(R.id.myfolderlist), shared = view.findViewById(R.id.sharefolderlist);
		// In OfflineView the My Folder row and load button are disabled, while the shared folder
		// ones stay enabled.
		assertFalse(mine.getAdapter().getView(0, null, mine).findViewById(R.id.checkboxCanDownload).isEnabled());
		assertFalse(view.findViewById(R.id.btnMyFolderLoad).isEnabled());
		assertTrue(shared.getAdapter().getView(0, null, shared).findViewById(R.id.checkboxCanDownload).isEnabled());
		assertTrue(view.findViewById(R.id.btnShareFolderLoad).isEnabled());
		standin("x-pps-use-offline-sharefolder", "0");
		// With both folder kinds off the entry is still listed but disabled, and
		// x-pps-disableOffline set to 1 removes it entirely.
		assertEquals(Boolean.FALSE, offlineEntry());
		standin("x-pps-disableOffline", "1");
		assertNull(offlineEntry());
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (java.io.IOException e) {
			// A log that is missing or cannot be read counts as empty, so the waitFor condition
			// simply stays false.
			return "";
		}
	}
}
