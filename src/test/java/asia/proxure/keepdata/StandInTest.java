package asia.proxure.keepdata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StorageServer;

/** Base of the job tests: the storage stand-in on this machine, and the app signed in behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected StorageServer storage;
	protected Context ctx;

	@Before
	public void startStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = StorageServer.start(0, tmp.newFolder("storage"));
		ctx = RuntimeEnvironment.getApplication();
		SignedIn.as(ctx, storage.port());
	}

	@After
	public void stopStorage() {
		storage.stop();
	}

	/** Runs the main looper until the app's background work makes cond true (at most 20 s). */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
