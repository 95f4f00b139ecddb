package asia.proxure.keepdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.UploadThread;
import asia.proxure.keepdata.util.Utility;

/** Jobs 9 and 10: files imported from the device go through the upload queue to the stand-in; pause, resume and failure. */
public class UploadTest extends StandInTest {

	/** TopMain as the login opens it, with the HandleService it starts. */
	private TopMain top() throws Exception {
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		runStartedServices();
		return top;
	}

	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		// Seeded, so the same (n, seed) always gives the same bytes, and expected contents can be
		// rebuilt instead of kept.
		new Random(seed).nextBytes(b);
		return b;
	}

	private List<DTBean.UploadTb> queue() {
		return new DataBaseConfig(ctx).getUploadList();
	}

	/** Puts a file of the upload folder in the queue, as the album and memo screens do. */
	private File queued(String name, String cloudPath) throws Exception {
		// The upload folder holds the local copy that a successful upload deletes.
		File f = new File(((AppBean) ctx).getPathUpload(), name);
		Files.write(f.toPath(), bytes(3000, 7));
		new DataBaseConfig(ctx).addUploadData(f.getPath(), cloudPath, "picture", "2", "0");
		return f;
	}

	@Test
	public void twoPickedPhotosGoThroughTheQueueIntoTodaysFolder() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		// Both pictures sit in the emulated SD card's DCIM folder, which StandInTest mounts and
		// gives free space.
		byte[] big = bytes(1_300_000, 1), small = bytes(40_000, 2);   // the big one goes in two chunks
		Files.write(new File(dcim, "IMG_0001.jpg").toPath(), big);
		Files.write(new File(dcim, "IMG_0002.jpg").toPath(), small);
		TopMain top = top();

		Folders.menu(top, top.getString(R.string.top_import));
		Intent pick = shadowOf(top).getNextStartedActivity();
		assertEquals(1, pick.getIntExtra("MODE", 0));
		SelectFolderView s = Robolectric.buildActivity(SelectFolderView.class, pick).setup().get();
		// The file list loads in the background; rows exist only once the adapter is set.
		waitFor(() -> s.getListAdapter() != null);
		Folders.row(s, "IMG_0001.jpg").findViewById(R.id.cbFileSelect).performClick();
		Folders.row(s, "IMG_0002.jpg").findViewById(R.id.cbFileSelect).performClick();
		s.getWindow().findViewById(R.id.image_button1).performClick();
		// The result dialog appears only after the import, and its message counts the 2 files
		// taken.
		waitFor(() -> s.getString(R.string.import_ret_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(s.getString(R.string.import_ok_message, 2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		File today = new File(Folders.area(this, "my"), "Photos/" + Utility.getDatePath());
		// Neither the order of arrival nor the order of the checks matters; the test waits until
		// both files are there and the queue is empty.
		waitFor(() -> queue().isEmpty() && new File(today, "IMG_0002.jpg").isFile() && new File(today, "IMG_0001.jpg").isFile());
		// Equal bytes show that the big file's two chunks were joined in order.
		assertArrayEquals(big, Files.readAllBytes(new File(today, "IMG_0001.jpg").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(today, "IMG_0002.jpg").toPath()));
		assertFalse(new File(((AppBean) ctx).getPathUpload(), "IMG_0001.jpg").exists());
	}

	@Test
	public void pausedUploadsSendNothingUntilResumed() throws Exception {
		TopMain top = top();
		// Paused before anything is queued, so the worker never starts this file.
		Folders.menu(top, top.getString(R.string.top_upload_stop));
		File local = queued("memo.jpg", "/FILE/memo.jpg");
		File sent = new File(Folders.area(this, "my"), "memo.jpg");
		// One second gives the worker time it would have used to send; nothing may have arrived
		// and the entry must remain.
		Thread.sleep(1000);
		assertFalse(sent.exists());
		assertEquals(1, queue().size());

		Folders.menu(top, top.getString(R.string.top_upload_start));
		waitFor(() -> queue().isEmpty());
		assertArrayEquals(bytes(3000, 7), Files.readAllBytes(sent.toPath()));
		assertFalse(local.exists());
	}

	@Test
	public void aFailedUploadStaysQueued() throws Exception {
		top();
		// Stopped before queuing, so the first attempt fails.
		storage.stop();   // the storage server can't be reached
		File local = queued("memo.jpg", "/FILE/memo.jpg");
		waitFor(UploadTest::uploaderWaitsToRetry);
		// The failed entry keeps its local path, and its file is not deleted.
		assertEquals(local.getPath(), queue().get(0).getLocalpath());
		assertTrue(local.exists());
	}

	/** The upload thread sleeps before retrying after a failed file (UploadThread.threadSleep). */
	private static boolean uploaderWaitsToRetry() {
		// True as soon as any live thread has UploadThread.threadSleep on its stack, which the
		// worker reaches only after a failure.
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				if (e.getClassName().equals(UploadThread.class.getName()) && e.getMethodName().equals("threadSleep")) return true;
			}
		}
		return false;
	}
}
