/*
 * Feeds a binder's memos into a ListView, placing them between two fixed rows: a new-memo row at
 * position 0 and a footer row after the last memo that asks the activity to read the year list.
 * getView works out the row kind from the position, inflates or reuses the matching layout, fills
 * it, and sends taps to the owning BinderMemoListActivity. getItemViewType and getViewTypeCount
 * tell the ListView to keep footer views apart from the other rows when recycling.
 */
package asia.proxure.keepdata.memo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.util.Utility;

import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

public class BinderMemoListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<CommFolderStatusHDP> fileList;
	private BinderMemoListActivity bMActivity;
	
	@Override
	public int getCount() {
		// Returns two more than the list size, for the header row and the footer row. With three
		// memos, positions 0 to 4 exist and position 4 is the footer.
		return this.fileList.size() + 2;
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
		// Position p maps to list index p-1. At the last position that index equals the size, so
		// info stays null, and that null marks the footer.
		if(position>=1 && this.fileList.size()>(position-1)){
			info = this.fileList.get(position-1);
		}

        //inflate
        if (position>=1 && info == null) {
     	   // The footer has its own layout. The tag check stops a recycled memo row from being
     	   // used as a footer, and the reverse.
     	   if (convertView==null || !"bindermemolist_row_footer".equals(convertView.getTag())) {
     		  convertView = inflater.inflate(R.layout.bindermemolist_row_footer, null);
     		  convertView.setTag("bindermemolist_row_footer");
     	   }
        } else if (convertView==null || !"bindermemolist_row".equals(convertView.getTag())) {
     	   convertView = inflater.inflate(R.layout.bindermemolist_row, null);
     	   convertView.setTag("bindermemolist_row");
        }
        
        // Both rows are made focusable and clickable before branching, so every kind of row reacts
        // to taps through its own listener.
        convertView.setFocusable(true);
        convertView.setClickable(true);
		
		if(position == 0){	//add new memo
			TextView tvTop = (TextView)convertView.findViewById(R.id.toptext);
			TextView tvBottom = (TextView)convertView.findViewById(R.id.bottomtext);
			// The header title reads the activity's static current-binder name rather than a field
			// of this adapter.
			tvTop.setText(BinderMemoListActivity.currentBinder);
			tvBottom.setText(bMActivity.getString(R.string.binder_new_note) + " " + bMActivity.getString(R.string.greater_than));
			tvBottom.setTextColor(Color.argb(255, 0, 191, 255));
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bMActivity.createNewMemo();
				}
			});
			ImageView btnMenu = (ImageView)convertView.findViewById(R.id.ivDropMenu);
			btnMenu.setVisibility(View.GONE);
		} else if(info == null){
			TextView tv = (TextView)convertView.findViewById(R.id.middletext);
			tv.setTextColor(Color.argb(255, 0, 191, 255));
			// The footer fills only the middle text view and has no menu icon.
			tv.setText(R.string.bindermemo_btn_read_front);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bMActivity.readYearList();
				}
			});
		} else{
			TextView tvTop = (TextView)convertView.findViewById(R.id.toptext);
			TextView tvBottom = (TextView)convertView.findViewById(R.id.bottomtext);
			tvTop.setText( Utility.convDate(info.getDate(), bMActivity.getString(R.string.binder_note_update_time)) );
			
			String nameShow = info.getName();
			int memoCharacterAmount = 35; // 名前の先頭35文字を除いた部分を表示する
			// Names shorter than 35 characters are shown whole.
			if (nameShow.length() >= memoCharacterAmount) nameShow = nameShow.substring(memoCharacterAmount);

			tvBottom.setText(Utility.decodeAll(nameShow));
			tvBottom.setTextColor(Color.BLACK);
			// The memo is captured per bind, so both handlers act on the row currently shown.
			final CommFolderStatusHDP infoFinal = info;
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bMActivity.editExistMemo(infoFinal);
				}
			});
			ImageView btnMenu = (ImageView)convertView.findViewById(R.id.ivDropMenu);
			// The icon is made visible again here because a recycled view may have come from the
			// header, which hides it.
			btnMenu.setVisibility(View.VISIBLE);
	 		btnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bMActivity.showEditMenu(infoFinal);
				}
			});
		}
		return convertView;
	}
     
	/**
	 * The listView argument is not stored. Only the list, the activity and an inflater are kept.
	 */
	public BinderMemoListAdapter(Context context, List<CommFolderStatusHDP> fileList, ListView listView, BinderMemoListActivity bMActivity){
	   this.fileList = fileList;
	   this.bMActivity = bMActivity;
	   inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position){
		
		// For position 0 the index is -1, which is below any size, so the header shares type 0
		// with the memo rows. Only the footer, where position-1 equals the size, gets type 1.
		if(this.fileList.size() > (position-1)){
			return 0;
		}
		
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types exist: header and memo rows share one, and the footer has the other.
		return 2;
	}
	
	/**
	 * Replacing the list changes both the row count and the footer's position.
	 */
	public void setFileList(List<CommFolderStatusHDP> fileList){
		this.fileList = fileList;
	}
	
}
