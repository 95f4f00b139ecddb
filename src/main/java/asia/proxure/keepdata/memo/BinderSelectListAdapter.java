/*
 * Supplies the rows of the binder selection list: row 0 is a fixed "new binder" entry that calls
 * the activity's createNewBinder, and row n shows BinderListActivity.dataList entry n-1. Tapping a
 * binder row makes it current in both memo screens, updates the activity's label, redraws to move
 * the checkmark and flags the list screens to reload.
 */
package asia.proxure.keepdata.memo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

/**
 * バインダの選択
 */
public class BinderSelectListAdapter extends BaseAdapter {
	private BinderSelectListActivity bMActivity;
	private LayoutInflater inflater;

	public int getCount() {
		// One extra row for the create entry, e.g. 3 binders give 4 rows.
		return BinderListActivity.dataList.size() + 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup preViewGroup) {
		View v = convertView;
		// A recycled view is reused only if this adapter inflated it, which the tag string marks.
		if ((v == null) || (!"binderselectlist_row".equals(v.getTag()))) {
			v = inflater.inflate(R.layout.binderselectlist_row, null);
			v.setTag("binderselectlist_row");
		}

		// リスト選択を有効にする
		v.setFocusable(true);
		v.setClickable(true);

		CommFolderStatusHDP info = null;
		// The bounds check leaves info null for row 0 and for any position past the list end.
		if ((position >= 1) && (BinderListActivity.dataList.size() > position - 1)) {
			info = BinderListActivity.dataList.get(position - 1);
		}

		TextView tvMiddle = (TextView) v.findViewById(R.id.middletext);
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkboxSelected);

		if (position == 0) {
			// 新規バインダ作成の行
			tvMiddle.setText(bMActivity.getString(R.string.binder_new_binder) + " " + bMActivity.getString(R.string.greater_than));
			tvMiddle.setTextColor(Color.argb(255, 0, 191, 255));
			cb.setVisibility(View.GONE);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bMActivity.createNewBinder();
				}
			});
		} else {
			tvMiddle.setText(info.getName());
			tvMiddle.setTextColor(Color.argb(255, 0, 191, 255));
			// The checkbox is display-only; INVISIBLE, unlike GONE, keeps its space so names line
			// up.
			cb.setEnabled(false);
			if ((BinderMemoViewActivity.currentBinder != null) && (BinderMemoViewActivity.currentBinder.equals(info.getName()))) {
				cb.setChecked(true);
				cb.setVisibility(View.VISIBLE);
			} else {
				cb.setChecked(false);
				cb.setVisibility(View.INVISIBLE);
			}
			final CommFolderStatusHDP infoFinal = info;
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bMActivity.refreshNowBinder(infoFinal.getName());
					BinderMemoListActivity.currentBinder = infoFinal.getName();
					BinderMemoViewActivity.currentBinder = infoFinal.getName();
					// Rebinding all rows moves the checkmark to the newly chosen binder.
					notifyDataSetChanged();
					BinderMemoListActivity.isNeedRefresh = true;
					BinderListActivity.isNeedRefresh = true;
				}
			});
		}
		return v;
	}

	/**
	 * Only the activity and an inflater are kept; the rows come from the shared static list.
	 */
	public BinderSelectListAdapter(Context context, List<CommFolderStatusHDP> fileList, ListView listView, BinderSelectListActivity activity) {
		super();
		bMActivity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
