/*
 * Loads one day's schedules on a background thread, sorts them, and shows them in this list
 * through an inner adapter whose rows offer a popup menu to open or delete an entry. Loading runs
 * getScheduleList, then GetScheduleThread, then run_procScheduleFinished posted to the UI handler,
 * then setSchList. Deleting runs deleteSchedule, then a confirm dialog, then SchDeleteThread, then
 * run_procDeleteSchFinished, which reloads the same date. The worker threads write the fields
 * result, mSchList and delSchItem, and the posted runnables read them. Loading and deleting share
 * one progress dialog.
 */
package asia.proxure.keepdata.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.ScheduleInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;

public class ScheduleListView extends ListView {

    private Context mContext;
    private Calendar mTargetDate;

    private CommPreferences mSharePrefs = null;
    private List<ScheduleInfo> mSchList = null;
    /**
     * Becomes true after a successful delete and is never reset in this class, so callers can tell
     * that the day's data changed.
     */
    public boolean isSchChanged = false;

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSharePrefs = new CommPreferences(context);
        netSubUser = new CommCoreSubUser(context);
        this.setItemsCanFocus(true);
        // The empty footer is added in the constructor, before any adapter is set, because
        // ListView on older platforms rejects footers added after setAdapter.
        this.addFooterView(new View(context));
    }

    public List<ScheduleInfo> getSchList()
    {
        return mSchList;
    }

    /**
     * Keeps targetDate so that a reload after a delete can reuse it. When the calendar function is
     * disabled, an empty list is shown at once with no network call. A new progress dialog is made
     * only if none is showing, so overlapping loads share one.
     */
    public void getScheduleList(Calendar targetDate) {
        mTargetDate = targetDate;

        if (!mSharePrefs.isFuncDisable(mSharePrefs.getFuncCalendar())) {
            if (m_dlgProg == null) {
                m_dlgProg = CommShowDialog.showProgDialog(mContext);
            }
            new GetScheduleThread().start();
        } else {
            mSchList = new ArrayList<ScheduleInfo>();
            setSchList(mSchList);
        }
    }

    private ProgressDialog m_dlgProg = null;
    /**
     * Created on the thread that builds the view, so every runnable posted here runs on the UI
     * thread.
     */
    final Handler m_notify_handler = new Handler();

    /**
     * 0 means success, and any other value is an error code passed to comErrorToast. Workers set
     * it before posting their runnable.
     */
    private int result = 0;
    private CommCoreSubUser netSubUser = null;

    private class GetScheduleThread extends Thread {
        public void run() {
            result = 0;
            // This local client hides the field of the same name, so each load uses a fresh
            // instance.
            CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
            // Calendar.MONTH counts from zero, so March gives 2 and is sent as 3.
            mSchList = netSubUser.getSchedule(mTargetDate.get(Calendar.YEAR),
                    mTargetDate.get(Calendar.MONTH) + 1,
                    mTargetDate.get(Calendar.DAY_OF_MONTH));

            // A single entry with a nonzero error code stands for a failed call. A 404 is turned
            // into an empty list and carries on as a success, while any other code is reported
            // without sorting.
            if (mSchList.size() == 1) {
                int errCode = mSchList.get(0).getErrorCode();
                if (errCode != 0) {
                    // 404 means no schedules for the day
                    if(errCode==404){
                        mSchList.clear();
                    }else {
                        result = errCode;
                        m_notify_handler.post(run_procScheduleFinished);
                        return;
                    }
                }
            }

            // The list is sorted with ListComparator.ScheduleList before it reaches the adapter.
            Collections.sort(mSchList, new ListComparator.ScheduleList());

            m_notify_handler.post(run_procScheduleFinished);
        }
    }

    /** スケジュールを取得 post要素 */
    final Runnable run_procScheduleFinished = new Runnable() {
        public void run() {
            // Both branches dismiss the dialog and null it, so the next load or delete creates a
            // new one.
            if (result == 0) {
                setSchList(mSchList);
                if (m_dlgProg != null) {
                    m_dlgProg.dismiss();
                    m_dlgProg = null;
                }
            } else {
                if (m_dlgProg != null) {
                    m_dlgProg.dismiss();
                    m_dlgProg = null;
                }
                CommShowDialog dlg = new CommShowDialog(mContext);
                dlg.comErrorToast(result);
            }
        }
    };

    private ScheduleAdapter schAdapter = null;
    /**
     * Holds the entry chosen for deletion between the confirm dialog and SchDeleteThread, which
     * reads it from here.
     */
    private ScheduleInfo delSchItem = null;

    private void setSchList(List<ScheduleInfo> schList) {
        // The first call builds the adapter and wires the click and menu listeners. Later calls
        // only swap in the new list and refresh the rows.
        if (getAdapter() == null || schAdapter == null) {
            schAdapter = new ScheduleAdapter(mContext, schList);

            this.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Item clicks are ignored while MyPanelSwitcher reports a schedule flick.
                    // getView clears that flag each time a row is drawn.
                    if(!MyPanelSwitcher.isScheduleFlick()) {
                        editRecord(schAdapter.getItem(position));
                    }
                }
            });

            schAdapter.setMenuClickListener(new OnMenuClickListener() {
                @Override
                public void onMenuClickListener(View v, int position) {
                    final ScheduleInfo schInfo = schAdapter.getItem(position);
                    // The menu is rebuilt on every click, so it reflects this entry's current
                    // ownership and permission.
                    final List<DialogItemBean> menuItems = loadMenuList(schInfo);
                    final MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(mContext, v);
                    popup.setmMenuItems(menuItems);
                    popup.showPopupView(150, 16.0F);

                    popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
                        @Override
                        public void onSelection(int positon, long id) {
                            DialogItemBean item = menuItems.get(positon);
                            // Actions are chosen by the bean's index, not by the popup position,
                            // because a non-owner's menu holds only the index-5 entry at position
                            // 0. Other indices do nothing.
                            switch(item.getIndex()){
                                case 5:
                                    editRecord(schInfo);
                                    break;
                                case 7:
                                    deleteSchedule(schInfo);
                                    break;
                            }
                        }
                    });
                }
            });

            setAdapter(schAdapter);
        } else {
            schAdapter.setSchList(schList);
            schAdapter.notifyDataSetChanged();
        }
    }

    // menu index 5: edit / display, 7: delete
    private List<DialogItemBean> loadMenuList(ScheduleInfo schItem){
        List<DialogItemBean> menuList = new ArrayList<DialogItemBean>();
        if(schItem.isowner()){
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(5);
            menuItem.setItemName(ResouceValue.popMenuEdit(mContext, false));
            menuList.add(menuItem);

            menuItem = new DialogItemBean();
            menuItem.setIndex(7);
            menuItem.setItemName(ResouceValue.popMenuDelete(mContext));
            menuList.add(menuItem);
        }else{
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(5);
            if(schItem.isEditPermission()) {
                menuItem.setItemName(ResouceValue.popMenuEdit(mContext, false));
            }else {
                menuItem.setItemName(ResouceValue.popMenuDisplay(mContext, false));
            }
            menuList.add(menuItem);
        }
        return menuList;
    }

    private void editRecord(ScheduleInfo schItem){
        // The open mode is only worked out once a network connection is present.
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        }else {
            // open mode 2: owner, 3: editable, 4: read only
            int openMode;
            // A disabled calendar function forces read-only mode, even for the owner. For example,
            // a non-owner with edit permission and the function enabled gets 3.
            if (mSharePrefs.isFuncDisable(mSharePrefs.getFuncCalendar())) {
                openMode = 4;
            } else if (schItem.isowner()) {
                openMode = 2;
            } else {
                if (schItem.isEditPermission()) {
                    openMode = 3;
                } else {
                    openMode = 4;
                }
            }
            Intent addIntent = new Intent(mContext, ScheduleInputView.class);
            addIntent.putExtra("OPEN_MODE", openMode);
            // The context is cast to Activity, so this view must sit in an Activity. Request code
            // 8 is how the host's onActivityResult recognises the return from ScheduleInputView.
            addIntent.putExtra("SCH_DATA", schItem);
            ((Activity) mContext).startActivityForResult(addIntent, 8);
        }
    }

    /** 予定を削除 */
    private void deleteSchedule(ScheduleInfo schItem) {
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        } else {
            // Stored before the dialog opens, because the delete thread reads the field rather
            // than taking the item as a parameter.
            delSchItem = schItem;
            CommShowDialog dlg = new CommShowDialog(mContext);
            dlg.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
                // The callback does not look at btnIndex, so CommShowDialog alone decides when
                // deletion starts.
                public void OnClickListener(int btnIndex) {
                    if (m_dlgProg == null) {
                        m_dlgProg = CommShowDialog.showProgDialog(mContext);
                    }
                    new SchDeleteThread().start();
                }
            });
            dlg.deleteDialog(delSchItem.getEventDetail(), 5);
        }
    }

    //スレッド:スケジュールを削除
    private class SchDeleteThread extends Thread {
        public void run() {
            // This uses the client field made in the constructor, unlike the load thread, which
            // makes its own.
            result = netSubUser.deleteSchedule(delSchItem);
            m_notify_handler.post(run_procDeleteSchFinished);
        }
    }

    // 予定を削除した後のUI更新
    final Runnable run_procDeleteSchFinished = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            // A successful delete marks the data as changed and reloads the same date, which shows
            // a progress dialog again while the list is fetched.
            if (result == 0) {
                isSchChanged = true;
                getScheduleList(mTargetDate);
            } else {
                CommShowDialog dlg = new CommShowDialog(mContext);
                dlg.comErrorToast(result);
            }
        }
    };
    /**
     * The row's drop-menu area reports through this interface the clicked view and the row's
     * position.
     */
    public interface OnMenuClickListener {
        void onMenuClickListener(View v, int position);
    }

    /**
     * スケジュールアダプター<br>
     */
    private class ScheduleAdapter extends BaseAdapter {

        private Context                   mContext;
        private LayoutInflater            inflater;
        private List<ScheduleInfo>        listItems = null;
        private OnMenuClickListener       mMenuClickListener;

        public void setMenuClickListener(OnMenuClickListener listener){
            mMenuClickListener =listener;
        }

        public void setSchList(List<ScheduleInfo> schList){
            listItems = schList;
        }

        public ScheduleAdapter(Context con, List<ScheduleInfo> list) {
            mContext = con;
            listItems =list;
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.list_com_row, null);
            }
            ScheduleInfo schItem = getItem(position);
            TextView txt = (TextView) view.findViewById(R.id.toptext);

            // All-day entries show the all-day label in place of a time range. Both forms append
            // getPosition after two spaces.
            if (schItem.isAllDay()){
                txt.setText(mContext.getString(R.string.schedule_checkbox)+ "  "+schItem.getPosition());
            } else {
                txt.setText(getSchTime(schItem.getStartDateTime(), schItem.getEndDateTime())+ "  "+schItem.getPosition());
            }

            txt = (TextView) view.findViewById(R.id.middletext);
            txt.setVisibility(View.VISIBLE);

            String sharerange =ResouceValue.shareRange(mContext, schItem.getShareRange());
            txt.setText("["+sharerange + "] - " + mContext.getString(R.string.input_otheruser)
                    + schItem.getOwnerName());
            txt = (TextView) view.findViewById(R.id.bottomtext);

            txt.setTypeface(Typeface.DEFAULT_BOLD);
            txt.setText(schItem.getEventDetail());
            ImageView imgV = (ImageView) view.findViewById(R.id.canEdit);
            // The canEdit icon is null-checked because the shared row layout may lack it, while
            // llDropMenu and ivDropMenu are used unchecked.
            if (imgV != null) {
                imgV.setVisibility(View.VISIBLE);
                imgV.setImageResource(getIconResId(schItem));
            }
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.llDropMenu);
            imgV = (ImageView) view.findViewById(R.id.ivDropMenu);
            imgV.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMenuClickListener!=null){
                        mMenuClickListener.onMenuClickListener(v, position);
                    }
                }
            });

            MyPanelSwitcher.setScheduleFlick(false);

            return view;
        }

        public int getCount() {
            return listItems.size();
        }

        public ScheduleInfo getItem(int position) {
            return listItems.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        /**
         * 時間と日付を取得
         * @param sDateTime
         * @param eDateTime
         * @return
         */
        private String getSchTime(Calendar sDateTime, Calendar eDateTime){
            String fmtDateTime = "HH:mm";
            String sTime = Utility.getDateStr(fmtDateTime, sDateTime.getTimeInMillis());

            if (sDateTime.get(Calendar.YEAR) != eDateTime.get(Calendar.YEAR)){
                // Only the language is compared, so every Japanese-language locale gets the
                // numeric pattern whatever its region.
                if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
                    fmtDateTime = "yyyy/MM/dd HH:mm";
                }else {
                    fmtDateTime = "MMM dd, yyyy HH:mm";
                }
            } else if (sDateTime.get(Calendar.MONTH) != eDateTime.get(Calendar.MONTH)){
                if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
                    fmtDateTime = "MM/dd HH:mm";
                }else {
                    fmtDateTime = "MMM dd HH:mm";
                }
            } else if (sDateTime.get(Calendar.DAY_OF_MONTH) != eDateTime.get(Calendar.DAY_OF_MONTH)){
                if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
                    fmtDateTime = "MM/dd HH:mm";
                }else {
                    fmtDateTime = "MMM dd HH:mm";
                }
            }
            String eTime = Utility.getDateStr(fmtDateTime, eDateTime.getTimeInMillis());
            return (sTime + " - " + eTime);
        }

        /**
         * An unshared entry (share range "0") is always green. Shared entries are green_yellow or
         * green_red for the owner, and yellow or red for others, depending on edit permission.
         */
        private int getIconResId(ScheduleInfo item){
            int resId = R.drawable.ic_green ;
            if("0".equals(item.getShareRange())){
                resId = R.drawable.ic_green ;
            }else {
                if(item.isowner()){
                    if (item.isEditPermission()){
                        resId = R.drawable.ic_green_yellow ;
                    }else {
                        resId = R.drawable.ic_green_red ;
                    }
                }else {
                    if (item.isEditPermission()){
                        resId = R.drawable.ic_yellow ;
                    }else {
                        resId = R.drawable.ic_red ;
                    }
                }
            }
            return resId;
        }
    }
}
