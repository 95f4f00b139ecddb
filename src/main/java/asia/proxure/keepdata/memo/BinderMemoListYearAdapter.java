/*
 * A list adapter for the year screen: each row shows one year entry of the activity's dataList
 * and, when tapped, asks that activity to load and open the months of that year. Row count follows
 * the shared list, so a clear and refill in the activity followed by notifyDataSetChanged is
 * enough to redraw.
 */
package asia.proxure.keepdata.memo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.util.Utility;

import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

/**
 * CustomAdapterクラス
 */
public class BinderMemoListYearAdapter extends BaseAdapter {

	private BinderMemoListYearActivity bMActivity;

	private List<CommFolderStatusHDP> fileList;
	private LayoutInflater inflater;

	@Override
	public int getCount() {
		// Read directly from the list the activity shares, so it tracks each refill.
		return this.fileList.size();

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

		// Out-of-range positions leave info null, and the row is then returned without text or
		// click handler.
		if (position >= 0 && this.fileList.size() > position) {

		   info = this.fileList.get(position);

		}

		//rowレイアウトを使って行ごとのビューを生成
		View view = convertView;

			// A recycled view is reused only if it carries this layout's tag; any other view is
			// replaced by a freshly inflated row.
			if (view == null
					|| !"bindermemolist_row_footer".equals(view.getTag())) {

				view = inflater.inflate(R.layout.bindermemolist_row_footer, null);
				view.setTag("bindermemolist_row_footer");

			}

			view.setFocusable(true);
			view.setClickable(true);

			if (info != null) {

				TextView tv = (TextView) view.findViewById(R.id.middletext);
				tv.setTextColor(Color.argb(255, 0, 191, 255));   // Date
				// The entry name is passed as the year, with "1" for month and day and the
				// localized year suffix from resources.
				tv.setText(Utility.getDateStr(info.getName(),"1","1",this.bMActivity.getString(R.string.year_jp)));

				final CommFolderStatusHDP infoFinal = info;

				view.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {

						// 選択した年の月一覧を表示
						bMActivity.readMonthList(infoFinal.getName());

			      }
				});
	  		}

		return view;

	}

	public BinderMemoListYearAdapter(Context context, List<CommFolderStatusHDP> fileList, ListView listView, BinderMemoListYearActivity bMActivity) {
		this.fileList = fileList;
		this.bMActivity = bMActivity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

} // end of the Class.
