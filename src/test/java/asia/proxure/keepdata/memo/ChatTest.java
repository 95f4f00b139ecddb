/*
 * Tests chat rooms: ChatRoomListActivity lists rooms, ChatMemoListActivity shows a room's
 * messages, ChatEditActivity posts one, and ChatMemberActivity lists members. Messages from
 * another user are made by switching AppCommon's user id and name before post() and restoring them
 * after. The room list must pick such messages up by its own polling, while own posts come back
 * through receiveResult. Other checks cover search, the room menu, the message menu that offers
 * delete only on own messages, and the discard prompt on back.
 */
package asia.proxure.keepdata.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;

import asia.proxure.keepdata.Screens;
import asia.proxure.keepdata.SignedIn;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends StandInTest {

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** The texts of the rows the list's adapter shows. */
	private static String rows(Activity a) {
		return rows(list(a));
	}

	private static String rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Header and footer rows report a negative view type in a ListView's wrapping adapter,
			// so only message rows are rendered.
			if (ad.getItemViewType(i) >= 0) sb.append(Screens.texts(ad.getView(i, null, lv))).append('\n');
		}
		return sb.toString();
	}

	private static int count(Activity a) {
		ListView lv = list(a);
		// Returns -1 until the adapter exists, so a wait for 0 rows cannot pass before the first
		// load.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** Posts text through the chat edit screen the room's list opened with intent. */
	private static void post(Intent intent, String text) throws Exception {
		ChatEditActivity edit = Robolectric.buildActivity(ChatEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.etChatMsg)).setText(text);
		edit.findViewById(R.id.image_button1).performClick();
		waitFor(edit::isFinishing);
		// RESULT_OK shows the post went through before the test moves on.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	public void roomsMessagesPollSearchAndMembers() throws Exception {
		ChatRoomListActivity rooms = Robolectric.buildActivity(ChatRoomListActivity.class, new Intent()).setup().get();
		waitFor(() -> count(rooms) == 2);
		// The stand-in's x-pps-disableChat: 0 switched chat on (it is off until a server says so).
		assertEquals("0", new CommPreferences(ctx).getFuncChat());
		String names = rows(rooms);
		assertTrue(names, names.contains("[Everyone][General]") && names.contains("[Sales team][Sales]"));

		ListView lv = list(rooms);
		// The room order is not fixed, so the Sales row's index is taken from the rendered text.
		int sales = names.startsWith("[Everyone]") ? 1 : 0;
		lv.getAdapter().getView(sales, null, lv).performClick();
		ChatMemoListActivity room = Robolectric.buildActivity(ChatMemoListActivity.class,
				shadowOf(rooms).getNextStartedActivityForResult().intent).setup().get();
		waitFor(() -> count(room) == 0);

		// Another member writes from another phone: the open list shows it after its next poll.
		Intent compose = new Intent(ctx, ChatEditActivity.class).putExtra("OPEN_MODE", 0)
				.putExtra("CURR_CHATROOM_PATH", "/Sales/Sales team");
		// AppCommon's user is shared state, so it is switched only around this post and set back
		// right after.
		AppCommon.setUserId("user02");
		AppCommon.setUserName("Hanako Two");
		post(compose, "meeting at ten");
		AppCommon.setUserId(SignedIn.USER);
		AppCommon.setUserName(SignedIn.USER_NAME);
		// No result is delivered here; the count can only change through the room list's own
		// polling.
		waitFor(() -> count(room) == 1);
		// Another user's message shows its time as two digits, a colon and two digits, then two
		// spaces and the sender's name.
		assertTrue(rows(room), rows(room).matches("(?s)\\[meeting at ten\\]\\[\\d\\d:\\d\\d  Hanako Two\\].*"));

		// This user writes through the list's compose button; back in the list it shows as own.
		room.findViewById(R.id.image_button2).performClick();
		Intent mine = shadowOf(room).getNextStartedActivityForResult().intent;
		post(mine, "lunch at noon");
		shadowOf(room).receiveResult(mine, Activity.RESULT_OK, null);
		waitFor(() -> count(room) == 2);
		// Own messages show the chat_my_message label where another user's name would be.
		assertTrue(rows(room), rows(room).contains("[lunch at noon][") && rows(room).contains("  " + room.getString(R.string.chat_my_message) + "]"));

		// Search finds the message by a word of it and nothing for a word not written.
		EditText search = (EditText) room.findViewById(R.id.searchEditText);
		search.setText("noon");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> count(room) == 1 && rows(room).contains("lunch at noon"));
		search.setText("dinner");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> count(room) == 0);

		// The room's menu lists its members.
		lv.getAdapter().getView(sales, null, lv).findViewById(R.id.ibDropMenu).performClick();
		// Item 0 of the room's menu starts the member list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ChatMemberActivity members = Robolectric.buildActivity(ChatMemberActivity.class,
				shadowOf(rooms).getNextStartedActivity()).setup().get();
		waitFor(() -> count(members) == 2);
		assertEquals("[User 01]\n[User 02]\n", rows(members));
	}

	/** The items of the popup menu the row's menu button opens. */
	private static ListView menuOf(Activity room, int row) {
		ListView lv = list(room);
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.ibDropMenu).performClick();
		return (ListView) shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void onlyOwnMessageCanBeDeletedAndThenLeavesListAndServer() throws Exception {
		Intent compose = new Intent(ctx, ChatEditActivity.class).putExtra("OPEN_MODE", 0)
				.putExtra("CURR_CHATROOM_PATH", "/Sales/Sales team");
		AppCommon.setUserId("user02");
		post(compose, "from two");
		AppCommon.setUserId(SignedIn.USER);
		post(compose, "from me");
		ChatMemoListActivity room = Robolectric.buildActivity(ChatMemoListActivity.class, new Intent()
				.putExtra("CURR_CHAT_NAME", "Sales team").putExtra("CURR_CHATROOM_FULLPATH", "/Sales/Sales team")).setup().get();
		waitFor(() -> count(room) == 2);
		// Row order is read from the text, so mine is 0 or 1 and the other message is at 1 - mine.
		int mine = rows(room).startsWith("[from me]") ? 0 : 1;

		String copy = room.getString(R.string.popMenu_copy), delete = room.getString(R.string.action_del);
		// Another user's message offers only copy.
		assertEquals("[" + copy + "]\n", rows(menuOf(room, 1 - mine)));
		ListView menu = menuOf(room, mine);
		assertEquals("[" + copy + "]\n[" + delete + "]\n", rows(menu));
		// Position 1 is delete, which asks for confirmation before removing the message.
		menu.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> count(room) == 1);
		assertTrue(rows(room), rows(room).startsWith("[from two]"));
		File month = new File(tmp.getRoot(), "storage/files/share/Sales/Sales team/.CHAT./"
				+ new java.text.SimpleDateFormat("yyyy/MM").format(new java.util.Date()));
		// Only the other user's message file remains in the room's .CHAT. folder for the current
		// month.
		assertEquals(1, month.list().length);
	}

	@Test
	public void backWithTypedTextAsksBeforeDiscarding() throws Exception {
		ChatEditActivity edit = Robolectric.buildActivity(ChatEditActivity.class, new Intent(ctx, ChatEditActivity.class)
				.putExtra("OPEN_MODE", 0).putExtra("CURR_CHATROOM_PATH", "/Sales/Sales team")).setup().get();
		((EditText) edit.findViewById(R.id.etChatMsg)).setText("not sent yet");
		// dispatchKeyEvent passes the back key through the activity's own key handling.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With typed text, back leaves the screen open and shows a confirmation dialog instead.
		assertFalse(edit.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
