/*
 * Feeds a list of binders into a ListView, with one fixed row ahead of them. Row 0 shows the
 * activity's default binder name and a link that starts a new memo. Each later row shows one
 * entry's update date and name: tapping the row opens that binder, and tapping its drop-down icon
 * opens an edit menu. The owning BinderListActivity supplies the strings and handles every tap.
 * setFileList swaps the backing list, which getCount and getView read again on each call.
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

public class BinderListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<CommFolderStatusHDP> fileList;
	private BinderListActivity bMActivity;
	
	public void setFileList(List<CommFolderStatusHDP> fileList){
		this.fileList = fileList;
	}
	
	public List<CommFolderStatusHDP> getFileList(){
		return fileList;
	}
	
	@Override
	public int getCount() {
		// Returns one more than the list size because row 0 is the fixed new-memo row. An empty
		// list still yields that single row.
		return this.fileList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not fetched through getItem; getView reads fileList directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup preViewGroup) {

        // A recycled view is reused only if it carries this layout's tag. Any other view is
        // replaced by a fresh inflation.
        if (convertView==null || !"bindermemolist_row".equals(convertView.getTag())) {
     	   //inflate
     	   convertView = inflater.inflate(R.layout.bindermemolist_row, null);
     	   convertView.setTag("bindermemolist_row");
        }
        convertView.setFocusable(true);
        
        CommFolderStatusHDP info = null;
		// Shifts the position down by one to skip the header row, so position 3 reads list index
		// 2. Position 0 leaves info null.
		if(position>=1 && this.fileList.size()>(position-1)){
			info = this.fileList.get(position-1);
		}
        
		convertView.setClickable(true);
		TextView tvTop = (TextView)convertView.findViewById(R.id.toptext);
		TextView tvBottom = (TextView)convertView.findViewById(R.id.bottomtext);
		ImageView btnMenu = (ImageView)convertView.findViewById(R.id.ivDropMenu);
		
		if(position == 0){	//add new memo
			tvTop.setText(bMActivity.userDefaultBinder);
			tvBottom.setText(bMActivity.getString(R.string.binder_new_note) + " " + bMActivity.getString(R.string.greater_than));
			tvBottom.setTextColor(Color.argb(255, 0, 191, 255));
			// Listeners are set on every bind because a recycled view still holds the listener of
			// the row it last showed.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bMActivity.createNewMemo();
				}
			});
			
			// The icon is hidden here and shown again in the other branch, because a recycled view
			// may come from either kind of row.
			btnMenu.setVisibility(View.GONE);
		}else{	//binder list
			tvTop.setText( Utility.convDate(info.getDate(), bMActivity.getString(R.string.binder_update_time)) );
			tvBottom.setText(info.getName());

			tvBottom.setTextColor(Color.BLACK);
			// The name is captured per bind, so each click handler acts on the row currently
			// shown.
			final String nameFinal = info.getName();
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bMActivity.goToBinder(nameFinal);
				}
			});
			btnMenu.setVisibility(View.VISIBLE);
	 		btnMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bMActivity.showEditMenu(nameFinal);
				}
			});
		}
		return convertView;
	}
     
	/**
	 * The listView argument is not stored. Only the list, the activity and an inflater taken from
	 * the context are kept.
	 */
	public BinderListAdapter(Context context, List<CommFolderStatusHDP> fileList, ListView listView, BinderListActivity bMActivity){
	    this.fileList = fileList;
	    this.bMActivity = bMActivity;
	    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

}
