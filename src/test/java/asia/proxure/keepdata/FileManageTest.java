package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import asia.proxure.keepdata.util.ResouceValue;

/** Job 8: new folder, rename, copy, move and delete in My Folder; lock, unlock and edit permission in a shared folder. */
public class FileManageTest extends StandInTest {

	private ShareFolderView a;

	private void into(String folder) throws Exception {
		ListAdapter before = a.getListAdapter();
		Folders.tap(a, folder);
		Folders.relisted(a, before);
	}

	/**
	 * Like Runnable but allowed to throw, so that lambdas can call the Folders helpers that throw
	 * checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Picks a menu entry that ends in a change and the next listing. */
	private void change(Step pick) throws Exception {
		ListAdapter before = a.getListAdapter();
		pick.run();
		Folders.relisted(a, before);
	}

	/** Pastes what was copied or cut into the folder shown, confirming the question. */
	private void paste() throws Exception {
		change(() -> {
			Folders.menu(a, a.getString(R.string.btn_paste));
			answer("");
		});
	}

	/** Confirms the dialog shown last, after typing text into it unless text is empty. */
	private static void answer(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (!text.isEmpty()) ((EditText) d.findViewById(R.id.etInput)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A null answer is for entries that act without a dialog, as lock and permission do here; an
	 * empty answer confirms without typing.
	 */
	private static Step rowMenu(ShareFolderView a, String row, String entry, String answer) {
		return () -> {
			Folders.rowMenu(a, row, entry);
			if (answer != null) answer(answer);
		};
	}

	@Test
	public void aNewFolderARenameACopyAMoveAndADeleteShowInTheNextListing() throws Exception {
		a = Folders.myFolder(this);
		File my = Folders.area(this, "my");

		change(() -> {
			// The window's image_button1 opens the name dialog, which is answered with Reports.
			a.getWindow().findViewById(R.id.image_button1).performClick();
			answer("Reports");
		});
		assertTrue(new File(my, "Reports").isDirectory());
		change(rowMenu(a, "guide.html", ResouceValue.popMenuRename(a), "manual.html"));
		// The listing puts ../ first, then folders, then files, each in alphabetical order;
		// manual.html now sits where guide.html was.
		assertEquals(Arrays.asList("../", "Archive/", "Projects/", "Reports/", "budget.xlsx", "manual.html", "notes.txt"), Folders.names(a));

		// Copy only marks the file and does not reload, so it is not wrapped in change.
		Folders.rowMenu(a, "notes.txt", ResouceValue.popMenuCopy(a));
		into("Projects/");
		paste();
		assertEquals(Arrays.asList("../", "notes.txt"), Folders.names(a));
		into("../");

		Folders.rowMenu(a, "budget.xlsx", ResouceValue.popMenuCut(a));
		into("Archive/");
		paste();
		assertEquals(Arrays.asList("../", "budget.xlsx"), Folders.names(a));
		into("../");

		change(rowMenu(a, "notes.txt", ResouceValue.popMenuDelete(a), ""));
		assertEquals(Arrays.asList("../", "Archive/", "Projects/", "Reports/", "manual.html"), Folders.names(a));
		// The copy pasted into Projects survives the deletion of the original.
		assertTrue(new File(my, "Projects/notes.txt").isFile());
		assertFalse(new File(my, "notes.txt").exists());
	}

	@Test
	public void aCutFolderOverwritesTheSameNamedFolderOnceTheUserSaysSo() throws Exception {
		a = Folders.myFolder(this);
		File my = Folders.area(this, "my");
		// Archive gets a file and Projects gets an empty Archive, so pasting the cut Archive into
		// Projects meets a folder of the same name.
		Files.write(new File(my, "Archive/old.txt").toPath(), Folders.TEXT);
		new File(my, "Projects/Archive").mkdirs();

		Folders.rowMenu(a, "Archive/", ResouceValue.popMenuCut(a));
		into("Projects/");
		Folders.menu(a, a.getString(R.string.btn_paste));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// This confirms the paste itself; the overwrite question that follows is recognised as a
		// new dialog instance.
		answer("");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);  // the folder is there already: overwrite?
		// Confirming the overwrite finishes the move and reloads the list.
		change(() -> answer(""));
		assertTrue(new File(my, "Projects/Archive/old.txt").isFile());
		assertFalse(new File(my, "Archive").exists());
	}

	@Test
	public void aSharedFileIsLockedUnlockedAndGivenEditPermission() throws Exception {
		File sales = new File(Folders.area(this, "share"), "Sales");
		a = Folders.open(this);
		Files.write(new File(sales, "plan.txt").toPath(), Folders.TEXT);
		into("Shared Folders/");
		into("Sales/");

		change(rowMenu(a, "plan.txt", ResouceValue.popMenuLock(a, false), null));
		assertEquals(SignedIn.USER, held().getProperty("share:/Sales/plan.txt|lockid"));
		change(rowMenu(a, "plan.txt", ResouceValue.popMenuLock(a, true), null));
		assertEquals(null, held().getProperty("share:/Sales/plan.txt|lockid"));

		change(rowMenu(a, "plan.txt", ResouceValue.popMenuPermission(a, false), null));
		assertEquals("1", held().getProperty("share:/Sales/plan.txt|perm"));
	}

	/** What the stand-in keeps about its files. */
	private Properties held() throws Exception {
		Properties p = new Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(new File(tmp.getRoot(), "storage/meta.properties"))) {
			p.load(in);
		}
		return p;
	}
}
