/*
 * ListView that fetches the schedule entries for one day on a worker thread, sorts them and shows
 * them through the inner ScheduleAdapter; tapping a row or its drop-menu opens the input screen or
 * deletes the entry. getScheduleList starts GetScheduleThread, which fills mSchList and result and
 * posts run_procScheduleFinished to the handler; that runnable either shows an error toast or
 * calls setSchList. Deleting runs deleteSchedule, a confirm dialog, SchDeleteThread and
 * run_procDeleteSchFinished, which on success sets isSchChanged and reloads the same date. The
 * worker threads and the posted runnables share result, mSchList, delSchItem and m_dlgProg.
 */
package asia.proxure.keepdata.newschedule;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.CommPreferences;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.ListComparator;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.ResouceValue;
import asia.proxure.keepdata.Utility;
import asia.proxure.keepdata.calendar.ScheduleInputView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;
import jp.co.ixberix.shareserver.CommCoreSubUser;
import jp.co.ixberix.shareserver.ScheduleInfo;

public class ScheduleListView extends ListView {
	private Context mContext;
	private CommPreferences mSharePrefs = null;
	private List<ScheduleInfo> mSchList = null;
	/**
	 * Set true after a successful delete and never reset here, so the owner of the view can tell
	 * the day's entries changed.
	 */
	public boolean isSchChanged = false;
	
	private ScheduleAdapter schAdapter = null;
	
	private ProgressDialog m_dlgProg = null;
	
	/**
	 * Created with the view, so it is bound to the constructing thread's looper; worker threads
	 * post their finish runnables through it so the UI is touched on that thread.
	 */
	final Handler m_notify_handler = new Handler();
	private Calendar mTargetDate;
	
	/**
	 * Status shared by the worker threads and the finish runnables; 0 means success.
	 */
	private int result = 0; // 戻り値

	private CommCoreSubUser netSubUser = null;
	
