/*
 * Covers binder memos end to end. BinderListActivity lists binders, BinderMemoActivity writes or
 * edits a note, and FileSelListActivity picks or creates its binder. ShareFolderView inserts a
 * shared file path, and BinderMemoListActivity lists, opens and searches notes. Each child screen
 * is built from the intent its parent started, and its result code and intent are passed back with
 * receiveResult, which is what makes the parent reload. The second test places a note file
 * directly under storage/files/my/.MEMO./Projects/yyyy/MM, then edits it, renames the binder and
 * deletes it.
 */
package asia.proxure.keepdata.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import asia.proxure.keepdata.Screens;
import asia.proxure.keepdata.ShareFolderView;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.list.FileSelListActivity;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BinderTest extends StandInTest {

	private static String rows(Activity a) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		ListAdapter ad = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		// Footer rows are left out, so the text holds only data rows, one per line, as their
		// bracketed view texts.
		for (int i = 0; ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(Screens.texts(ad.getView(i, null, lv))).append('\n');
		}
		return sb.toString();
	}

	private static void click(Activity a, int row) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Clicks a freshly built row view, so a click listener set on the view by the adapter
		// runs, not the ListView's item listener.
		lv.getAdapter().getView(row, null, lv).performClick();
	}

	/** Types a name into the app's name dialog (CommShowDialog.showInputDialog) and presses OK. */
	private static void enterName(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etInput)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the note of row 1 (downloaded, then shown by BinderMemoActivity); returns its intent. */
	private static Intent openNote(BinderMemoListActivity notes) throws Exception {
		while (shadowOf(notes).getNextStartedActivityForResult() != null) ;
		click(notes, 1);
		// The note is downloaded before its screen starts, so the intent arrives asynchronously.
		waitFor(() -> shadowOf(notes).peekNextStartedActivityForResult() != null);
		return shadowOf(notes).getNextStartedActivityForResult().intent;
	}

	/** The row of the folder list whose name is shown. */
	private static android.view.View row(ShareFolderView a, String name) {
		ListView lv = a.getListView();
		String seen = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View v = lv.getAdapter().getView(i, null, lv);
			String shown = ((TextView) v.findViewById(R.id.toptext)).getText().toString();
			if (shown.equals(name) || shown.equals(name + "/")) return v;  // folders end with "/"
			// Collects what was seen, for the failure message.
			seen += Screens.texts(v);
		}
		throw new AssertionError(name + " not in " + seen);
	}

	/** Opens folder name in the folder list and waits until it shows entry. */
	private static void open(ShareFolderView a, String name, String entry) throws Exception {
		waitFor(() -> a.getListAdapter() != null);
		ListAdapter before = a.getListAdapter();
		row(a, name).performClick();
		// A new adapter object marks that the folder's contents were reloaded; row() then throws
		// if entry is missing.
		waitFor(() -> a.getListAdapter() != before);
		row(a, entry);
	}

	@Test
	public void noteSavedInNewBinderListsOpensAndIsFound() throws Exception {
		BinderListActivity binders = Robolectric.buildActivity(BinderListActivity.class, new Intent()).setup().get();
		// Before any binder exists, the list shows just the default binder row and the new-note
		// row.
		String none = "[" + binders.getString(R.string.bindermemo_default_binder) + "][" + binders.getString(R.string.binder_new_note) + " >]\n";
		waitFor(() -> rows(binders).equals(none));
		// The stand-in's x-pps-disableBinder: 0 switched binders on (off until a server says so).
		assertEquals("0", new CommPreferences(ctx).getFuncBinder());

		// A new note; its binder is made in the binder picker ("new binder" row, a name, back).
		click(binders, 0);
		Intent newNote = shadowOf(binders).getNextStartedActivityForResult().intent;
		BinderMemoActivity memo = Robolectric.buildActivity(BinderMemoActivity.class, newNote).setup().get();
		memo.findViewById(R.id.tvSelectBinder).performClick();
		Intent pick = shadowOf(memo).getNextStartedActivityForResult().intent;
		FileSelListActivity picker = Robolectric.buildActivity(FileSelListActivity.class, pick).setup().get();
		waitFor(() -> picker.getListAdapter() != null && picker.getListAdapter().getCount() == 1);
		// Row 0 of the picker is the new-binder row; once the name is entered, a second row
		// appears.
		click(picker, 0);
		enterName("Projects");
		waitFor(() -> picker.getListAdapter().getCount() == 2);
		// Back from the picker returns the chosen binder in its result intent, which is handed to
		// the memo screen next.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(memo).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Projects >", ((TextView) memo.findViewById(R.id.tvSelectBinder)).getText().toString());
		EditText text = (EditText) memo.findViewById(R.id.etBinderMemo);
		text.setText("quarterly plan ");
		// With the caret at the end, the inserted path is appended after the typed text.
		text.setSelection(text.length());
		// A shared file's path goes into the note from the folder picker (long press, yes).
		Files.write(new File(tmp.getRoot(), "storage/files/share/Sales/prices.txt").toPath(), new byte[] {'1'});
		memo.findViewById(R.id.btnFile).performClick();
		Intent browse = shadowOf(memo).getNextStartedActivityForResult().intent;
		ShareFolderView folders = Robolectric.buildActivity(ShareFolderView.class, browse).setup().get();
		open(folders, ResouceValue.rootShare(ctx), "Sales");
		open(folders, "Sales", "prices.txt");
		row(folders, "prices.txt").performLongClick();
		// Confirms inserting the path, after which the folder screen finishes with the path in its
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(folders::isFinishing);
		shadowOf(memo).receiveResult(browse, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		String note = text.getText().toString();
		// The typed text must stay in front, with the inserted path ending in /Sales/prices.txt.
		assertTrue(note, note.startsWith("quarterly plan ") && note.endsWith("/Sales/prices.txt"));
		// Saving finishes the memo screen, and its result then goes to the binder list.
		memo.findViewById(R.id.image_button1).performClick();
		waitFor(memo::isFinishing);
		shadowOf(binders).receiveResult(newNote, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
		waitFor(() -> rows(binders).contains("[Projects]"));

		// The binder lists the note; opening it shows its text.
		click(binders, 1);
		BinderMemoListActivity notes = Robolectric.buildActivity(BinderMemoListActivity.class,
				shadowOf(binders).getNextStartedActivityForResult().intent).setup().get();
		// A list row shows the note's whole text.
		waitFor(() -> rows(notes).contains("[" + note + "]"));
		BinderMemoActivity open = Robolectric.buildActivity(BinderMemoActivity.class, openNote(notes)).setup().get();
		waitFor(() -> note.equals(((TextView) open.findViewById(R.id.tvBinderMemo)).getText().toString()));

		// Search finds the note by a word of it, and nothing for a word not written.
		EditText search = (EditText) notes.findViewById(R.id.searchEditText);
		search.setText("plan");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(notes).contains("[" + note + "]"));
		search.setText("budget");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> !rows(notes).contains(note));
		// An empty rows string also splits to a single element, so this holds with no rows as well
		// as with one.
		assertEquals(1, rows(notes).split("\n").length);
	}

	@Test
	public void editedNoteKeepsNewTextAndBinderIsRenamedThenDeleted() throws Exception {
		// A note written earlier in binder "Projects" (named as BinderMemoActivity names notes).
		File binder = new File(tmp.getRoot(), "storage/files/my/.MEMO./Projects");
		// The note is put in today's yyyy/MM folder, where the list looks for the current month.
		File month = new File(binder, new SimpleDateFormat("yyyy/MM").format(new Date()));
		month.mkdirs();
		Files.write(new File(month, "mem0123456789abcdef0123456789abcdefquarterly%20plan").toPath(), "quarterly plan".getBytes("UTF-8"));

		BinderListActivity binders = Robolectric.buildActivity(BinderListActivity.class, new Intent()).setup().get();
		waitFor(() -> rows(binders).contains("[Projects]"));
		click(binders, 1);
		BinderMemoListActivity notes = Robolectric.buildActivity(BinderMemoListActivity.class,
				shadowOf(binders).getNextStartedActivityForResult().intent).setup().get();
		waitFor(() -> rows(notes).contains("[quarterly plan]"));
		Intent opened = openNote(notes);
		BinderMemoActivity memo = Robolectric.buildActivity(BinderMemoActivity.class, opened).setup().get();
		// Waits for the downloaded text before switching to edit.
		waitFor(() -> ((EditText) memo.findViewById(R.id.etBinderMemo)).length() > 0);
		memo.findViewById(R.id.btnEdit).performClick();
		((EditText) memo.findViewById(R.id.etBinderMemo)).setText("yearly plan");
		memo.findViewById(R.id.image_button1).performClick();
		waitFor(memo::isFinishing);

		// The edited note is listed under its new text and holds it.
		shadowOf(notes).receiveResult(opened, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
		waitFor(() -> rows(notes).contains("[yearly plan]") && !rows(notes).contains("quarterly"));
		// Still one file in the month folder: the edit replaced the note instead of adding a
		// second one.
		assertEquals(1, month.list().length);
		assertEquals("yearly plan", new String(Files.readAllBytes(month.listFiles()[0].toPath()), "UTF-8"));

		// Renaming the binder from its menu shows the new name; deleting it leaves only the new-note row.
		ListView lv = (ListView) binders.findViewById(android.R.id.list);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ibDropMenu).performClick();
		// Item 0 of the binder's menu renames it; item 1, used below, deletes it after a
		// confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		enterName("Plans");
		waitFor(() -> rows(binders).contains("[Plans]") && !rows(binders).contains("[Projects]"));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ibDropMenu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete, row 0 is the default binder row again.
		waitFor(() -> rows(binders).startsWith("[" + binders.getString(R.string.bindermemo_default_binder) + "]"));
		assertTrue(!new File(binder.getParentFile(), "Plans").exists());
	}
}
