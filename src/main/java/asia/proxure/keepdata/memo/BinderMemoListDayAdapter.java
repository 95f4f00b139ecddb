/*
 * Turns a list of memo file entries into list rows, each showing the entry's date and size on top
 * and its decoded name below. Taps on a row and on its menu icon go back to
 * BinderMemoListDayActivity as editExistMemo and showEditMenu calls. A position with no entry gets
 * a footer layout with a fixed label instead. Views are inflated only when the list view passes no
 * recycled view.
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

import java.math.BigDecimal;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

public class BinderMemoListDayAdapter extends BaseAdapter {

    private BinderMemoListDayActivity bMActivity;
    private List<CommFolderStatusHDP> fileList; // リスト
    private LayoutInflater inflater;

    /**
     * Swaps the backing list by reference without notifying; the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setFileList(List<CommFolderStatusHDP> list){
        fileList = list;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    /**
     * No item object is exposed; each row reaches its entry through the listeners bound in
     * getView.
     */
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
        final CommFolderStatusHDP info;
        // A negative or too-large position leaves info null.
        if (position >= 0 && fileList.size() > position)
            info = fileList.get(position);
        else
            info = null;

        // Inside this block convertView is null, so each inner condition is true and a layout is
        // always inflated; a recycled view keeps whatever layout it already has.
        if ( null == convertView ){
            // A non-negative position with no entry means position >= size, which gets the footer;
            // a negative position falls to the ordinary row layout.
            if ( position >= 0 && info == null ){
                if (convertView == null || !"bindermemolist_row_footer".equals(convertView.getTag())) {
                    convertView =  inflater.inflate(R.layout.bindermemolist_row_footer, null);
                    convertView.setTag("bindermemolist_row_footer");
                }
            }
            else {
                if (convertView == null || !"bindermemolist_row".equals(convertView.getTag())) {
                    convertView =  inflater.inflate(R.layout.bindermemolist_row, null);
                    convertView.setTag("bindermemolist_row");
                }
            }
        }

        convertView.setFocusable(true);
        convertView.setClickable(true);

        // Footer rows show a fixed string in light blue (alpha 255, red 0, green 191, blue 255).
        if ( info == null ){
            TextView middletext = (TextView) convertView.findViewById(R.id.middletext);
            middletext.setTextColor(Color.argb(255, 0x00, 0xbf, 0xff));
            middletext.setText(R.string.bindermemo_btn_read_front);

        }
        else {
            TextView topText = (TextView) convertView.findViewById(R.id.toptext);    // テキスト
            TextView bottomText = (TextView) convertView.findViewById(R.id.bottomtext);    // テキスト

            String top_name = Utility.convDate(info.getDate(), "yyyy-MM-dd HH:mm", true) + "   " + Utility.sizeString(new BigDecimal(info.getFileSize()));

            topText.setText(top_name);

            String bottom_name = info.getName();
            // A name of 35 or more characters keeps only the text from index 35 on; a 40-character
            // name shows its last 5 characters, while a 34-character name is shown whole.
            if (bottom_name.length() >= 35 )
                bottom_name = bottom_name.substring(35);

            bottomText.setText(Utility.decodeAll(bottom_name));
            bottomText.setTextColor(Color.BLACK);

            // Listeners are set again on every bind, replacing any left on a recycled view, so
            // taps always act on this row's entry.
            final CommFolderStatusHDP infoFinal = info;
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bMActivity.editExistMemo(infoFinal);
                }
            });

            ImageView btnMenu = (ImageView)convertView.findViewById(R.id.ivDropMenu);
            btnMenu.setVisibility(View.VISIBLE);
            btnMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bMActivity.showEditMenu( infoFinal);
                }
            });
        }

        return convertView;
    }
    //---------------------------------------------------------
    // コンストラクタ
    //---------------------------------------------------------
    public BinderMemoListDayAdapter(Context context, List<CommFolderStatusHDP> list, ListView listv, BinderMemoListDayActivity ptl) {
        // The list is held by reference, so in-place changes by the owner show after
        // notifyDataSetChanged.
        fileList = list;
        bMActivity = ptl;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 only when position - 1 >= size: with 3 entries, positions 0 to 3 are type 0 and
        // position 4 is type 1.
        return fileList.size() <= (position - 1) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
