/*
 * Tests SettingView. The choices made there persist across reopening and take effect in TopMain's
 * grid and the calendar's first weekday. The password change button follows the server's switch,
 * and a refusal signs out. Only the standard phone is kept as a call method. The two reset dialogs
 * clear only the ticked open-with choices or upload folders. settings() opens the list-style
 * screen, shown() returns the latest alert, and reset() ticks one row by its leading text, checks
 * every row and confirms twice.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import asia.proxure.keepdata.calendar.CalendarView;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.db.PrefsCallType;
import asia.proxure.keepdata.db.PrefsFileType;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.CommCoreSubUser;
import standin.LicenceServer;

public class SettingViewTest extends StandInTest {

	@Test
	public void changedSettingsSurviveReopeningAndTakeEffect() throws Exception {
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		runStartedServices();
		// The list menu style is the default and shows one column.
		assertEquals(1, ((GridView) top.findViewById(R.id.mainGrid)).getNumColumns());
		Folders.menu(top, "Settings");
		Intent open = shadowOf(top).getNextStartedActivity();
		SettingView set = Robolectric.buildActivity(SettingView.class, open).setup().get();
		assertEquals(R.id.rbMenuTypeList, ((RadioGroup) set.findViewById(R.id.rgMenuType)).getCheckedRadioButtonId());
		assertEquals(R.id.rbFromMonday, ((RadioGroup) set.findViewById(R.id.rgCalStart)).getCheckedRadioButtonId());
		set.findViewById(R.id.rbMenuTypeTile).performClick();
		set.findViewById(R.id.rbFromSunday).performClick();
		set.findViewById(R.id.ckAutoLock).performClick();
		set.findViewById(R.id.checkLog).performClick();
		// Each finish and rebuild checks that the choices were stored and not just held in the
		// views.
		set.finish();
		// TOP_MENU_TYPE 0 opens the tile-style screen, which shows the cube info block.
		set = Robolectric.buildActivity(SettingView.class, new Intent(open).putExtra("TOP_MENU_TYPE", 0)).setup().get();
		assertEquals(View.VISIBLE, set.findViewById(R.id.llCubeInfo).getVisibility());
		((Spinner) set.findViewById(R.id.spinnerTop)).setSelection(5);
		// The spinner's choice is waited for in preferences rather than asserted at once.
		waitFor(() -> new CommPreferences(ctx).getCubeTop() == 5);
		set.finish();

		set = Robolectric.buildActivity(SettingView.class, open).setup().get();
		assertEquals(R.id.rbMenuTypeTile, ((RadioGroup) set.findViewById(R.id.rgMenuType)).getCheckedRadioButtonId());
		assertEquals(R.id.rbFromSunday, ((RadioGroup) set.findViewById(R.id.rgCalStart)).getCheckedRadioButtonId());
		assertTrue(((CheckBox) set.findViewById(R.id.ckAutoLock)).isChecked());
		assertTrue(((CheckBox) set.findViewById(R.id.checkLog)).isChecked());

		top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		// The tile style chosen above gives 2 columns.
		assertEquals(2, ((GridView) top.findViewById(R.id.mainGrid)).getNumColumns());
		CalendarView cal = Robolectric.buildActivity(CalendarView.class, new Intent(ctx, CalendarView.class)).setup().get();
		// Starting weeks on Sunday puts cal_sun in the first weekday slot.
		assertEquals(R.drawable.cal_sun, shadowOf(((ImageView) cal.findViewById(R.id.ivWeek01)).getDrawable()).getCreatedFromResId());
	}

	/** Settings as TopMain's menu opens it in list style. */
	private SettingView settings() {
		return Robolectric.buildActivity(SettingView.class, new Intent(ctx, SettingView.class).putExtra("TOP_MENU_TYPE", 1)).setup().get();
	}

	private static AlertDialog shown() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void passwordChangeIsOfferedAsTheServerAllowsAndTheLicenceServersRefusalSignsOut() throws Exception {
		standin("x-pps-use-change-password", "0");
		new CommCoreSubUser(ctx).getFolderXML("/FOLDER", 1);  // any reply carries the server's switches
		// With x-pps-use-change-password at 0 the password button is GONE.
		assertEquals(View.GONE, settings().findViewById(R.id.btnUpPassword).getVisibility());
		standin("x-pps-use-change-password", "1");
		// API 2.2 sends the passwords AES-encrypted, with an IV the code hides (Utility.INITAIL_VECTOR is blank):
		// this server offers the older call, which sends them as headers.
		standin("x-pps-accept-api-version", "1.0,2.0,2.1");
		new CommCoreSubUser(ctx).getFolderXML("/FOLDER", 1);
		// The server is started inside its own try, so finally stops it even when an assertion
		// fails.
		LicenceServer lic = LicenceServer.start(0, new File(tmp.getRoot(), "storage/standin.p12"));
		try {
			SignedIn.servers(ctx, lic.port(), storage.port());
			SettingView set = settings();
			runStartedServices();
			set.findViewById(R.id.btnUpPassword).performClick();
			AlertDialog dlg = shown();
			((EditText) dlg.findViewById(R.id.etOldPass)).setText("old-pass");
			((EditText) dlg.findViewById(R.id.etNewPass)).setText("new-pass1");
			((EditText) dlg.findViewById(R.id.etConfigPassword)).setText("new-pass2");
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// A mismatched confirmation gives the msg_not_password toast and leaves the dialog
			// open.
			assertEquals(set.getString(R.string.msg_not_password), ShadowToast.getTextOfLatestToast());
			((EditText) dlg.findViewById(R.id.etConfigPassword)).setText("new-pass1");
			dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The stand-in refuses (403): the app takes it as no right to its account and signs out.
			waitFor(() -> shadowOf((Application) ctx).peekNextStartedActivity() != null);
			Intent login = shadowOf((Application) ctx).getNextStartedActivity();
			assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
			assertEquals(LoginView.MODE_FORCE_SIGNOUT, login.getIntExtra("MODE", -1));
			// After the refusal the sign-in status in preferences is cleared.
			assertFalse(new CommPreferences(ctx).signinStatus());
		} finally {
			lic.stop();
		}
	}

	@Test
	public void callMethodOffersOnlyTheStandardPhone() throws Exception {
		new CommCoreSubUser(ctx).getFolderXML("/FOLDER", 1);  // the phonebook switched on
		assertEquals(View.GONE, settings().findViewById(R.id.btnCallMethod).getVisibility());
		// CALL_STANDARD set to true is the only call type kept, and the button for picking another
		// one is hidden.
		assertEquals(Collections.singletonMap(PrefsCallType.CALL_STANDARD, true), new PrefsCallType(ctx).getAllData());
	}

	/** Ticks the row of the reset dialog that the Settings button opens, then confirms. */
	private void reset(SettingView set, int button, String row, String rows) {
		set.findViewById(button).performClick();
		AlertDialog pick = shown();
		ListView list = pick.findViewById(R.id.applist);
		StringBuilder texts = new StringBuilder();
		// Every row is rendered and its texts appended, so the rows argument checks order and
		// labels together, for example "[pdf][Reader][xlsx][Sheets]".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			texts.append(Screens.texts(v));
			// Only the row whose first text is exactly row is ticked, because the closing bracket
			// keeps "pdf" from matching a longer label.
			if (Screens.texts(v).startsWith("[" + row + "]")) v.findViewById(R.id.checkBox).performClick();
		}
		assertEquals(rows, texts.toString());
		// OK is pressed twice: once for the pick dialog and once for the confirmation it opens.
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the looper so the dismissal has run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pick.isShowing());
	}

	@Test
	public void resetForgetsTheTickedOpenWithChoices() throws Exception {
		PrefsFileType types = new PrefsFileType(ctx);  // as FilesDownLoadThread keeps a choice "always with"
		// Stored as ".XLSX" but listed and cleared as "xlsx", so the extension's case does not
		// matter.
		types.setAppInfo(".XLSX", "com.example.sheets", "Sheets");
		types.setAppInfo(".pdf", "com.example.reader", "Reader");
		SettingView set = settings();
		set.findViewById(R.id.btnClearApp).performClick();
		// With nothing ticked, OK only shows the conf_no_select notice.
		shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();  // nothing ticked: a notice only
		assertEquals(set.getString(R.string.conf_no_select), shadowOf(shown()).getMessage());
		reset(set, R.id.btnClearApp, "xlsx", "[pdf][Reader][xlsx][Sheets]");
		// The ticked xlsx choice is now an empty string, while the unticked pdf keeps its app.
		assertEquals("", types.getPakageName(".xlsx"));
		assertEquals("com.example.reader", types.getPakageName(".pdf"));
		assertTrue(set.findViewById(R.id.btnClearApp).isEnabled());
	}

	@Test
	public void resetSendsTheTickedUploadsToTodaysFolderAgain() throws Exception {
		DataBaseConfig db = new DataBaseConfig(ctx);
		for (String[] f : new String[][] {{"0", "/FOLDER/Projects"}, {"1", "/SHAREFOLDER/Sales"}}) {
			DTBean.UploadFolderTb up = new DTBean.UploadFolderTb();  // as FileRenameThread stores a chosen folder
			up.setUpType(Integer.parseInt(f[0]));
			// todayFolder 0 with a specified folder id sends type 0 uploads to Projects and type 1
			// uploads to Sales.
			up.setTodayFolder(0);
			up.setSpecifiedFolderId(f[1]);
			db.updateUploadFolder(up);
		}
		// The folder id /FOLDER/Projects is reported as the cloud path /FILE/Projects/.
		assertEquals("/FILE/Projects/", db.getCloudPath(0));
		SettingView set = settings();
		reset(set, R.id.btnClearUpFolder, "Album", "[Album][My Folder/Projects][Text memo][Shared Folders/Sales]");
		// Resetting Album sends type 0 back to Photos under today's date, while the unticked
		// shared Sales folder keeps its path.
		assertEquals("/FILE/Photos/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/", db.getCloudPath(0));
		assertEquals("/SHAREFILE/Sales/", db.getCloudPath(1));
		assertTrue(set.findViewById(R.id.btnClearUpFolder).isEnabled());
	}
}
