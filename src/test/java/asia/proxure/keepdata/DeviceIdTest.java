package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.CommCoreSubUser;

/** Settings, on a server without automatic device registration: a new device ID, saved, then the logout it asks for. */
public class DeviceIdTest extends StandInTest {

	@Test
	public void settingsCreatesAndStoresANewIdThenLogsOut() throws Exception {
		// With this switch at 0, the settings screen shows the create-ID button, as the visibility
		// check below expects.
		standin("x-pps-autodevice-regist", "0");
		new CommCoreSubUser(ctx).getFolderXML("/FOLDER", 1);  // any reply carries the server's switches
		CommPreferences prefs = new CommPreferences(ctx);
		// A known ID in the dc01 form is stored first, so the dialog's display and the regenerated
		// ID can be compared with it.
		prefs.setDeviceId("dc01" + "00000000000000000000000000000000");
		SettingView settings = Robolectric.buildActivity(SettingView.class,
				new Intent(ctx, SettingView.class).putExtra("TOP_MENU_TYPE", 1)).setup().get();
		View create = settings.findViewById(R.id.btnCreateDeviceId);
		assertEquals(View.VISIBLE, create.getVisibility());
		create.performClick();
		// The button starts the dialog as its own activity with MODE FROM_SETTING, and Robolectric
		// only records that start.
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(CreateDeviceIdDialog.class.getName(), started.getComponent().getClassName());
		assertEquals(CreateDeviceIdDialog.FROM_SETTING, started.getIntExtra("MODE", -1));

		CreateDeviceIdDialog dlg = Robolectric.buildActivity(CreateDeviceIdDialog.class, started).setup().get();
		TextView shown = dlg.findViewById(R.id.tvDeviceId);
		assertEquals(prefs.getDeviceId(), shown.getText().toString());
		dlg.findViewById(R.id.btnCreateDeviceId).performClick();
		String id = shown.getText().toString();
		// Generated IDs keep the dc01 prefix followed by 32 lowercase hex digits.
		assertTrue(id, id.matches("dc01[0-9a-f]{32}"));
		// Generating only changes the text shown; preferences keep the old ID until Save.
		assertNotEquals(prefs.getDeviceId(), id);
		dlg.findViewById(R.id.btnSave).performClick();
		assertEquals(id, prefs.getDeviceId());

		Button logout = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(dlg.getString(R.string.btn_logout), logout.getText().toString());
		logout.performClick();
		// Idling the main looper lets the logout run through to the point where LoginView is
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(dlg).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		assertEquals(LoginView.MODE_FORCE_SIGNOUT, login.getIntExtra("MODE", -1));
		// The new ID is still stored after the forced signout.
		assertEquals(id, prefs.getDeviceId());
	}

	@Test
	public void version5SettingsKeepAccountAndServersWithAnEmptyId() throws Exception {
		// The settings as the version 5 app left them, with no cache size stored.
		ctx.deleteDatabase("data");
		// The database named data is replaced by a hand-made version 5 schema that has no device
		// ID column and leaves maxcachesize null.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("data"), null);
		old.execSQL("create table setting (rowid integer primary key, aid text, password text, loginserverip text,"
				+ " loginserverport integer, serverip text, serverport integer, maxcachesize integer, useProxy integer,"
				+ " proxyserverip text, proxyserverport integer, proxyaid text, proxypsw text)");
		old.execSQL("insert into setting values (1, 'c05/u05', '', 'lic.example', 443, 'str.example', 8443, null, 0, '', 0, '', '')");
		old.setVersion(5);
		old.close();
		// Expected are corp c05 and user u05 from aid, the storage server and port, and an empty
		// device ID between the brackets.
		DTBean.SettingTb s = new DataBaseConfig(ctx).getSettingInfo();
		assertEquals("c05/u05 str.example:8443 []", s.getCorpId() + "/" + s.getUserId() + " "
				+ s.getServerIp() + ":" + s.getServerPort() + " [" + s.getDeviceId() + "]");
	}
}
