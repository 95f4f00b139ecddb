/*
 * Shows the users who belong to one chat room, whose path comes from the launching Intent under
 * "CURR_CHAT_FULLPATH". onCreate sets up the custom title bar and then calls getChatMemberList,
 * which asks CommCoreSubUser for the room's members on a worker thread, keeps only entries whose
 * user flag is set, and posts run_procServerReadMemberFinished through a Handler. That Runnable
 * closes the progress dialog and binds the filtered list to the list view, one user name per row.
 * The title-bar menu has a single entry that finishes the activity.
 */
package asia.proxure.keepdata.memo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.shareserver.ChatInfo;
import asia.proxure.shareserver.CommCoreSubUser;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

public class ChatMemberActivity extends BaseListActivity {

	// IntentBundle
	private String mCurrChatRoomFullPath = "";

	private ListView lvContent;
	private List<ChatInfo.Member> chatMemberList;

	// Progress
	private ProgressDialog m_dlgProg = null;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; the worker thread
	 * relies on this to touch views only from the UI thread.
	 */
	private final Handler m_notify_handler = new Handler();

	private CommCoreSubUser netSubUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_content_list);

		// receive input parameters
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// ChatRoomListActivity's member menu entry puts this key; getExtras() must not be null, or
		// this line throws.
		mCurrChatRoomFullPath = extras.getString("CURR_CHAT_FULLPATH");

		// ActionBar
		MyActionBar actionBar = new MyActionBar(getWindow());
		actionBar.dispActionBar(R.string.chat_text_title_memeber, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View view) {
				displayOptionsMenu(view);
			}
		});

		netSubUser = new CommCoreSubUser(this);

		lvContent = getListView();

		// Get Memeber List
		getChatMemberList();
	}

	private void getChatMemberList() {
		// Reuses a dialog that is still showing, so a repeated call does not stack a second one.
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}

		new Thread() {
			@Override
			public void run() {
				// Network request, kept off the UI thread so the screen stays responsive while it
				// runs.
				List<ChatInfo.Member> netList = netSubUser.getChatMemberList(mCurrChatRoomFullPath, 9);
				// A fresh list is assigned, and the adapter is only built after the post below, so
				// the UI never reads a half-filled list.
				chatMemberList = new ArrayList<ChatInfo.Member>();

				// get only user
				for (ChatInfo.Member netItem : netList) {
					if (netItem.isUserFlg())
						chatMemberList.add(netItem);
				}

				m_notify_handler.post(run_procServerReadMemberFinished);
			}
		}.start();
	}

	final Runnable run_procServerReadMemberFinished = new Runnable() {
		@Override
		public void run() {
			// Dismissing and clearing the field lets the next load open a new dialog instead of
			// reusing a closed one.
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			ChatMemberAdapter cmAdapter = new ChatMemberAdapter(ChatMemberActivity.this, chatMemberList);
			lvContent.setAdapter(cmAdapter);
		}
	};

	private void displayOptionsMenu(View view) {

		// create Menu List
		List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(999);
		subItem.setItemName(getString(R.string.btn_com_back));
		subMenus.add(subItem);

		// create Popup Menu
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, view);

		// set menu item and display
		popup.setmMenuItems(subMenus);
		popup.showPopupView();

		// The handler ignores index and id, so every selection finishes this screen.
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int index, long id) {
				// the only item is "back"
				ActivityManager.finishActivty(ChatMemberActivity.this.getClass().getSimpleName(), ChatMemberActivity.this);
			}
		});
	}

	/********************************
	 * adapter class for the chat member list
	 */
	private class ChatMemberAdapter extends BaseAdapter {
		private List<ChatInfo.Member> memberItems;
		private LayoutInflater inflater;

		public ChatMemberAdapter(Context context, List<ChatInfo.Member> memberList) {
			memberItems = memberList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return memberItems.size();
		}

		@Override
		public ChatInfo.Member getItem(int position) {
			return memberItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so the name and padding are set again on every bind.
			if (view == null) {
				view = inflater.inflate(R.layout.chat_room_item, parent, false);
			}

			ChatInfo.Member memberInfo = memberItems.get(position);

			TextView tvBottom = (TextView) view.findViewById(R.id.tvChatRoom);
			tvBottom.setPadding(0, 8, 0, 8);
			tvBottom.setText(memberInfo.getUserName());
			
			return view;
		}

	}

}
