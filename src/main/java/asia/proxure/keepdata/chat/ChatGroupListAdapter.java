/*
 * Binds a list of chat groups to rows that each show the group name and a member link. A row click
 * stores the group's full path in ChatGroupListActivity.currentChatRoomFullPath and then calls
 * goToChat. A member-link click stores the same path and then calls showEditMenu. The list is held
 * by reference, so after setFileList or a change to the list, notifyDataSetChanged must be called
 * (refreshView does this).
 */
package asia.proxure.keepdata.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.ShareFolderAdapter;

import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

public class ChatGroupListAdapter extends BaseAdapter {
	/**
	 * クリックリスナ
	 */
	private ShareFolderAdapter.OnClickListener mClickListener;

	private List<CommFolderStatusHDP> fileList = null;

	public void setFileList(List<CommFolderStatusHDP> fileList) {
		this.fileList = fileList;
	}

	public List<CommFolderStatusHDP> getFileList() {
		return fileList;
	}

	private LayoutInflater inflater = null;

	public void setClickListener(ShareFolderAdapter.OnClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public int getCount() {
		// fileList must not be null, or this throws.
		return fileList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private ChatGroupListActivity cLActivity;

	@Override
	public View getView(int position, View convertView, ViewGroup preViewGroup) {
		// A recycled view is reused only when it carries the chat_list_item tag. Anything else is
		// inflated fresh and tagged.
		if ((convertView == null)
				|| (false == "chat_list_item".equals(convertView.getTag()))) {
			convertView = inflater.inflate(R.layout.chat_list_item, null);
			convertView.setTag("chat_list_item");
		}

		convertView.setFocusable(true);

		final CommFolderStatusHDP info = fileList.get(position);

		convertView.setClickable(true);

		TextView tvRoomName = (TextView) convertView.findViewById(R.id.chat_list_item_room);
		TextView tvRoomMember = (TextView)convertView.findViewById(R.id.chat_list_item_room_member);
		tvRoomName.setText(info.getName());
		tvRoomName.setTextColor(android.graphics.Color.BLACK);

		final String nameFinal = info.getName();
		final String fullPath = info.getFullPath();

		// Listeners are set again on every bind, so a recycled row always acts on its current
		// entry's name and path rather than on an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatGroupListActivity.currentChatRoomFullPath = fullPath;
				cLActivity.goToChat(nameFinal);
			}

		});

		tvRoomMember.setVisibility(View.VISIBLE);
		tvRoomMember.setText(R.string.chat_room_member);
		tvRoomMember.setTextColor(Color.argb(255, 0, 191, 255));
		tvRoomMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatGroupListActivity.currentChatRoomFullPath = fullPath;
				cLActivity.showEditMenu(nameFinal);
			}
		});

		return convertView;
	}

	/**
	 * The inflater comes from the given context, and the activity receives the row and member-link
	 * clicks.
	 */
	public ChatGroupListAdapter(Context context, List<CommFolderStatusHDP> fileList,ListView listView, final ChatGroupListActivity activity) {
		this.fileList = fileList;
		cLActivity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

}
