package asia.proxure.keepdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import jp.co.fendelia.R;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as its host does: Robolectric launches SplashActivity, which opens LoginView (after the
 * first-launch confirmation, accepted as a new user would). Prints each activity it reaches with the texts
 * it shows and saves a PNG of each screen under target/screens/.
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=asia.proxure.keepdata.Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static int shown;

	static void show(Activity a) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		File png = Screens.save(a.getWindow().getDecorView(),
				new File("target/screens/" + (++shown) + "-" + a.getClass().getSimpleName() + ".png"));
		System.out.println(a.getClass().getSimpleName() + ": " + Screens.texts(a.getWindow().getDecorView()));
		System.out.println("  screen: " + png.getPath());
	}

	/** Splash, then the login screen; returns it. */
	static LoginView launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the phone has its SD card
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(splash).getNextStartedActivity();
		LoginView login = Robolectric.buildActivity(LoginView.class, next).setup().get();
		ShadowActivity.IntentForResult confirm = shadowOf(login).getNextStartedActivityForResult();
		if (confirm != null) {
			Activity dialog = Robolectric.buildActivity(UserConfirmDialog.class, confirm.intent).setup().get();
			show(dialog);
			dialog.findViewById(R.id.btnAccept).performClick();
			shadowOf(login).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		}
		show(login);
		return login;
	}

	@Test
	public void start() throws Exception {
		launch();
	}

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(Start.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
