/*
 * Adapts a list of month folders into clickable rows for ChatMonthListActivity. Each row shows a
 * localized month label, built from the folder name and the activity's currentYear, and a tap
 * calls the activity's readDayList with that name. The adapter keeps the caller's list instance,
 * so in-place changes show after notifyDataSetChanged, while setFileList swaps in a different
 * list.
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
import asia.proxure.keepdata.util.Utility;

import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

/**
 * 聊天月份列表适配器
 * 
 * 
 */
public class ChatMonthListAdapter extends BaseAdapter {

	private List<CommFolderStatusHDP> fileList;
	private ChatMonthListActivity bMActivity;

	private LayoutInflater inflater;

	private ShareFolderAdapter.OnClickListener mClickListener;

	public void setClickListener(ShareFolderAdapter.OnClickListener listener) {
		this.mClickListener = listener;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup preViewGroup) {

		CommFolderStatusHDP info = null;

		// An out-of-range position leaves info null, and the row is then returned with no text or
		// click listener set.
		if (position >= 0 && fileList.size() > position) {
			info = fileList.get(position);
		}

		// A recycled view is reused only when it carries this layout's tag; otherwise a new tagged
		// row is inflated.
		if (convertView != null
				&& "chat_memo_item_footer".equals(convertView.getTag())) {

		} else {
			convertView = inflater.inflate(R.layout.chat_memo_item_footer, null);
			convertView.setTag("chat_memo_item_footer");
		}
		// Focusable and clickable rows take their own taps, which works together with
		// setItemsCanFocus(true) in the activity.
		convertView.setFocusable(true);
		convertView.setClickable(true);

		if (info != null) {
			TextView tv = (TextView) convertView
					.findViewById(R.id.chat_memo_text_mid);
			tv.setTextColor(Color.argb(255, 0, 191, 255));

			// 日语
			if (Locale.JAPAN.getLanguage().equals(
					Locale.getDefault().getLanguage())) {
				tv.setText(Utility.getDateStr(bMActivity.currentYear,
						info.getName(), "1",
						bMActivity.getString(R.string.chat_month_format)));
			} else {
				// The folder name must be a plain month number such as "3"; Integer.valueOf throws
				// NumberFormatException on anything else.
				tv.setText(Utility.convMonthToEn(Integer.valueOf(info.getName())));
			}

			final CommFolderStatusHDP infoFinal = info;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					bMActivity.readDayList(infoFinal.getName());
				}
			});
		}

		return convertView;
	}

	/** 构造函数 */
	public ChatMonthListAdapter(Context context,
			List<CommFolderStatusHDP> folderItems, ListView listView,
			ChatMonthListActivity context1) {
		// Keeps a reference rather than a copy, so the activity's in-place clear and addAll on
		// dataList reach this adapter.
		this.fileList = folderItems;
		bMActivity = context1;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getItemViewType(int position) {

		int result = 0;
		// Returns 1 only when the position is at least size + 1. With four items, position 3 gives
		// 4 <= 2, which is false, so every row counted by getCount is type 0.
		if (fileList.size() <= position - 1) {
			result = 1;
		} else {
			result = 0;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only replaces the reference; the caller must trigger notifyDataSetChanged, as the activity
	 * does through refreshView.
	 */
	public void setFileList(List<CommFolderStatusHDP> fileList) {
		this.fileList = fileList;
	}
}
