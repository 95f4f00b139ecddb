/*
 * Turns the month entries of a binder year into list rows, each labelled with its month and, when
 * tapped, asking BinderMemoListMonthActivity to load that month's days through readDayList. Every
 * position uses the footer layout. The label depends on the device language: Japanese builds it
 * with Utility.getDateStr from the year, the entry name and a format string, and any other
 * language uses Utility.convMonthToEn on the name read as a number.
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
import java.util.Locale;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

public class BinderMemoListMonthAdapter extends BaseAdapter {

    private BinderMemoListMonthActivity bMActivity;
    private List<CommFolderStatusHDP> fileList; // リスト
    private LayoutInflater inflater;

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
        // データを取得
        CommFolderStatusHDP info = null;
        if (position >= 0 && fileList.size() > position)
            info = fileList.get(position);

        // A recycled view is kept only if tagged as the footer layout; any other view is replaced
        // by a new inflation.
        if (convertView == null || !"bindermemolist_row_footer".equals(convertView.getTag())) {
            convertView =  inflater.inflate(R.layout.bindermemolist_row_footer, null);
            convertView.setTag("bindermemolist_row_footer");
        }

        convertView.setFocusable(true);
        convertView.setClickable(true);

        if ( info != null ){
            TextView middletext = (TextView) convertView.findViewById(R.id.middletext);
            middletext.setTextColor(Color.argb(255, 0x00, 0xbf, 0xff));
            middletext.setText(R.string.bindermemo_btn_read_front);
        }
        // Rows with no entry keep the layout's own text and get no click listener.
        if ( info != null ) {
            TextView middletext = (TextView) convertView.findViewById(R.id.middletext);
            middletext.setTextColor(Color.argb(255, 0x00, 0xbf, 0xff));

            // Compares only the language part of the default locale with Japanese.
            if ( Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage()) ) {
                middletext.setText(Utility.getDateStr(bMActivity.currentBinderYear, info.getName() , "1", bMActivity.getString(R.string.binder_month_format)));
            }
            else{
                // The entry name must be a whole number here, or Integer.valueOf throws
                // NumberFormatException.
                middletext.setText(Utility.convMonthToEn(Integer.valueOf(info.getName())));
            }

            final CommFolderStatusHDP infoFinal = info;
            // A tap reads that month's day list under the activity's current year.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bMActivity.readDayList(bMActivity.currentBinderYear, infoFinal.getName() );
                }
            });
        }

        return convertView;
    }
    //---------------------------------------------------------
    // コンストラクタ
    //---------------------------------------------------------
    public BinderMemoListMonthAdapter(Context context, List<CommFolderStatusHDP> list, ListView listv, BinderMemoListMonthActivity ptl) {
        // The list is held by reference; the activity's in-place updates show after
        // notifyDataSetChanged.
        fileList = list;
        bMActivity = ptl;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



}
