package asia.proxure.keepdata;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import asia.proxure.keepdata.util.Utility;
import jp.co.fendelia.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper for the folder screens: what the stand-in holds, and the list screens' rows and menus. */
public final class Folders {
	static final byte[] TEXT = "Meeting at ten.\nBring the plan.".getBytes();

	private Folders() {}

	/** The stand-in's disk copy of My Folder (area "my") or of the shared folders ("share"). */
	public static File area(StandInTest t, String area) {
		return new File(t.tmp.getRoot(), "storage/files/" + area);
	}

	/** Two folders and three files of different types in My Folder. */
	static void seed(StandInTest t) throws Exception {
		File my = area(t, "my");
		new File(my, "Projects").mkdirs();
		new File(my, "Archive").mkdirs();
		Files.write(new File(my, "notes.txt").toPath(), TEXT);
		Files.write(new File(my, "guide.html").toPath(), "<html><body><h1>Guide</h1></body></html>".getBytes());
		Files.write(new File(my, "budget.xlsx").toPath(), new byte[] {0x50, 0x4b, 3, 4, 20, 0, 6, 0});
	}

	/** ShareFolderView as TopMain_Grid opens it (after the licence check's last step and TopMain's HandleService); waits for the listing. */
	public static ShareFolderView open(StandInTest t) throws Exception {
		t.loadOffLineData();
		t.ctx.startService(new Intent(t.ctx, HandleService.class));
		t.runStartedServices();
		Intent intent = new Intent(t.ctx, ShareFolderView.class);
		intent.putExtra("OPEN_MODE", 0);
		ShareFolderView a = Robolectric.buildActivity(ShareFolderView.class, intent).setup().get();
		StandInTest.waitFor(() -> a.getListAdapter() != null);
		return a;
	}

	/** The seeded My Folder, opened from the root listing. */
	static ShareFolderView myFolder(StandInTest t) throws Exception {
		seed(t);
		ShareFolderView a = open(t);
		ListAdapter root = a.getListAdapter();
		tap(a, "My Folder/");
		relisted(a, root);
		return a;
	}

	/** The names the rows show, top to bottom. */
	static List<String> names(ListActivity a) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) out.add(text(row(a, i), R.id.toptext));
		return out;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view of row i as the list shows it. */
	public static View row(ListActivity a, int i) {
		ListView lv = a.getListView();
		return lv.getAdapter().getView(i, null, lv);
	}

	static View row(ListActivity a, String name) {
		int i = names(a).indexOf(name);
		if (i < 0) throw new AssertionError(name + " not in " + names(a));
		return row(a, i);
	}

	/** Taps a row. */
	public static void tap(ListActivity a, String name) throws InterruptedException {
		if (!name.endsWith("/")) pace();
		row(a, name).performClick();
	}

	/**
	 * File rows and ⋮ menus ignore a click within a second of the last one (Utility.isClickEvent, wall clock):
	 * the user waits that second.
	 */
	private static void pace() {
		try {
			java.lang.reflect.Field last = Utility.class.getDeclaredField("mOldClickTime");
			last.setAccessible(true);
			last.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the app's threads until the list shows a new listing. */
	public static void relisted(ListActivity a, ListAdapter before) throws InterruptedException {
		StandInTest.waitFor(() -> a.getListAdapter() != before);
	}

	/** Picks an entry of a row's ⋮ menu. */
	static void rowMenu(ListActivity a, String name, String entry) throws InterruptedException {
		pace();
		row(a, name).findViewById(R.id.llDropMenu).performClick();
		pick(entry);
	}

	/** Picks an entry of the action bar's menu. */
	static void menu(Activity a, String entry) {
		a.getWindow().findViewById(R.id.image_button3).performClick();
		pick(entry);
	}

	/** Picks an entry of the popup menu shown last. */
	static void pick(String entry) {
		Application app = RuntimeEnvironment.getApplication();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertNotNull(list);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String label = ((DialogItemBean) list.getAdapter().getItem(i)).getItemName();
			if (label.equals(entry)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
			entries.add(label);
		}
		throw new AssertionError(entry + " not in menu " + entries);
	}
}
