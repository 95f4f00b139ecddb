/*
 * Follows a file another app opens with ACTION_VIEW. LoginOtherAppLink first copies the file into
 * the upload area and then starts LoginView with the original path. After sign-in the copy is
 * pasted into My Folder/Projects. The test ends when the file is in the storage area and the
 * upload list in DataBaseConfig is empty.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import asia.proxure.keepdata.db.DataBaseConfig;

/** Job 35: a file another app hands over is copied into the app, and after the login pasted into a folder and uploaded. */
public class OtherAppFileTest extends StandInTest {

	@Test
	public void aSharedFileIsCopiedInAndAfterLoginPastedIntoAFolder() throws Exception {
		File download = new File(Environment.getExternalStorageDirectory(), "Download/minutes.pdf");
		download.getParentFile().mkdirs();
		byte[] pdf = "%PDF-1.4 minutes of the meeting".getBytes();
		Files.write(download.toPath(), pdf);

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(download)).setClass(ctx, LoginOtherAppLink.class);
		LoginOtherAppLink link = Robolectric.buildActivity(LoginOtherAppLink.class, view).setup().get();
		// The copy already exists right after setup, before any login, with the same bytes as the
		// source.
		assertArrayEquals(pdf, Files.readAllBytes(new File(((AppBean) ctx).getPathUpload(), "minutes.pdf").toPath()));
		// 600 ms of looper time lets the delayed start of LoginView run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent login = shadowOf(link).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		// OTHER_APP_DATA carries the source path, not the path of the copy.
		assertEquals(download.getPath(), login.getStringExtra("OTHER_APP_DATA"));

		// behind the licence check, the user pastes it in My Folder/Projects
		ShareFolderView a = Folders.myFolder(this);
		ListAdapter before = a.getListAdapter();
		Folders.tap(a, "Projects/");
		Folders.relisted(a, before);
		// Paste is picked from the folder menu by its label, and its confirmation dialog is
		// accepted.
		Folders.menu(a, a.getString(R.string.btn_paste));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File stored = new File(Folders.area(this, "my"), "Projects/minutes.pdf");
		// Both the stored file and an empty upload list are needed, so the upload has finished and
		// not merely begun.
		waitFor(() -> stored.isFile() && new DataBaseConfig(ctx).getUploadList().isEmpty());
		assertArrayEquals(pdf, Files.readAllBytes(stored.toPath()));
	}
}
