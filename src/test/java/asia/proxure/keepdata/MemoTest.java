package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.ConstUtils;

/** Job 16: text memos written in MemoView, new ones to today's memo folder, opened ones back to their own. */
public class MemoTest extends StandInTest {

	AlbumPictureFolderView memos() throws Exception {
		Intent open = new Intent(ctx, AlbumPictureFolderView.class).putExtra("OPEN_MODE", 0)
				.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
		AlbumPictureFolderView a = Robolectric.buildActivity(AlbumPictureFolderView.class, open).setup().get();
		// A null adapter means the listing has not arrived yet, so tapping before this would find
		// no rows.
		waitFor(() -> a.getListAdapter() != null);
		return a;
	}

	/** Saves the memo and lets the upload thread send it. */
	void saveAndSend(MemoView memo) throws Exception {
		DataBaseConfig db = new DataBaseConfig(ctx);
		memo.getWindow().findViewById(R.id.image_button2).performClick();
		// Waits for the save to queue an upload before running the services, then waits for the
		// queue to empty so the file has been sent.
		waitFor(() -> !db.getUploadList().isEmpty());
		runStartedServices();
		waitFor(() -> db.getUploadList().isEmpty());
	}

	/** Taps todo.txt in the memo folder 2024/05/20; the intent the app opens its downloaded copy with. */
	Intent openTodo() throws Exception {
		AlbumPictureFolderView memos = memos();
		// Each tap relists the screen, and relisted waits for an adapter other than the previous
		// one, so the next tap hits the new listing and not the old one.
		for (String folder : new String[] {"memo/", "2024/", "05/", "20/"}) {
			ListAdapter before = memos.getListAdapter();
			Folders.tap(memos, folder);
			Folders.relisted(memos, before);
		}
		Folders.tap(memos, "todo.txt");
		// Opening a file goes through a download first, so the start-for-result appears only after
		// some delay.
		waitFor(() -> shadowOf(memos).peekNextStartedActivityForResult() != null);
		return shadowOf(memos).getNextStartedActivityForResult().intent;
	}

	@Test
	public void newMemoArrivesInTodaysFolderAndAnEmptyOneCannotBeSaved() throws Exception {
		AlbumPictureFolderView memos = memos();
		memos.findViewById(R.id.memo_create).performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.etInput)).setText("shopping");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MemoView memo = Robolectric.buildActivity(MemoView.class, shadowOf(memos).getNextStartedActivity()).setup().get();
		View save = memo.getWindow().findViewById(R.id.image_button2);
		EditText text = memo.findViewById(R.id.etChatMsg);
		// The save button follows the text: disabled while the text is empty, enabled as soon as
		// it has any character.
		assertFalse(save.isEnabled());
		text.setText("milk");
		assertTrue(save.isEnabled());
		text.setText("");
		assertFalse(save.isEnabled());

		text.setText("Milk\nEggs");
		saveAndSend(memo);
		assertTrue(memo.isFinishing());
		// The expected folder is today's date as yyyy/MM/dd, for example
		// Memo/2024/05/20/shopping.txt on that day, with the name typed in the first dialog plus
		// .txt.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		File sent = new File(Folders.area(this, "my"), "Memo/" + today + "/shopping.txt");
		assertEquals("Milk\nEggs", new String(Files.readAllBytes(sent.toPath()), "UTF-8"));
	}

	@Test
	public void openedMemoIsSavedBackToItsFolder() throws Exception {
		File stored = new File(Folders.area(this, "my"), "Memo/2024/05/20/todo.txt");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), "Call Ken".getBytes("UTF-8"));
		MemoView memo = Robolectric.buildActivity(MemoView.class, openTodo()).setup().get();
		EditText text = memo.findViewById(R.id.etChatMsg);
		waitFor(() -> text.getText().length() > 0);
		assertEquals("Call Ken", text.getText().toString());
		text.setText("Call Ken at three");
		saveAndSend(memo);
		// Unlike a new memo, an opened memo stays on screen after it is saved.
		assertFalse(memo.isFinishing());
		assertEquals("Call Ken at three", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
	}

	@Test
	public void memoWrittenInEucJpOpensReadable() throws Exception {
		String note = "明日の会議は十時から第二会議室で行います。資料を忘れずに持ってきてください。";
		File stored = new File(Folders.area(this, "my"), "Memo/2024/05/20/todo.txt");
		stored.getParentFile().mkdirs();
		// The file is written in EUC-JP, not UTF-8, so it shows correctly only if the app reads it
		// with the right encoding.
		Files.write(stored.toPath(), note.getBytes("EUC-JP"));
		MemoView memo = Robolectric.buildActivity(MemoView.class, openTodo()).setup().get();
		EditText text = memo.findViewById(R.id.etChatMsg);
		waitFor(() -> text.getText().length() > 0);
		assertEquals(note, text.getText().toString());
	}

	@Test
	public void memoWhoseCopyCannotBeReadShowsTheAccessErrorNotAnEmptyMemo() throws Exception {
		File stored = new File(Folders.area(this, "my"), "Memo/2024/05/20/todo.txt");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), "Call Ken".getBytes("UTF-8"));
		Intent open = openTodo();
		// Deleting the downloaded copy before MemoView is built makes its read of LOCAL_PATH fail.
		assertTrue(new File(open.getStringExtra("LOCAL_PATH")).delete());
		MemoView memo = Robolectric.buildActivity(MemoView.class, open).setup().get();
		// The progress dialog has to close and the file_access_error toast has to appear, instead
		// of an empty editor.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(memo.getString(R.string.file_access_error), ShadowToast.getTextOfLatestToast());
	}
}
