/*
 * Binds each year folder to one clickable row showing its name formatted as a year, and sends taps
 * to ChatYearListActivity.readMonthList. Rows are read directly from the list it is given, so the
 * activity changes what is shown by refilling that list or calling setFileList, then notifying.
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

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

/**
 * 
 *  [機　能]  Chat年一覧 
 */
public class ChatYearListAdapter extends BaseAdapter {
    private List<CommFolderStatusHDP> fileList;
    private LayoutInflater inflater;
    private ChatYearListActivity bMActivity;
    private ShareFolderAdapter.OnClickListener mClickListener;
    
    public void setClickListener(ShareFolderAdapter.OnClickListener listener){
    	mClickListener = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CommFolderStatusHDP info = null;
        // A position outside fileList leaves info null, so the row comes back with no text set and
        // no click handler.
        if(position >= 0 && fileList.size() > position)
        	info = fileList.get(position);
        
        // A recycled view is reused only when tagged with this layout's name; any other view is
        // replaced by a fresh inflation.
        if(convertView == null || !"chat_memo_item_footer".equals(convertView.getTag())){
        	convertView = inflater.inflate(R.layout.chat_memo_item_footer, null);
        	convertView.setTag("chat_memo_item_footer");
        }
        convertView.setFocusable(true);
        convertView.setClickable(true);
        if (info != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.chat_memo_text_mid);
            tv.setTextColor(Color.argb(0xFF, 0x00, 0xbf, 0xff));
            // The folder name is formatted by Utility.getDateStr with the year_jp string resource
            // as the label.
            tv.setText(Utility.getDateStr(info.getName(), "1", "1", bMActivity.getString(R.string.year_jp)));
            // Copied to a final local so the click listener captures this row's entry.
            final CommFolderStatusHDP infoFinal = info; 
            convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					bMActivity.readMonthList(infoFinal.getName());
				}
            });
        }
        return convertView;
	}

	public ChatYearListAdapter(Context context,	List<CommFolderStatusHDP> fileList,
			ListView listView, ChatYearListActivity activity) {
		this.fileList = fileList;
		this.bMActivity = activity;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// For positions below getCount this is always 0, because size <= position-1 needs position
		// >= size+1; with 3 folders, position 2 gives 3 <= 1, false, so type 0.
		return fileList.size() <= position-1?1:0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Swaps the backing list without notifying; the activity calls refreshView afterwards to
	 * redraw.
	 */
	public void setFileList(List<CommFolderStatusHDP> fileList) {
		this.fileList = fileList;
	}
	
}
