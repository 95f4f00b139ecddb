/*
 * Lists the chat rooms from the server's "/CHATROOMLIST" folder and lets the user open one, view
 * its members or copy its path. onCreate wires the title bar, a search bar shown by the title
 * bar's first image button, and then getChatRoomList, which fetches the folder on a worker thread,
 * drops trash entries when AppCommon.dispTrash() is true, sorts the rest and posts back to the UI
 * thread to build the adapter. A search swaps the adapter's list for a filtered copy, and cancel
 * puts the full list back. Tapping a row opens ChatMemoListActivity for a result, and any result
 * other than cancelled reloads the list.
 */
package asia.proxure.keepdata.memo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogAdapter;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fendelia.R;

public class ChatRoomListActivity extends BaseListActivity {

	private static final String CHATROOM_LIST = "/CHATROOMLIST";

	private ListView lvChatRoom;
	/**
	 * Full, unfiltered result of the last load; it stays null until the first load finishes, which
	 * searchChatRoom checks before filtering.
	 */
	private List<CommFolderStatusHDP> chatRoomList = null;
	/**
	 * Built in run_procServerReadCmFinished; search and cancel swap its list rather than creating
	 * a new adapter.
	 */
	private ChatRoomListAdapter chatRoomAdapter = null;

	private LinearLayout searchBar;
	private EditText etSearch;

	// Progress
	private ProgressDialog m_dlgProg = null;
	private final Handler m_notify_handler = new Handler();

