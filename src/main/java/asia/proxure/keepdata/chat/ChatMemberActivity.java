/*
 * Lists the members of the chat room named by ChatGroupListActivity.currentChatRoomFullPath. On
 * the first resume after onCreate, getChatMemberList shows a cancelable progress dialog and starts
 * ServerGetThread. That thread fetches the room's entries off the main thread, keeps only those
 * whose isUserFlg is true, and posts back to refill the shared memberList and run
 * run_procServerGetFinished. That runnable dismisses the dialog and reveals the hidden list; later
 * resumes only redraw it. The back menu item sends message 294 through the static refreshHandler
 * before finishing.
 */
package asia.proxure.keepdata.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.ResouceValue;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import jp.co.ixberix.shareserver.CommCoreSubUser;

/**
 * 聊天成员列表
 *
 */
public class ChatMemberActivity extends BaseListActivity {

	/**
	 * Static, so every instance shares it; menuItemSelected sends message 294 through whatever
	 * handler this field holds just before finish().
	 */
	public static Handler refreshHandler = new Handler();

	private CommCoreSubUser netSubUser;

	/**
	 * The adapter holds this same instance. After each fetch it is cleared and refilled in place on
	 * the main thread rather than replaced, which is how the adapter sees the new members.
	 */
	private List<ChatMemberModel> memberList;
	private ChatMemberAdapter chatMemberAdapter;
	// 刷新数据
	private boolean isNeedRefresh = true;

	private ListView lv;
	private ProgressDialog m_dlgProg;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from ServerGetThread
	 * run on the main thread.
	 */
	private final Handler m_notify_handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = this.getWindow();
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_chat_list);
		// 实例化ActionBar类
		MyActionBar actionBar = new MyActionBar(w);
		// 设置标题栏
		actionBar.dispActionBar(R.string.chat_text_title_memeber, true);
		// 点击菜单弹出菜单列表
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View view) {
				displayOptionsMenu(view);
			}
		});
		// 从服务器读取数据
		this.isNeedRefresh = true;
		memberList = new ArrayList<ChatMemberModel>();
		// 实例化网络接口
		netSubUser = new CommCoreSubUser(this);
		// The list stays hidden until the first fetch completes, so an empty list is not shown
		// while loading.
		lv = this.getListView();
		// 隐藏内容布局
		lv.setVisibility(View.GONE);
		// 实例化聊天成员列表适配器
		chatMemberAdapter = new ChatMemberAdapter(this.getApplicationContext(),
				memberList);

		lv.setAdapter(chatMemberAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// isNeedRefresh is set true only in onCreate, so the server is queried once per activity
		// instance; returning from another screen just redraws the rows already held.
		if (this.isNeedRefresh) {
			// 从服务器读取数据
			this.isNeedRefresh = false;
			getChatMemberList();
		} else {
			refreshView();
		}
	}

	private void refreshView() {
		// 显示内容布局
		lv.setVisibility(View.VISIBLE);
		chatMemberAdapter.notifyDataSetChanged();
	}

	private void getChatMemberList() {

		// A dialog still showing from an earlier call is reused rather than stacked; the field is
		// nulled on cancel or when the fetch finishes, and a new fetch thread is started either
		// way.
		if (m_dlgProg == null) {
			m_dlgProg = new ProgressDialog(this);
			m_dlgProg.setMessage(getString(R.string.proc_net));
			m_dlgProg.setIndeterminate(false);
			m_dlgProg.setCancelable(true);
			m_dlgProg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Sets CommCoreSubUser's static cancel flag and drops the reference;
							// if the fetch thread still posts its result, the finish runnable
							// skips dismiss and only shows the list.
							CommCoreSubUser.isCancelFlg = true;
							m_dlgProg = null;
						}
					});
			m_dlgProg.setButton(getString(ResouceValue.btnComCancel()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Calls cancel() so the button takes the same OnCancelListener path as
							// the back key.
							dialog.cancel();
						}
					});
			m_dlgProg.show();
		}
		new ServerGetThread().start();
	}

	/** 显示AT Menu菜单 */
	private void displayOptionsMenu(View view) {
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		// 返回
		menuItems.add(getMenuItem(0));

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, view);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long itemId) {
				// Uses the bean's own index, so menuItemSelected switches on the menu id (0 for
				// back), not on the popup row position.
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});

	}

	/** menu 选择 */
	private DialogItemBean getMenuItem(int menuIndex) {
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch (menuIndex) {
		case 0:
			menuItem.setItemIcon(getResources().getDrawable(
					android.R.drawable.ic_menu_revert));
			menuItem.setItemName(getString(R.string.btn_com_back));
			break;
		default:
			break;
		}
		return menuItem;
	};

	private void menuItemSelected(int menuId) {
		switch (menuId) {
		case 0:
			// 在关闭当前群组页面之前先通知上个一个页面刷新数据
			Message message = new Message();
			message.what = 294;
			refreshHandler.sendMessage(message);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 聊天成员列表适配器
	 * 
	 */
	private class ChatMemberAdapter extends BaseAdapter {
		private List<ChatMemberModel> memberItems;
		private LayoutInflater inflater;

		/** 构造方法 */
		public ChatMemberAdapter(Context context,
				List<ChatMemberModel> memberList) {
			memberItems = memberList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * 获取长度
		 */
		@Override
		public int getCount() {
			return memberItems.size();
		}

		/**
		 * 获取单个item
		 */
		@Override
		public ChatMemberModel getItem(int position) {
			return memberItems.get(position);
		}

		/**
		 * 获取item的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取单个item视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused only if it carries this layout's tag; any other view is
			// dropped and a freshly tagged row is inflated.
			if (convertView != null
					&& "chat_list_item".equals(convertView.getTag())) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.chat_list_item, null);
				view.setTag("chat_list_item");
			}

			ChatMemberModel memberInfo = memberItems.get(position);
			TextView tvRoomName = (TextView) view
					.findViewById(R.id.chat_list_item_room);
			tvRoomName.setText(memberInfo.getUserName());
			tvRoomName.setTextColor(Color.BLACK);
			return view;
		}
	}

	/**
	 * 服务器数据获取
	 */
	private class ServerGetThread extends Thread {
		@Override
		public void run() {

			// This is a blocking network call, hence the worker thread. Only entries with
			// isUserFlg true pass the filter: eight entries of which three are users give three
			// rows.
			List<ChatMemberModel> netList = netSubUser.getChatMemberList(
					ChatGroupListActivity.currentChatRoomFullPath,
					9);

			final List<ChatMemberModel> userList = new ArrayList<ChatMemberModel>();
			for (ChatMemberModel netItem : netList) {
				if (netItem.isUserFlg()) {
					userList.add(netItem);
				}
			}

			// The shared list is changed only on the main thread, where the ListView reads it
			// through getCount and getView, so the ListView never sees it half refilled.
			m_notify_handler.post(new Runnable() {
				@Override
				public void run() {
					memberList.clear();
					memberList.addAll(userList);
					run_procServerGetFinished.run();
				}
			});
		}
	}

	/**
	 * Runs on the main thread after the refill. The null check covers a dialog the user has
	 * already cancelled.
	 */
	final Runnable run_procServerGetFinished = new Runnable() {
		@Override
		public void run() {
			// 服务器获取结果处理
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// 显示ListView
			refreshView();
		}
	};

}
