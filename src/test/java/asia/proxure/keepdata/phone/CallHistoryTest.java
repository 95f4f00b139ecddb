package asia.proxure.keepdata.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookInfo;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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
		PhonebookActivity pb = Pb.open(ctx);
		runStartedServices();

		ListView list = pb.findViewById(R.id.lvPhoneBook);
		call(pb, list);
		Intent call = shadowOf(pb).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0311112222", call.getDataString());

		TabWidget tabs = ((TabHost) pb.findViewById(R.id.tabhostsViews)).getTabWidget();
		tabs.getChildTabViewAt(0).performClick();
		Pb.idle();
		ListView out = pb.findViewById(R.id.call_list);
		String row = Pb.rows(out);
		assertEquals("[Suzuki Ichiro][0311112222]", row.substring(row.indexOf("][") + 1));	// after its date

		// A call made while the history is open is added to it when uploaded, as an outgoing one.
		tabs.getChildTabViewAt(2).performClick();
		call(pb, list);
		tabs.getChildTabViewAt(0).performClick();
		waitFor(() -> out.getAdapter().getCount() == 3);
		assertEquals("", Pb.rows(pb.findViewById(R.id.incomming_list)));

		// So is one made with any other call app (type 9): only types 98 and 99 are incoming.
		new DataBaseConfig(ctx).addCallLog("0311112222", "", "9");
		waitFor(() -> out.getAdapter().getCount() == 4);
		assertEquals("", Pb.rows(pb.findViewById(R.id.incomming_list)));
	}

	/** Taps the contact and its one number. */
	private void call(PhonebookActivity pb, ListView list) throws Exception {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> new DataBaseConfig(ctx).getCallLogList().isEmpty());	// uploaded
	}
}
