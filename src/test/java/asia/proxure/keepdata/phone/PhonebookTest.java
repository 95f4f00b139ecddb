/*
 * Seeds the server with two contacts that share the number 01 and the given name Taro, then drives
 * the phonebook screen. A search narrows the list, and the action-bar menu opens the group list.
 * Choosing its second entry filters the contacts, and the row menu starts mail and map intents.
 * Steps that load data end with Pb.idle, so the list is read only after the app's background work
 * is done.
 */
package asia.proxure.keepdata.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookInfo;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 24: the phonebook lists the server's contacts, searches them, filters them by share range, and mails or maps one. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PhonebookTest extends StandInTest {

	@Test
	public void searchGroupMailAndMap() throws Exception {
		CommCoreSubUser server = new CommCoreSubUser(ctx);	// contacts already on the server
		// addPhoneBook returning 0 is taken as success. The share ranges "0" and "2" differ, so
		// the group filter below keeps only one contact.
		assertEquals(0, server.addPhoneBook(contact("Suzuki", "suzuki", "0", "ichiro@example.com", "1-1 Chiyoda Tokyo"), false));
		assertEquals(0, server.addPhoneBook(contact("Tanaka", "tanaka", "2", "", ""), false));
		PhonebookActivity pb = Pb.open(ctx);
		ListView list = pb.findViewById(R.id.lvPhoneBook);
		// Each row reads as surname and given name, then the number, in reading order.
		assertEquals("[Suzuki Taro][01][Tanaka Taro][01]", Pb.rows(list));

		pb.findViewById(R.id.btnSearch).performClick();
		((EditText) pb.findViewById(R.id.etSearch)).setText("Tan");
		pb.findViewById(R.id.btnSearchGo).performClick();
		Pb.idle();
		// The search for "Tan" keeps only the second contact.
		assertEquals("[Tanaka Taro][01]", Pb.rows(list));

		pb.getWindow().findViewById(R.id.image_button3).performClick();	// the action bar's menu
		Pb.pick(pb.getString(R.string.popMenu_sel_pbg));
		Pb.idle();
		ListView groups = pb.findViewById(R.id.lvPbGroupCtc);
		assertEquals("[Whole company][Only me][[General]][[Sales]]", Pb.rows(groups));
		// Position 1 is "Only me" in the list above. The test expects only the first contact,
		// whose share range is "0", to remain.
		groups.performItemClick(null, 1, 1);
		Pb.idle();
		assertEquals("Only me", ((TextView) pb.findViewById(R.id.txtGroupName)).getText().toString());
		assertEquals("[Suzuki Taro][01]", Pb.rows(list));

		list.getAdapter().getView(0, null, list).findViewById(R.id.llDropMenu).performClick();
		Pb.pick(pb.getString(R.string.popMenu_mail));
		// Item 0 of the dialog picks the contact's one address. The started activity carries the
		// SENDTO intent as its EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = shadowOf(pb).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] {"ichiro@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		list.getAdapter().getView(0, null, list).findViewById(R.id.llDropMenu).performClick();
		Pb.pick(pb.getString(R.string.popMenu_map_disp));
		// The address goes into the geo query with each space encoded as %20.
		assertEquals("geo:0,0?q=1-1%20Chiyoda%20Tokyo", shadowOf(pb).getNextStartedActivity().getDataString());
	}

	private static PhonebookInfo contact(String name, String reading, String shareRange, String mail, String address) {
		PhonebookInfo p = new PhonebookInfo();
		p.setNameSei(name);
		p.setNameMei("Taro");
		p.setNameKana(reading);
		p.setPhoneNumber1("01");
		p.setShareRange(shareRange);
		p.setMailAddress1(mail);
		p.setAddress(address);
		return p;
	}
}
