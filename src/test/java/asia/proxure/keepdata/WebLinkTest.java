/*
 * Makes a web download link for notes.txt in My Folder through the row menu, ShareWebLinkDialog
 * and ShareWebLinkResultDialog. It then reads the single tab-separated line written to
 * storage/weblinks.txt under tmp, and checks that the URL and password on the result screen match
 * that line's key and password fields.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import asia.proxure.keepdata.util.ResouceValue;

/** Job 11: a web download link for a file of My Folder, made by the stand-in and shown with its password. */
public class WebLinkTest extends StandInTest {

	@Test
	public void aWebLinkComesBackWithTheStandInsUrlAndPassword() throws Exception {
		ShareFolderView a = Folders.myFolder(this);

		// The row menu's web link entry starts the link dialog; its intent is then replayed into a
		// built ShareWebLinkDialog.
		Folders.rowMenu(a, "notes.txt", ResouceValue.popMenuWeblink(a));
		Intent ask = shadowOf(a).getNextStartedActivity();
		ShareWebLinkDialog dialog = Robolectric.buildActivity(ShareWebLinkDialog.class, ask).setup().get();
		dialog.findViewById(R.id.btnDoShareLink).performClick();
		// Creating the link is asynchronous, and the result screen only starts once the link comes
		// back.
		waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);

		ShareWebLinkResultDialog result = Robolectric.buildActivity(ShareWebLinkResultDialog.class,
				shadowOf(dialog).getNextStartedActivity()).setup().get();
		List<String> link = Files.readAllLines(new File(tmp.getRoot(), "storage/weblinks.txt").toPath());
		assertEquals(1, link.size());
		String[] f = link.get(0).split("\t");   // key, files, valid until, download limit, password
		// The files field holds "/FILE/" and digits: the file is named by its key, not by
		// notes.txt.
		assertTrue(f[1], f[1].matches("/FILE/\\d+"));   // a file's resource name: its key
		// Field 3 is the download limit, which must be 10.
		assertEquals("10", f[3]);
		// The shown URL is the fixed base joined with the link key f[0], followed by a newline.
		assertEquals("https://127.0.0.1:1/WebDownload/" + f[0] + "\n", Folders.text(result.getWindow().getDecorView(), R.id.txtWebUrl));
		assertEquals(f[4], ((EditText) result.findViewById(R.id.etPassword)).getText().toString());
		assertTrue(dialog.isFinishing());
	}
}
