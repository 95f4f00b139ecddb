/*
 * Robolectric tests of the push path, run against the storage server's data folder under the
 * temporary root. The first test starts MessageReceivingService, waits until a user token is
 * stored in CommPreferences and then until that token shows up in storage/tokens.txt. It then
 * presses logout in SettingView and expects LoginView in mode 4, the token gone from the file and
 * MessageReceivingService stopped. The second test broadcasts receive intents for three message
 * kinds and checks each notification's text, the dialog it opens and that accepting closes the
 * dialog.
 */
package asia.proxure.keepdata.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import asia.proxure.keepdata.LoginView;
import asia.proxure.keepdata.SettingView;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.util.CommPreferences;

public class PushTest extends StandInTest {

	/**
	 * Gives an empty string when the file can't be read, such as before the first registration, so
	 * the waits below keep polling instead of failing.
	 */
	private String tokens() {
		try {
			return new String(Files.readAllBytes(new File(tmp.getRoot(), "storage/tokens.txt").toPath()));
		} catch (java.io.IOException e) {
			return "";
		}
	}

	@Test
	public void theTokenReachesTheStorageServerAfterLoginAndLeavesAtLogout() throws Exception {
		ctx.startService(new Intent(ctx, MessageReceivingService.class));   // as LoginView.loginProc starts it
		runStartedServices();
		CommPreferences prefs = new CommPreferences(ctx);
		// The token stays null until the service has registered, so checking the file before this
		// would compare against "null".
		waitFor(() -> prefs.getUserToken() != null);
		loadOffLineData();                                                  // its replies say x-pps-notification: 1
		waitFor(() -> tokens().contains("Android/" + prefs.getUserToken()));

		SettingView settings = Robolectric.buildActivity(SettingView.class,
				new Intent(ctx, SettingView.class).putExtra("TOP_MENU_TYPE", 1)).setup().get();   // as TopMain's menu opens it
		settings.findViewById(R.id.btnLogout).performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
		assertEquals(4, login.getIntExtra("MODE", -1));
		waitFor(() -> !tokens().contains(prefs.getUserToken()));
		String stopped = "";
		// Collects every stopped service into one space-separated string, so a failed assertion
		// prints what did stop.
		for (Intent i; (i = shadowOf(settings).getNextStoppedService()) != null; ) stopped += i.getComponent().getClassName() + " ";
		assertTrue(stopped, stopped.contains(MessageReceivingService.class.getName()));
	}

	@Test
	public void eachKindOfPushMessageIsNotifiedAndOpensTheDialog() throws Exception {
		// Each pair is a raw '#'-separated push payload and the notification text it must produce.
		String[][] kinds = {{"10:15#Taro#x", "10:15\nNew chat message from Taro."},
				{"10:20#Hanako#plan.pdf#new", "10:20\nHanako added the new file plan.pdf."},
				{"10:25#Hanako#plan.pdf#modify", "10:25\nHanako updated the file plan.pdf."}};
		NotificationManager nm = ctx.getSystemService(NotificationManager.class);
		for (String[] kind : kinds) {
			ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.co.fendelia")
					.putExtra("message", kind[0]));
			// Notifications pile up across loop turns, so the current one is picked out by its
			// content text rather than by position.
			waitFor(() -> shadowOf(nm).getAllNotifications().stream()
					.anyMatch(n -> kind[1].equals(String.valueOf(shadowOf(n).getContentText()))));
			Notification n = shadowOf(nm).getAllNotifications().stream()
					.filter(x -> kind[1].equals(String.valueOf(shadowOf(x).getContentText()))).findFirst().get();
			PushMsessageConfrimDialog dialog = Robolectric.buildActivity(PushMsessageConfrimDialog.class,
					shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			assertEquals(kind[1], ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
			dialog.findViewById(R.id.btnAccept).performClick();
			assertTrue(dialog.isFinishing());
		}
	}
}
