package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import java.io.File;
import jp.co.fendelia.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.LicenceServer;

/** The login's ID check (util.LisenceCertification with Utility.isHankakuOnly), ahead of the licence server. */
@RunWith(RobolectricTestRunner.class)
public class LoginIdCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String loginWith(LoginView login, String corp, String user) throws Exception {
		((EditText) login.findViewById(R.id.etCorp)).setText(corp);
		((EditText) login.findViewById(R.id.etUserIdAndCorp)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText("pass");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.btnLogin).performClick();
		long end = System.nanoTime() + 20_000_000_000L;
		while (ShadowAlertDialog.getLatestAlertDialog() == before
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) {
			if (System.nanoTime() > end) throw new AssertionError("no dialog");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void halfWidthIdsGoToTheLicenceServerOthersAreRefusedBeforeIt() throws Exception {
		LicenceServer licence = LicenceServer.start(0, new File(tmp.getRoot(), "licence.p12"));
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Intent start = new Intent().putExtra("MODE", 4).putExtra("OTHER_APP_DATA", "");
			LoginView login = Robolectric.buildActivity(LoginView.class, start).setup().get();
			ShadowActivity.IntentForResult confirm = shadowOf(login).getNextStartedActivityForResult();
			if (confirm != null) shadowOf(login).receiveResult(confirm.intent, Activity.RESULT_OK, null);
			SignedIn.servers(login, licence.port(), 1);
			assertEquals(login.getString(R.string.lisence_error_message), loginWith(login, "corp-01", "user.01"));
			assertEquals(login.getString(R.string.input_error_multibyte_char), loginWith(login, "corp01", "ユーザー"));
		} finally {
			licence.stop();
		}
	}
}