	public ScheduleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSharePrefs = new CommPreferences(mContext);
		netSubUser = new CommCoreSubUser(context);
		setItemsCanFocus(true);
	}
	
	public List<ScheduleInfo> getSchList(){
		return mSchList;
	}
	
	// 指定の日付に対するスケージュールを取得
	public void getScheduleList(Calendar target){
		
		this.mTargetDate = target;
		// With the calendar function disabled, no fetch is made and an empty list is shown.
		if(!mSharePrefs.isFuncDisable(mSharePrefs.getFuncCalendar()))
		{
			// Reuses a dialog that is already showing, so a reload started after a delete does not
			// stack a second one.
			if(m_dlgProg == null){
				m_dlgProg = CommShowDialog.showProgDialog(mContext);
			}
			
			GetScheduleThread sch_thread = new GetScheduleThread();
			sch_thread.start();
		}
		else{
			mSchList = new ArrayList<ScheduleInfo>();
			setSchList(mSchList);
		}
	}	
	
	private class GetScheduleThread extends Thread{
	
		@Override
		public void run() {				
			result = 0;
			
			CommCoreSubUser commCoreSubUser = new CommCoreSubUser(mContext);
			// Calendar.MONTH is zero-based, hence +1: a target of 5 March passes (year, 3, 5).
			mSchList = commCoreSubUser.getSchedule(mTargetDate.get(Calendar.YEAR), mTargetDate.get(Calendar.MONTH)+1, mTargetDate.get(Calendar.DATE));
			// A one-element result can be a status marker: error code 0 means a real entry, 404
			// means no schedules and the list is emptied, and any other code goes into result and
			// the thread returns before sorting.
			if(mSchList.size() == 1 )
			{
				int errCode = 0;
				errCode = mSchList.get(0).getErrorCode();
				//404はスケジュールなし、それ以外はエラー
				if(errCode != 0)
				{				
					if(errCode != 404){
						result = errCode;
						m_notify_handler.post(run_procScheduleFinished);
						return;
					}
					mSchList.clear();					
				}
			}
			
			Collections.sort(mSchList,new ListComparator.ScheduleList());
			
			m_notify_handler.post(run_procScheduleFinished);
			
		}
	}
	
	final Runnable run_procScheduleFinished = new Runnable(){
		public void run() {
			// On error the displayed list is left unchanged; only the dialog is dismissed and a
			// toast shown.
			if(result != 0){
				if(m_dlgProg != null){
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
				//Show error
				CommShowDialog mErrorDialog = new CommShowDialog(mContext);	
				mErrorDialog.comErrorToast(result);
			}else{
				setSchList(mSchList);
				if(m_dlgProg != null){
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
			}
		}
	};
	
	private void setSchList(List<ScheduleInfo> mSchList){
		// Requiring both means the adapter and its listeners are built once; later loads only swap
		// the list and notify.
		if(getAdapter() != null && schAdapter != null){
			schAdapter.setSchList(mSchList);
			schAdapter.notifyDataSetChanged();
		}else{
			schAdapter = new ScheduleAdapter(mContext,mSchList);
			setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// スケジュールがフリックされたときクリックイベントをdisable
					if(!MyPanelSwitcher.isScheduleFlick()){
						ScheduleInfo schInfo = schAdapter.getItem(position);
						editRecord(schInfo);
					}
				}});
			schAdapter.setMenuClickListener(new OnMenuClickListener() {
				
				@Override
				public void onMenuClickListener(View v, final int position) {
					final ScheduleInfo schInfo = schAdapter.getItem(position);
					final List<DialogItemBean> menuItems = loadMenuList(schInfo);
					
					MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(mContext,v);
					popup.setmMenuItems(menuItems);
					popup.showPopupView(150, 16.0F);
					popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
						
						@Override
						public void onSelection(int positon, long id) {
							// Maps the popup position back to the entry's index; loadMenuList only
							// uses 0 and 2, matching SchMenu.
							int menuId = menuItems.get(positon).getIndex();
							switch (menuId) {
							case SchMenu.EDIT:
								editRecord(schInfo);
								break;
							case SchMenu.DELETE:
								deleteSchedule(schInfo);
								break;
							default:
								break;
							}
							
						}
					});
					
				}
			});
			setAdapter(schAdapter);
		}
	}

	private static class SchMenu{
		static final int EDIT = 0;
		/**
		 * No value 1 exists; these must stay equal to the indices set in loadMenuList.
		 */
		static final int DELETE = 2;
	}
	
	/**
	 * An owner gets Edit (index 0) and Delete (index 2); anyone else gets one entry at index 0,
	 * labelled Edit or Display according to edit permission.
	 */
	private List<DialogItemBean> loadMenuList(ScheduleInfo schItem){
		List<DialogItemBean> menuList = new ArrayList<DialogItemBean>();
		
		if(schItem.isowner()){//made by myself
			
			DialogItemBean menuEdit = new DialogItemBean();
			menuEdit.setIndex(0);
			menuEdit.setItemName(ResouceValue.popMenuEdit(mContext, false));
			menuList.add(menuEdit);
			
			DialogItemBean menuDelete = new DialogItemBean();
			menuDelete.setIndex(2);
			menuDelete.setItemName(ResouceValue.popMenuDelete(mContext));
			menuList.add(menuDelete);
		}else{
			
			DialogItemBean menuEdit = new DialogItemBean();
			menuEdit.setIndex(0);
			if (schItem.isEditPermission()) {
				menuEdit.setItemName(ResouceValue.popMenuEdit(mContext, false));
			}
			else {
				menuEdit.setItemName(ResouceValue.popMenuDisplay(mContext, false));
			}
			menuList.add(menuEdit);
		}
		
		return menuList;
	}
	
	private void editRecord(ScheduleInfo schItem) {
		if (!CommShowDialog.isNetworkConnected(mContext)) {
			CommShowDialog.netWorkDialog(mContext);
		} else {
			// 4 when the calendar function is disabled or the user may only view, 2 for the owner,
			// 3 for a non-owner with edit permission; an owner with the function enabled gets 2.
			int openMode = 4;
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

			Intent intent = new Intent(mContext, ScheduleInputView.class);
			intent.putExtra("OPEN_MODE", openMode);
			// mContext must be an Activity for this cast; the result arrives at that activity's
			// onActivityResult with request code 8.
			intent.putExtra("SCH_DATA", schItem);
			((Activity) mContext).startActivityForResult(intent,
					8);
		}
	}
	
	private void deleteSchedule(ScheduleInfo schItem) {
		if (!CommShowDialog.isNetworkConnected(mContext)) {
			CommShowDialog.netWorkDialog(mContext);
		} else {
			// Kept in a field because SchDeleteThread reads it after the dialog is confirmed.
			delSchItem = schItem;
			CommShowDialog dialog = new CommShowDialog(mContext);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

				@Override
				public void OnClickListener(int vRet) {
					if (null == m_dlgProg) {
						m_dlgProg = CommShowDialog.showProgDialog(mContext);
					}

					SchDeleteThread del_sch_thread = new SchDeleteThread();
					del_sch_thread.start();
				}
			});
			dialog.deleteDialog(delSchItem.getEventDetail(), 5);
		}
	}
	
	/**
	 * Holds the entry chosen for deletion until SchDeleteThread sends it; a newer choice replaces
	 * it.
	 */
	private ScheduleInfo delSchItem = null;
	private class ScheduleAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context mContext;
		private List<ScheduleInfo> listItems;
		private OnMenuClickListener mMenuClickListener;


		public void setMenuClickListener(OnMenuClickListener listener) {
			
			this.mMenuClickListener = listener;
		}

		public void setSchList(List<ScheduleInfo> schList){
			listItems = schList;
		}
		
		public ScheduleAdapter(Context context, List<ScheduleInfo> schList){
			mContext = context;
			listItems = schList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
	        	// Rows are recycled, so every visible field below is set again on each call.
	        	convertView = inflater.inflate(R.layout.list_noicon_row, null);
	    	} 
			
			final ScheduleInfo schItem = getItem(position);

			FrameLayout flIcon = (FrameLayout) convertView.findViewById(R.id.flIcon);
			flIcon.setVisibility(View.GONE);
			
			TextView tv = (TextView) convertView.findViewById(R.id.toptext);
			// All-day entries show a fixed label instead of a time range; both forms append
			// getPosition().
			if (schItem.isAllDay()) {
				tv.setText(mContext.getString(R.string.schedule_checkbox)+"  "+schItem.getPosition());
			}
			else {
				tv.setText(getSchTime(schItem.getStartDateTime(), schItem.getEndDateTime()) +"  "+schItem.getPosition());
			}
			TextView tv1 = (TextView) convertView.findViewById(R.id.middletext);
			tv1.setVisibility(View.VISIBLE);
			String shareRange = ResouceValue.shareRange(mContext, schItem.getShareRange());
			tv1.setText("["+shareRange+"] - "+mContext.getString(R.string.input_otheruser)+schItem.getUserName());
			tv = (TextView) convertView.findViewById(R.id.bottomtext);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setText(schItem.getEventDetail());
			
			ImageView image = (ImageView) convertView.findViewById(R.id.canEdit);
			if(image != null){
				image.setVisibility(View.VISIBLE);
				image.setImageResource(getIconResId(schItem));
			}

			LinearLayout llDropMenu = (LinearLayout) convertView.findViewById(R.id.llDropMenu);
			ImageView ivDropMenu = (ImageView) convertView.findViewById(R.id.ivDropMenu);
			ivDropMenu.setVisibility(View.VISIBLE);
			// Re-attached on every call so a recycled row reports its current position.
			llDropMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mMenuClickListener != null) {
						mMenuClickListener.onMenuClickListener(v, position);
					}
					
				}
			});
			
			// Rendering clears the flick flag that onItemClick checks.
			MyPanelSwitcher.setScheduleFlick(false);
			return convertView;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public ScheduleInfo getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The start is always HH:mm; the end format widens at the first field that differs: a
		 * different year adds the full date, a different month or day adds month and day, and the
		 * same day keeps HH:mm. With a Japanese default locale, 09:00 to 10:00 on 6 March gives
		 * "09:00 - 03/06 10:00".
		 */
		public String getSchTime(Calendar sDateTime, Calendar eDateTime) {
			String fmt = "HH:mm";
			
			String sTime = Utility.getDateStr(fmt, sDateTime.getTimeInMillis());
			String eTime = null;

			if(sDateTime.get(Calendar.YEAR) != eDateTime.get(Calendar.YEAR)) {
				// A Japanese default locale gets numeric dates; any other gets month names.
				if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
					fmt = "yyyy/MM/dd HH:mm";
				}
				else {
					fmt = "MMM dd, yyyy HH:mm";
				}
				eTime = Utility.getDateStr(fmt, eDateTime.getTimeInMillis());
			}
			else if(sDateTime.get(Calendar.MONTH) != eDateTime.get(Calendar.MONTH)) {
				if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
					fmt = "MM/dd HH:mm";
				}
				else {
					fmt = "MMM dd HH:mm";
				}
				eTime = Utility.getDateStr(fmt, eDateTime.getTimeInMillis());
			}
			else if(sDateTime.get(Calendar.DATE) != eDateTime.get(Calendar.DATE)) {
				if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
					fmt = "MM/dd HH:mm";
				}
				else {
					fmt = "MMM dd HH:mm";
				}
				eTime = Utility.getDateStr(fmt, eDateTime.getTimeInMillis());
			}
			else {
				eTime = Utility.getDateStr(fmt, eDateTime.getTimeInMillis());
			}
			return sTime + " - " + eTime;
		}
		
	    /**
	     * Share range "0" gives plain green; otherwise the icon follows ownership and edit
	     * permission: green-yellow or green-red for the owner, yellow or red for others.
	     */
	    private int getIconResId(ScheduleInfo item) {
	      int resId = 0;
	      if ("0".equals(item.getShareRange())) {
	        resId = R.drawable.ic_green;
	      } else {
	        if (item.isowner()) {
	          if (item.isEditPermission()) {
	            resId = R.drawable.ic_green_yellow;  // 作成 & 編集権限あり（別の人に）
	          } else {
	            resId = R.drawable.ic_green_red;  // 作成 & 編集権限なし（別の人に）
	          }
	        } else {
	          if (item.isEditPermission()) {
	            resId = R.drawable.ic_yellow;  // 作成とも限らない、編集権限あり
	          } else {
	            resId = R.drawable.ic_red;  // 読取りのみ
	          }
	        }
	      }
	      return resId;
	    }
		
	}
	
	private class SchDeleteThread extends Thread{
		@Override
		public void run() {
			
			//スケジュールの削除API呼び出し
			result = netSubUser.deleteSchedule(delSchItem);
			
							
			m_notify_handler.post(run_procDeleteSchFinished);
		}
	}
	
	final Runnable run_procDeleteSchFinished = new Runnable(){
		public void run() {
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			// Success reloads the same date through getScheduleList, which shows a new progress
			// dialog.
			if(result != 0){
				CommShowDialog dialog = new CommShowDialog(mContext);	
				dialog.comErrorToast(result);	
			}else{
				isSchChanged = true;
				getScheduleList(mTargetDate);
			}
		}
	};
	/**
	 * Callback from the adapter's drop-menu area to the list view, carrying the tapped view and
	 * the row position.
	 */
	public interface OnMenuClickListener{
		public void onMenuClickListener(View v,int position);

	}
}
