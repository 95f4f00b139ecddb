package asia.proxure.keepdata.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper for the phonebook screens. */
final class Pb {
	private Pb() {}

	/** The phonebook, opened as TopMain_Grid opens it, with its first list loaded. */
	static PhonebookActivity open(Context ctx) throws Exception {
		MyPanelSwitcher.VIEW_INDEX = 2;
		PhonebookActivity a = Robolectric.buildActivity(PhonebookActivity.class,
				new Intent(ctx, PhonebookActivity.class).putExtra("OPEN_MODE", 0)).setup().get();
		idle();
		return a;
	}

	/** Runs the main looper until no progress dialog shows: the app's threads are done. */
	static void idle() throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		ShadowLooper.idleMainLooper();
		while (ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing())) {
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The texts of a list's rows (without its footer). */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		int n = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(Screens.texts(a.getView(i, null, list)));
		return sb.toString();
	}

	/** Picks an item of the shown popup menu by its text. */
	static void pick(String item) {
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (Screens.texts(menu.getAdapter().getView(i, null, menu)).equals("[" + item + "]")) {
				menu.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + item);
	}
}
