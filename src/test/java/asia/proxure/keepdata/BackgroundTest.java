/*
 * Tests how the app answers system broadcasts. Boot completion starts HandleService for a
 * signed-in user, shutdown stops it, and storage low and storage ok set and clear a stored flag.
 * The broadcast helper sends an action, gives the receiver its turn, then returns the next service
 * the application recorded as started, or null if there was none. The boot test also checks that a
 * file in the temp folder is gone at once, and that running the service removes a send folder
 * stamped three hours back but keeps the current hour's.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Utility;

public class BackgroundTest extends StandInTest {

	private Intent broadcast(String action) throws InterruptedException {
		ctx.sendBroadcast(new Intent(action));
		waitFor(() -> true);
		// Robolectric's getNextStartedService takes the intent off its queue, so each started
		// service is returned only once.
		return shadowOf((Application) ctx).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceOfASignedInUserWhichClearsOldSendFolders() throws Exception {
		File temp = new File(Utility.getSDCardPath() + "FendeLia/temp/left.txt");
		temp.getParentFile().mkdirs();
		temp.createNewFile();
		Intent started = broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(HandleService.class.getName(), started.getComponent().getClassName());
		// The temp file is already gone here, before the recorded service has been started for
		// real.
		assertFalse(temp.exists());

		File send = new File(Utility.getSDCardPath() + "FendeLia/send");
		SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.US);
		// Send folders are named by hour as yyyyMMddHH, so at 14:xx the old folder carries the 11
		// stamp and the fresh one the 14 stamp.
		File old = new File(send, hour.format(new Date(System.currentTimeMillis() - 3 * 3600000L)));
		File fresh = new File(send, hour.format(new Date()));
		old.mkdirs();
		fresh.mkdirs();
		// The boot broadcast only recorded this intent, so it is started again here to let the
		// service actually run.
		ctx.startService(started);
		runStartedServices();
		waitFor(() -> !old.exists());
		assertTrue(fresh.exists());

		new CommPreferences(ctx).saveLoginMode(4);   // signed out
		// With the signed-out mode stored, boot starts no service and the helper returns null.
		assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
	}

	@Test
	public void shutdownStopsTheServiceAndStorageStateIsKept() throws Exception {
		broadcast(Intent.ACTION_SHUTDOWN);
		assertEquals(HandleService.class.getName(), shadowOf((Application) ctx).getNextStoppedService().getComponent().getClassName());
		CommPreferences prefs = new CommPreferences(ctx);
		// Low and then ok are sent in turn on one preferences object, so the flag is seen to be
		// both set and cleared.
		broadcast(Intent.ACTION_DEVICE_STORAGE_LOW);
		assertTrue(prefs.isDeviceStorageLow());
		broadcast(Intent.ACTION_DEVICE_STORAGE_OK);
		assertFalse(prefs.isDeviceStorageLow());
	}
}
