package asia.proxure.keepdata.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.Screens;
import asia.proxure.keepdata.StandInTest;
import java.io.File;
import java.nio.file.Files;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 25: a new user adds, edits and deletes contacts from the phonebook screen. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PhonebookEditTest extends StandInTest {
	private PhonebookActivity pb;
	private PbListView list;

	@Test
	public void addEditDeleteAndRefuseNoName() throws Exception {
		MyPanelSwitcher.VIEW_INDEX = 2;
		pb = Robolectric.buildActivity(PhonebookActivity.class,
				new Intent(ctx, PhonebookActivity.class).putExtra("OPEN_MODE", 0)).setup().get();
		list = pb.findViewById(R.id.lvPhoneBook);
		idle();

		PbEditActivity edit = newCard();
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(pb.getString(R.string.pb_name_error), ShadowToast.getTextOfLatestToast());
		save(edit("Suzuki", "suzuki", "0311112222", edit));
		save(edit("Tanaka", "tanaka", "0622223333", newCard()));
		assertEquals("[Tanaka][0622223333]", tab(20));	// T
		assertEquals("[Suzuki][0311112222]", tab(19));	// S

		rowMenu(0, pb.getString(R.string.popMenu_edit, ""));
		save(edit(null, null, "0399998888", opened()));
		assertEquals("[Suzuki][0399998888]", tab(19));

		rowMenu(0, pb.getString(R.string.action_del));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[Tanaka][0622223333]", tab(0));
		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "storage/log.txt").toPath()));
		assertEquals(4, log.split("\tphonebook\t").length - 1);	// 2 added, 1 changed, 1 deleted: nothing for the nameless one
	}

	/** "New card", "Personal": the edit screen with its groups loaded. */
	private PbEditActivity newCard() throws Exception {
		pb.findViewById(R.id.btnCreate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return opened();
	}

	private PbEditActivity opened() throws Exception {
		waitFor(() -> shadowOf(pb).peekNextStartedActivityForResult() != null);
		ActivityController<PbEditActivity> c = Robolectric.buildActivity(PbEditActivity.class,
				shadowOf(pb).peekNextStartedActivityForResult().intent).setup();
		idle();
		return c.get();
	}

	private static PbEditActivity edit(String name, String reading, String number, PbEditActivity e) {
		if (name != null) field(e, R.id.myLastName).setText(name);
		if (reading != null) field(e, R.id.myReading).setText(reading);
		field(e, R.id.myNumber1).setText(number);
		return e;
	}

	private static EditText field(Activity a, int id) {
		return a.findViewById(id).findViewById(R.id.etValue);
	}

	/** Saves and hands the edit screen's result back to the phonebook, as the system would. */
	private void save(PbEditActivity e) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(pb).getNextStartedActivityForResult();
		e.findViewById(R.id.btnSave).performClick();
		waitFor(e::isFinishing);
		shadowOf(pb).receiveResult(started.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		idle();
	}

	/** Waits until no progress dialog shows (the app's threads are done). */
	private static void idle() throws Exception {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Taps an index tab and returns what its list shows. */
	private String tab(int index) throws Exception {
		TabHost tabs = pb.findViewById(R.id.tabhosts);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {	// last row: the list's footer
			View row = list.getAdapter().getView(i, null, list);
			sb.append(Screens.texts(row));
		}
		return sb.toString();
	}

	/** Opens a row's drop menu and picks an item by its text. */
	private void rowMenu(int row, String item) throws Exception {
		View v = list.getAdapter().getView(row, null, list);
		v.findViewById(R.id.llDropMenu).performClick();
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
