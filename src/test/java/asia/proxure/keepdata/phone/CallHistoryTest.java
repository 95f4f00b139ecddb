package asia.proxure.keepdata.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.Screens;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookInfo;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 26: a call from a contact is recorded, uploaded by HandleService's CallLogUploadThread and listed as outgoing. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CallHistoryTest extends StandInTest {

	@Test
	public void callFromContactShowsInOutgoingHistory() throws Exception {
		PhonebookInfo p = new PhonebookInfo();	// a contact already on the server
		p.setNameSei("Suzuki");
		p.setNameMei("Ichiro");
		p.setNameKana("suzuki");
		p.setPhoneNumber1("0311112222");
		assertEquals(0, new CommCoreSubUser(ctx).addPhoneBook(p, false));
		MyPanelSwitcher.VIEW_INDEX = 2;
		PhonebookActivity pb = Robolectric.buildActivity(PhonebookActivity.class,
				new Intent(ctx, PhonebookActivity.class).putExtra("OPEN_MODE", 0)).setup().get();
		runStartedServices();
		idle();

		ListView list = pb.findViewById(R.id.lvPhoneBook);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// its one number
		Intent call = shadowOf(pb).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0311112222", call.getDataString());
		waitFor(() -> new DataBaseConfig(ctx).getCallLogList().isEmpty());	// uploaded

		((TabHost) pb.findViewById(R.id.tabhostsViews)).getTabWidget().getChildTabViewAt(0).performClick();
		idle();
		ListView out = pb.findViewById(R.id.call_list);
		assertEquals(2, out.getAdapter().getCount());	// the call and the list's footer
		String row = Screens.texts(out.getAdapter().getView(0, null, out));
		assertEquals("[Suzuki Ichiro][0311112222]", row.substring(row.indexOf("][") + 1));	// after its date
	}

	private static void idle() throws Exception {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
