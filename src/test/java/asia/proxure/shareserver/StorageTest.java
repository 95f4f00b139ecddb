/*
 * Tests My Folder operations through CommCoreSubUser against the storage server running under the
 * temporary root. The first test makes folders and uploads one file from a path and one from
 * bytes. It then lists, downloads, renames, copies and deletes, checking name lists and contents
 * at each step. The second test stops an upload after its first chunk by setting UploadThread's
 * static stop flag from a progress handler. It then checks that the retry resumes at the server's
 * offset and produces an identical file.
 */
package asia.proxure.shareserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;

import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.db.UploadThread;

/** My Folder work through the app's own CommCoreSubUser against the storage stand-in. */
public class StorageTest extends StandInTest {

	/**
	 * The random generator is seeded with the size, so a given size always yields the same bytes.
	 * The file is written directly under the temporary root.
	 */
	private File local(String name, int size) throws Exception {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), b);
		return f;
	}

	private static List<String> names(CommCoreSubUser net, String folder) {
		List<String> out = new ArrayList<String>();
		for (CommFolderStatusHDP e : net.getFolderXML(folder, 1).getFileInfoList()) out.add(e.getName());
		return out;
	}

	/**
	 * Finds the entry by name in the folder listing and downloads it through its resource name
	 * into dl/<name>, expecting result 0. An entry that isn't listed fails the test.
	 */
	private byte[] download(CommCoreSubUser net, String folder, String name) throws Exception {
		for (CommFolderStatusHDP e : net.getFolderXML(folder, 1).getFileInfoList()) {
			if (!name.equals(e.getName())) continue;
			File to = new File(tmp.getRoot(), "dl/" + name);
			assertEquals(0, net.downloadFile(e.getResourceName(), name, e.getFileSize(), e.getTimeStamp(), to.getPath(), "1", 5));
			return Files.readAllBytes(to.toPath());
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void folderFilesListDownloadRenameCopyDelete() throws Exception {
		CommCoreSubUser net = new CommCoreSubUser(ctx);
		assertEquals(0, net.makeFolder("/FOLDER/Docs", "folder"));
		assertEquals(0, net.makeFolder("/FOLDER/Copies", "folder"));
		// 3000 and 70000 bytes. a is uploaded by path and b from an in-memory byte array, so both
		// UploadFile constructors are covered.
		File a = local("a.txt", 3000), b = local("b.bin", 70000);
		assertEquals(0, net.uploadFile("/FILE/Docs/a.txt", "1", "0", new UploadFile(a.getPath()), true));
		assertEquals(0, net.uploadFile("/FILE/Docs/b.bin", "1", "0", new UploadFile(Files.readAllBytes(b.toPath())), true));
		assertEquals(List.of("a.txt", "b.bin"), names(net, "/FOLDER/Docs"));
		assertArrayEquals(Files.readAllBytes(b.toPath()), download(net, "/FOLDER/Docs", "b.bin"));

		// After the rename, the expected order changes to b.bin, c.txt, so the listing is expected
		// in name order.
		assertEquals(0, net.renameFile("/FILE/Docs/a.txt", "file", "/FILE/Docs/c.txt", 1));
		assertEquals(List.of("b.bin", "c.txt"), names(net, "/FOLDER/Docs"));
		assertEquals(0, net.copyFile("/FILE/Docs/c.txt", "/FOLDER/Copies", "user01", "Taro Test",
				"Mon, 01 Jan 2024 00:00:00 GMT", "0", "1", "", ""));
		assertEquals(List.of("c.txt"), names(net, "/FOLDER/Copies"));
		assertArrayEquals(Files.readAllBytes(a.toPath()), download(net, "/FOLDER/Copies", "c.txt"));
		assertEquals(0, net.delete("/FILE/Docs/b.bin", false));
		assertEquals(List.of("c.txt"), names(net, "/FOLDER/Docs"));
		// Making a folder that already exists must return the server's 409 status.
		assertEquals(409, net.makeFolder("/FOLDER/Docs", "folder"));
	}

	/** Paused after its first 1 MiB chunk (the app's own stop flag), the upload resumes at the stand-in's offset. */
	@Test
	public void cutUploadResumesWhereTheServerStopped() throws Exception {
		// That is 1348576 bytes: one full 1 MiB chunk plus 300000 bytes left over.
		File big = local("big.bin", 1048576 + 300000);
		CommCoreSubUser net = new CommCoreSubUser(ctx);
		List<Float> progress = new ArrayList<Float>();
		// Every progress message passes through sendMessageAtTime, which records the percentage.
		// On the second call with a positive percentage it sets the stop flag, which ends the
		// upload after its first chunk. Returning true reports the message as queued without
		// delivering it.
		UploadThread.setProgressHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				progress.add(UploadThread.uploadedPercentage);
				if (UploadThread.uploadedPercentage > 0 && progress.size() == 2) UploadThread.IS_UPLOAD_STOP = true;
				return true;
			}
		});
		try {
			// A stopped upload returns -1. The server then holds exactly one 1 MiB part file, and
			// nothing is listed yet.
			assertEquals(-1, net.uploadFile("/FILE/big.bin", "1", "0", new UploadFile(big.getPath()), true));
			File[] parts = new File(tmp.getRoot(), "storage/parts").listFiles();
			assertEquals(1, parts.length);
			assertEquals(1048576, parts[0].length());
			assertEquals(List.of(), names(net, "/FOLDER"));

			UploadThread.IS_UPLOAD_STOP = false;
			progress.clear();
			assertEquals(0, net.uploadFile("/FILE/big.bin", "1", "0", new UploadFile(big.getPath()), true));
			// The first progress value after resuming must be 1048576 / 1348576 ≈ 0.7776. Had the
			// upload restarted at offset 0, the first value would be lower.
			assertEquals(1048576f / big.length(), progress.get(0), 0f);
			assertEquals(List.of("big.bin"), names(net, "/FOLDER"));
			assertArrayEquals(Files.readAllBytes(big.toPath()), download(net, "/FOLDER", "big.bin"));
		} finally {
			UploadThread.setProgressHandler(null);
			UploadThread.IS_UPLOAD_STOP = false;
		}
	}
}
