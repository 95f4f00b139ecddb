package asia.proxure.keepdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import asia.proxure.shareserver.CommCoreSubUser;
import standin.StorageServer;

/** Base of the job tests: the storage stand-in on this machine, and the app signed in behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected StorageServer storage;
	protected Context ctx;
	private final Map<String, ServiceController<?>> services = new LinkedHashMap<String, ServiceController<?>>();

	@Before
	public void startStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The SD card has room (Robolectric's StatFs reports 0 free blocks for an unknown path).
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// FileProvider keeps the roots it found in a static map, but each test has its own folders.
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		storage = StorageServer.start(0, tmp.newFolder("storage"));
		trust(new File(tmp.getRoot(), "storage/standin.p12"));
		ctx = RuntimeEnvironment.getApplication();
		SignedIn.as(ctx, storage.port());
		new CommCoreSubUser(ctx);  // CommCore keeps the context in a static field: this test's app, not the last one's
		asia.proxure.keepdata.db.UploadThread.IS_UPLOAD_STOP = false;  // as in a new process (the last test's HandleService stopped it)
	}

	@After
	public void stopStorage() throws Exception {
		for (ServiceController<?> s : services.values()) s.destroy();
		// As when the process ends: every upload worker (also those of an earlier HandleService, which the
		// service's static fields no longer name) stops before the next test's app starts.
		java.lang.reflect.Field target = Thread.class.getDeclaredField("target");
		target.setAccessible(true);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Object worker = target.get(t);
			if (worker != null && worker.getClass().getName().startsWith("asia.proxure.keepdata.db.")) {
				worker.getClass().getMethod("stopThread").invoke(worker);
				t.interrupt();
				t.join(10_000);
			}
		}
		// The screens' own threads still talking to the stand-in finish, and what they post runs in this test.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) continue;
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith("asia.proxure.")) {
					t.getKey().join(5_000);
					break;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		storage.stop();
	}

	/** Runs the services the app has asked to start (Robolectric only records startService), as Android would. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf((Application) ctx).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			ServiceController<?> s = services.get(name);
			if (s == null) services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
			s.withIntent(i).startCommand(0, services.size());
		}
	}

	/**
	 * The last step of a successful licence check (LisenceCertification.loadOffLineData, after the login button's
	 * OfflineService.dologoutOffline), on the OfflineService that LoginView starts: the offline folder lists, the
	 * server's switches and the storage use come from the storage stand-in's replies.
	 */
	protected void loadOffLineData() throws Exception {
		ctx.startService(new Intent(ctx, OfflineService.class));
		runStartedServices();
		OfflineService.dologoutOffline();
		OfflineService.setLogout(false);
		OfflineService.offlineService.refreshSeverData();
		OfflineService.refreshOfflineItemList(false);
	}

	/** The app checks the server's certificate: this test's stand-ins, self-signed, are what the device trusts. */
	static void trust(File keystore) {
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
	}

	/** Sets a switch in the storage stand-in's settings file (it reads the file again when it changes). */
	void standin(String key, String value) throws Exception {
		java.io.File f = new java.io.File(tmp.getRoot(), "storage/standin.properties");
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(f)) {
			p.load(in);
		}
		p.setProperty(key, value);
		try (java.io.OutputStream out = new java.io.FileOutputStream(f)) {
			p.store(out, null);
		}
		f.setLastModified(f.lastModified() + 2000);
	}

	/** Runs the main looper until the app's background work makes cond true (at most 20 s). */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.nanoTime() + 20_000_000_000L;
		AssertionError last = null;
		while (true) {
			try {
				if (cond.getAsBoolean()) break;
			} catch (AssertionError notYet) {  // a screen still being drawn anew: look again
				last = notYet;
			}
			if (System.nanoTime() > end) throw last != null ? last : new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
