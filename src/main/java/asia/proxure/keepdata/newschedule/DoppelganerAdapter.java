/*
 * Adapts a companion list to rows that are built in code, each a non-clickable check box followed
 * by the user name. The checked state lives in a static map keyed by list position, which
 * getIsSelected hands out for the list's click handling. getView reads it to set each box. A
 * missing key counts as unchecked, and each new adapter replaces the map, so a new list starts
 * with nothing checked.
 */
package asia.proxure.keepdata.newschedule;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import asia.proxure.shareserver.CompanionInfo;

/**
 * 同行者選択リストのアダプタ。
 * Each row is a check box and the companion name; the checked state is kept by list position
 * in getIsSelected(), which the list's click listener updates.
 */
public class DoppelganerAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it; constructing a new adapter also clears the selections
	 * an older adapter was showing.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private List<CompanionInfo> companionList;

	private Context mContext;

	public DoppelganerAdapter(List<CompanionInfo> companionList, Context context) {
		this.companionList = companionList;
		this.mContext = context;
		// 新しい一覧は未選択から始める
		isSelected = new HashMap<Integer, Boolean>();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		// Returns the live map, so changes made by the caller show up the next time rows are
		// bound.
		return isSelected;
	}

	@Override
	public int getCount() {
		return companionList.size();
	}

	@Override
	public Object getItem(int position) {
		return companionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Builds a new row only when there is no recycled view; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			vHolder = new ViewHolder();
			vHolder.cb = new CheckBox(mContext);
			// 行のクリックで切り替えるため、チェックボックス自体は押せなくする
			vHolder.cb.setFocusable(false);
			vHolder.cb.setClickable(false);
			vHolder.tv = new TextView(mContext);
			vHolder.tv.setTextColor(Color.BLACK);
			vHolder.tv.setTextSize(18);
			row.addView(vHolder.cb);
			row.addView(vHolder.tv);
			row.setTag(vHolder);
			convertView = row;
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.tv.setText(companionList.get(position).getUser_name());
		// A position with no entry in the map, or a false entry, shows as unchecked.
		vHolder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}
}
