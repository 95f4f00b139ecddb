/*
 * Drives LoginView and the screens it opens under Robolectric, against a LicenceServer that is
 * started before each test on a keystore in a temporary folder and stopped after it. Each test
 * types into fields, clicks buttons, builds the activity that a started Intent names through open,
 * and checks the message of the latest visible alert. Only the first test uses the server's port.
 * The last two call the private failure handler through licenceResult, which reaches result codes
 * without any network round trip.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import jp.co.fendelia.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import asia.proxure.keepdata.util.CommPreferences;
import standin.LicenceServer;

/** The login screen as a new user meets it, with the licence stand-in (which refuses everything) running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	/**
	 * TemporaryFolder gives each test a fresh directory, so no keystore file is shared between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LicenceServer lic;

	@Before
	public void startLicence() throws Exception {
		// Port 0 is passed, and the port in use is read back later through lic.port() wherever the
		// app is configured.
		lic = LicenceServer.start(0, new File(tmp.getRoot(), "licence.p12"));
		// The app has to accept the server's certificate from this same keystore file, so trust is
		// set up before any test starts a login.
		StandInTest.trust(new File(tmp.getRoot(), "licence.p12"));
	}

	@After
	public void stopLicence() {
		// @After runs whether the test passed or failed, so the server never outlives its test.
		lic.stop();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View v) {
		// The caller must pass a TextView or a subclass such as EditText, or the cast throws
		// ClassCastException.
		return ((TextView) v).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent started) {
		// Fails first if the Intent targets another class, so a wrong navigation is reported as a
		// name mismatch rather than as a failed activity build.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// ready for clicks.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string stands for no dialog or a dismissed one, so a waitFor comparison never
		// has to deal with null.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** The failure handler, called as LisenceCertification's result calls it (the stand-in never sends this code). */
	private static void licenceResult(LoginView login, int code) throws Exception {
		// The handler is found by name and the parameter types (int, boolean), so renaming it or
		// changing its signature in LoginView breaks this only at run time.
		Method m = LoginView.class.getDeclaredMethod("doLisenceFailed", int.class, boolean.class);
		m.setAccessible(true);
		m.invoke(login, code, false);
	}

	@Test
	public void serverSettingsAreKeptAndTheNextLoginIsRefusedByTheLicenceServer() throws Exception {
		LoginView login = Start.launch();
		// The settings button starts SettingServerDialog, and open checks that before building it
		// from the same Intent.
		login.findViewById(R.id.btnSetting).performClick();
		SettingServerDialog set = open(SettingServerDialog.class, shadowOf(login).getNextStartedActivity());
		type(set, R.id.editLoginServerIp, "127.0.0.1");
		type(set, R.id.editLoginServerPort, String.valueOf(lic.port()));
		type(set, R.id.editServerIp, "localhost");
		type(set, R.id.editServerPort, "8443");
		set.findViewById(R.id.btnSave).performClick();
		// Save finishes the dialog, and the reopen below shows that the four values were kept.
		assertTrue(set.isFinishing());

		login.findViewById(R.id.btnSetting).performClick();
		set = open(SettingServerDialog.class, shadowOf(login).getNextStartedActivity());
		String shown = "";
		for (int id : new int[] {R.id.editLoginServerIp, R.id.editLoginServerPort, R.id.editServerIp, R.id.editServerPort}) {
			shown += " " + text(set.findViewById(id));
		}
		assertEquals(" 127.0.0.1 " + lic.port() + " localhost 8443", shown);
		set.findViewById(R.id.btnCancel).performClick();

		type(login, R.id.etCorp, "corp01");
		type(login, R.id.etUserIdAndCorp, "user01");
		type(login, R.id.etPassword, "pass01");
		login.findViewById(R.id.btnLogin).performClick();
		// The dialog is waited for rather than asserted at once, because it appears only after the
		// licence server has replied.
		StandInTest.waitFor(() -> dialogMessage().equals(login.getString(R.string.lisence_error_message)));
		// After the refusal the user is still signed out and the login screen stays open.
		assertFalse(new CommPreferences(login).signinStatus());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginInputErrorsShowTheAppsMessages() throws Exception {
		LoginView login = Start.launch();
		type(login, R.id.etCorp, "corp01");
		// An empty user id is rejected with the empty-field message, with the id label filled into
		// it, and it is asserted without waiting.
		type(login, R.id.etUserIdAndCorp, "");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.err_message_empty, login.getString(R.string.set_id)), dialogMessage());

		// A user id in multibyte characters gets the multibyte-input error, and unlike the empty
		// id this one is waited for.
		type(login, R.id.etUserIdAndCorp, "ユーザー");
		login.findViewById(R.id.btnLogin).performClick();
		StandInTest.waitFor(() -> dialogMessage().equals(login.getString(R.string.input_error_multibyte_char)));

		login.findViewById(R.id.btnSetting).performClick();
		SettingServerDialog set = open(SettingServerDialog.class, shadowOf(login).getNextStartedActivity());
		// With the login server address cleared and saved, an otherwise valid login fails with the
		// auth server error instead of the licence error.
		type(set, R.id.editLoginServerIp, "");
		set.findViewById(R.id.btnSave).performClick();
		type(login, R.id.etUserIdAndCorp, "user01");
		login.findViewById(R.id.btnLogin).performClick();
		StandInTest.waitFor(() -> dialogMessage().equals(login.getString(R.string.authserver_error_message)));
	}

	@Test
	public void declinedFirstLaunchConfirmationEndsTheApp() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper by 600 ms so that what SplashActivity posted has run and
		// LoginView has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		LoginView login = open(LoginView.class, shadowOf(splash).getNextStartedActivity());
		// On a first launch LoginView starts UserConfirmDialog for a result, and this request is
		// reused below to route the answer back.
		ShadowActivity.IntentForResult confirm = shadowOf(login).getNextStartedActivityForResult();
		UserConfirmDialog dialog = open(UserConfirmDialog.class, confirm.intent);
		dialog.findViewById(R.id.btnCancel).performClick();
		assertTrue(dialog.isFinishing());
		// The two activities are built separately, so the dialog's result code is handed to
		// LoginView by hand through receiveResult.
		shadowOf(login).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), null);
		assertTrue(login.isFinishing());
		// Declining finishes LoginView and kills the app's own process, which ShadowProcess
		// records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void unregisteredDeviceCreatesStoresAndShowsANewId() throws Exception {
		LoginView login = Start.launch();
		// Code 401 must start CreateDeviceIdDialog with MODE set to FROM_LOGIN.
		licenceResult(login, 401);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(CreateDeviceIdDialog.class.getName(), started.getComponent().getClassName());
		assertEquals(CreateDeviceIdDialog.FROM_LOGIN, started.getIntExtra("MODE", -1));
		ActivityController<CreateDeviceIdDialog> c = Robolectric.buildActivity(CreateDeviceIdDialog.class, started).setup();
		CreateDeviceIdDialog dlg = c.get();
		dlg.findViewById(R.id.btnCreateDeviceId).performClick();
		String id = text(dlg.findViewById(R.id.tvDeviceId));
		// The created id is "dc01" followed by 32 lowercase hex digits, 36 characters in all.
		assertTrue(id, id.matches("dc01[0-9a-f]{32}"));
		dlg.findViewById(R.id.btnSave).performClick();
		// Save stores the id in preferences, copies it to the clipboard and confirms with a dialog
		// whose OK label is checked too.
		assertEquals(id, new CommPreferences(dlg).getDeviceId());
		assertEquals(id, ((ClipboardManager) dlg.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(dlg.getString(R.string.save_device_id), dialogMessage());
		Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(dlg.getString(R.string.btn_com_ok), ok.getText().toString());
		ok.performClick();
		dlg.findViewById(R.id.btnBack).performClick();
		assertTrue(dlg.isFinishing());
		// The controller is driven through pause, stop and destroy so that the activity's teardown
		// code also runs.
		c.pause().stop().destroy();
	}

	@Test
	public void expiredPasswordDialogSendsTheChangeAndARefusalSignsOut() throws Exception {
		LoginView login = Start.launch();
		// Points the app at the licence server, with 1 passed as the storage port.
		SignedIn.servers(login, lic.port(), 1);
		type(login, R.id.etPassword, "old01");
		// 4037 must open the change dialog with the password_has_expired message.
		licenceResult(login, 4037);
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.password_has_expired), text(change.findViewById(R.id.txPasswordErrorMessage)));
		EditText oldPass = change.findViewById(R.id.etOldPass);
		// The old password field is hidden but filled in with the password typed on the login
		// screen.
		assertEquals(View.GONE, oldPass.getVisibility());
		assertEquals("old01", oldPass.getText().toString());
		((EditText) change.findViewById(R.id.etNewPass)).setText("new01");
		((EditText) change.findViewById(R.id.etConfigPassword)).setText("new02");
		// A new password and a confirmation that differ give the msg_not_password toast, and the
		// dialog stays open for a second try.
		change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(login.getString(R.string.msg_not_password), ShadowToast.getTextOfLatestToast());

		((EditText) change.findViewById(R.id.etConfigPassword)).setText("new01");
		change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With matching passwords the change is sent, and the refusal closes the dialog and starts
		// LoginView again in forced sign-out mode.
		StandInTest.waitFor(() -> !change.isShowing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
		assertEquals(LoginView.MODE_FORCE_SIGNOUT, next.getIntExtra("MODE", -1));
	}
}