	// Core Util
	private CommCoreSubUser netSubUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.chat_content_list);

		// Actionbar
		final MyActionBar actionBar = new MyActionBar(getWindow());
		actionBar.dispActionBar(R.string.chat_room_title, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View view) {
				displayOptionsMenu(view);
			}
		});

		final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// setup search
		searchBar = (LinearLayout) findViewById(R.id.searchBar);

		ImageButton ibSearch = actionBar.getImageButton1();
		ibSearch.setImageResource(R.drawable.ic_btn_search);
		ibSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.setVisibility(View.VISIBLE);
				etSearch.requestFocus();
				// The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
				im.showSoftInput(etSearch, 1);
			}
		});

		etSearch = (EditText) findViewById(R.id.searchEditText);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key filters, but returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchChatRoom(v.getText().toString());
					im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBar.setVisibility(View.GONE);
				etSearch.getText().clear();
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Restores the full cached list without asking the server again.
				chatRoomAdapter.setFileList(chatRoomList);
				chatRoomAdapter.notifyDataSetChanged();
			}
		});

		netSubUser = new CommCoreSubUser(this);

		lvChatRoom = getListView();
		lvChatRoom.setItemsCanFocus(true);

		// get ChatMangeList
		getChatRoomList();
	}

	private void searchChatRoom(String searchKey) {

		// An empty key or a list that has not loaded yet leaves the displayed list unchanged, so
		// an empty search after a filter does not restore everything.
		if (chatRoomList == null || "".equals(searchKey)) {
			return;
		}

		List<CommFolderStatusHDP> reList = new ArrayList<CommFolderStatusHDP>();
		for (CommFolderStatusHDP info : chatRoomList) {
			String name = info.getName().toString();
			// Case-sensitive substring match: with rooms "Sales", "Sales-East" and "Dev", the key
			// "Sales" keeps the first two and "sales" keeps none.
			if (name.indexOf(searchKey) >= 0) {
				reList.add(info);
			}
		}
		chatRoomAdapter.setFileList(reList);
		chatRoomAdapter.notifyDataSetChanged();
	}

	private void getChatRoomList() {
		if (m_dlgProg == null) {
			m_dlgProg = CommShowDialog.showProgDialog(this);
		}
		new Thread() {
			@Override
			public void run() {
				CommResultInfo resultInfo = netSubUser.getFolderCSV(CHATROOM_LIST, 2);
				List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();

				chatRoomList = new ArrayList<CommFolderStatusHDP>();
				for (CommFolderStatusHDP netItem : netList) {
					// The empty branch skips a path such as "/CHATROOMLIST/.Trash.x/room" only
					// while dispTrash() is true; otherwise every entry is kept.
					if (AppCommon.dispTrash() && netItem.getFullPath().contains("/.Trash.")) {
					} else {
						chatRoomList.add(netItem);
					}
				}
				// The order comes from ListComparator.ChatList; searches keep this order because
				// they filter the sorted list.
				Collections.sort(chatRoomList, new ListComparator.ChatList());

				m_notify_handler.post(run_procServerReadCmFinished);
			}
		}.start();
	}

	// display after get ChatRoomListEnd
	final Runnable run_procServerReadCmFinished = new Runnable() {
		@Override
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Each load gets a new adapter over the whole list, so a reload shows every room even
			// if search text is still in the box.
			chatRoomAdapter = new ChatRoomListAdapter(ChatRoomListActivity.this, chatRoomList);
			lvChatRoom.setAdapter(chatRoomAdapter);
		}
	};

	private void displayOptionsMenu(View view) {

		// create Menu List
		List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
		DialogItemBean subItem = new DialogItemBean();
		subItem.setIndex(999);
		subItem.setItemName(getString(R.string.btn_com_home));
		subMenus.add(subItem);

		// create Popup Menu
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, view);

		// set menu item and display
		popup.setmMenuItems(subMenus);
		popup.showPopupView();

		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int index, long id) {
				// the only item is "home"
				ActivityManager.finishActivty(ChatRoomListActivity.this.getClass().getSimpleName(), ChatRoomListActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; only ChatMemoListActivity is started for a result here,
		// and any result except RESULT_CANCELED triggers a fresh fetch.
		if (resultCode != RESULT_CANCELED) {
			getChatRoomList();
		}
	}

	// display send list
	private class ChatRoomListAdapter extends BaseAdapter {

		private List<CommFolderStatusHDP> listItems;
		private LayoutInflater inflater;

		/**
		 * Only replaces the reference; the caller must call notifyDataSetChanged for the list view
		 * to redraw.
		 */
		private void setFileList(List<CommFolderStatusHDP> items) {
			this.listItems = items;
		}

		public ChatRoomListAdapter(Context context, List<CommFolderStatusHDP> items) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listItems = items;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public CommFolderStatusHDP getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.chat_room_item, parent, false);
			}

			final CommFolderStatusHDP info = listItems.get(position);

			// main row
			TextView tvName = (TextView) view.findViewById(R.id.tvChatRoom);
			tvName.setText(info.getName());
			// ChatMemberActivity uses the same row layout, so this screen sets the text size and
			// shows the path row and drop button itself.
			tvName.setTextSize(18.0f);

			HorizontalScrollView hsPath = (HorizontalScrollView) view.findViewById(R.id.hsChatFullPath);
			hsPath.setVisibility(View.VISIBLE);

			TextView tvPath = (TextView) view.findViewById(R.id.tvChatFullPath);
			// Shows the room's parent folder: "/CHATROOMLIST/Team/Room1" becomes
			// "CHATROOMLIST/Team".
			tvPath.setText(getDisplayPath(info.getFullPath(), true));

			// clicked the main row
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ChatRoomListActivity.this, ChatMemoListActivity.class);
					intent.putExtra("CURR_CHAT_NAME", info.getName());
					intent.putExtra("CURR_CHATROOM_FULLPATH", info.getFullPath());
					startActivityForResult(intent, 0);

				}
			});

			// Options Menu
			ImageButton ibDropMenu = (ImageButton) view.findViewById(R.id.ibDropMenu);
			ibDropMenu.setVisibility(View.VISIBLE);
			ibDropMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the adapter's current list when clicked, using the position captured
					// at bind time.
					showEditMenu(getItem(position));

				}
			});
			return view;
		}

	}

	/**
	 * get Display Path
	 * 
	 * @param fullPath
	 * @param isDisplay
	 * @return display Path
	 */
	private String getDisplayPath(String fullPath, boolean isDisplay) {
		String rePath = "";
		if (isDisplay) {
			// replaceFirst takes a regex, but "/" has no special meaning there, so only the
			// leading slash is removed.
			rePath = fullPath.replaceFirst("/", "");
			// cut last path element
			int pos = rePath.lastIndexOf("/");
			// A path with no further slash, such as "/Room1" giving "Room1", is returned whole
			// rather than cut.
			if (pos != -1) {
				rePath = rePath.substring(0, pos);
			}
		} else {
			// add root path to fullpath
			rePath = ResouceValue.rootShare(this) + fullPath;
		}

		return rePath;
	}

	private void showEditMenu(final CommFolderStatusHDP _chatRoom) {
		// create Menu List
		final List<DialogItemBean> subMenus = new ArrayList<DialogItemBean>();
		DialogItemBean subItem = new DialogItemBean();

		// The indexes 5 and 8 are what the switch below matches; the dialog's position is mapped
		// back to them through subMenus.
		subItem.setIndex(5);
		subItem.setItemName(getString(R.string.chat_menu_view_members));
		subMenus.add(subItem);

		DialogItemBean subItem1 = new DialogItemBean();
		subItem1.setIndex(8);
		subItem1.setItemName(getString(R.string.menu_copy_path_to_clipboard));
		subMenus.add(subItem1);

		DialogAdapter dlgAdapter = new DialogAdapter(this, subMenus);

		AlertDialog.Builder subMenu = new AlertDialog.Builder(this);
		subMenu.setTitle(_chatRoom.getName());
		subMenu.setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				int index = subMenus.get(which).getIndex();

				switch (index) {
				case 5:
					// Chat member list
					Intent intent = new Intent(ChatRoomListActivity.this, ChatMemberActivity.class);
					intent.putExtra("CURR_CHAT_FULLPATH", _chatRoom.getFullPath());
					// Started without a result, so coming back from the member list does not
					// reload the room list.
					startActivity(intent);
					break;
				case 8:
					// Uses the non-display branch of getDisplayPath, so the clipboard gets the
					// root-prefixed full path.
					Utility.copyToClipboard(getApplicationContext(), getDisplayPath(_chatRoom.getFullPath(), false));
					break;
				}
			}
		});
		AlertDialog ad = subMenu.create();
		ad.show();
	}

}
