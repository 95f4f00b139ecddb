/*
 * Shows one day's reports as a list, loaded from the server. getReportList starts a
 * GetReportThread, which lists the server folder for the target date and downloads each report
 * file. The thread reads each file as UTF-8 XML, parses out the times, purpose and detail, and
 * sorts the entries by start time. It then posts run_procReportFinished, which binds the list
 * through setRptList. A tap opens the editor, and a long press offers edit, delete or copy; delete
 * runs RptDeleteThread, which posts run_procDeleteRptFinished. Worker threads and UI runnables
 * share mRptList, result, delRptItem and m_dlgProg, and the handler runs the runnables on the
 * thread that built the view.
 */
package asia.proxure.keepdata.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fendelia.R;

public class ReportListView extends ListView {

	private Context mContext;
	private ProgressDialog m_dlgProg;
	private CommPreferences mSharePrefs =null;
	/**
	 * Set by getReportList and read later by the worker thread, both for the server folder path
	 * and for the report path handed to the editor.
	 */
	private Calendar mTargetDate; //取得対象の年月日
	public List<ReportStatus> mRptList =null;
	private ReportAdapter rptAdapter = null;
	/**
	 * Bound to the looper of the thread that constructs the view, so worker threads hand their
	 * results back to that thread instead of touching dialogs or the adapter themselves.
	 */
	final Handler m_notify_handler = new Handler();
	/**
	 * 0 means success; any other value is a server or download code, or -1 when reading a
	 * downloaded file failed. Worker threads write it and the posted runnables read it.
	 */
	private int result=0;
	private CommCoreSubUser netSubUser =null;

	/**
	 * On error it only dismisses the progress dialog and shows the error toast for the code, so
	 * the rows already on screen stay. On success it binds the freshly built mRptList first and
	 * then dismisses the dialog.
	 */
	final Runnable run_procReportFinished = new Runnable() {
		public void run() {
			if (result != 0) {
				if (m_dlgProg != null) {
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
				CommShowDialog dialog  = new CommShowDialog(mContext);
				dialog.comErrorToast(result);
			}else{
				setRptList(mRptList);
				if (m_dlgProg != null) {
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
			}
		}
	};

	public List<ReportStatus> getRptList(){
		return mRptList;
	}

	public ReportListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		mSharePrefs = new CommPreferences(context);
		netSubUser = new CommCoreSubUser(context);
		setItemsCanFocus(true);
	}
	/**
	 * When the calendar function is disabled, no server call is made and an empty list is bound
	 * directly. Otherwise an existing progress dialog is reused rather than stacked.
	 */
	public void getReportList(Calendar targetDate) {
		mTargetDate = targetDate;

		if (!mSharePrefs.isFuncDisable(mSharePrefs.getFuncCalendar())) {
			if (m_dlgProg==null)m_dlgProg = CommShowDialog.showProgDialog(mContext);
			new GetReportThread().start();
		}else{
			mRptList = new ArrayList<ReportStatus>();
			setRptList(mRptList);
		}
	}
	private class GetReportThread extends Thread {
		@Override
		public void run() {
			AppBean bean = (AppBean) mContext.getApplicationContext();
			// A new list object is built each time, so the adapter keeps showing the previous list
			// until setRptList hands it the new one.
			mRptList = new ArrayList<ReportStatus>();
			result = 0;

			// Calendar.MONTH is zero-based, hence the +1; with %02d, a month index of 2 and day 5
			// give the segment "/03/05".
			String folderId = String.format("/FOLDER/%s/%4d/%02d/%02d",
					bean.getFolderReport(),
					mTargetDate.get(Calendar.YEAR),
					mTargetDate.get(Calendar.MONTH) + 1,
					mTargetDate.get(Calendar.DATE));

			// Response code 0 means the folder was listed; 404 is treated as "no reports that day"
			// and gives an empty list; any other code is stored in result.
			CommResultInfo resultInfo = netSubUser.getFolderXML(folderId, 1);
			if (resultInfo.getResCode() == 0) {
				List<CommFolderStatusHDP> netList = resultInfo.getFileInfoList();

				//取得したデータをリストに追加
				for (CommFolderStatusHDP rptItem:netList) {
					// Entries that FileTypeAnalyzer does not recognise as reports are skipped and
					// never downloaded.
					if(!FileTypeAnalyzer.isReport( rptItem.getName())) continue;
					int ret;
					ReportStatus item = new ReportStatus();
					item.setDate(rptItem.getDate());
					item.setName(rptItem.getName());
					item.setFolderId(rptItem.getResourceName());
					item.setFileSize4Req(rptItem.getFileSize());
					item.setTimeStamp(rptItem.getTimeStamp());
					//ファイルを取得する
					String localPath = "";
					// Without the cache, the file goes to the temp folder under its own name. With
					// the cache, the resource name loses its leading "/FILE" or "/SHAREFILE" and
					// gains the file extension, so "/FILE/123" with name "a.xml" becomes cacheDir
					// + "/123.xml". A name with no dot leaves localPath empty.
					if(!mSharePrefs.useCache()){
						localPath = bean.getPathTemp() + "/" + rptItem.getName();
					}else{
						int pos =item.getName().lastIndexOf(".");
						if(pos!=-1){
							String nameType = item.getName().substring(pos);
							String newName = item.getFolderId();
							if(newName.startsWith("/FILE")){
								newName = newName.replaceFirst("/FILE", "");
							}else{
								newName = newName.replaceFirst("/SHAREFILE", "");
							}
							localPath = bean.getPathCacheFile()+newName+nameType;
						}
					}
					ret = netSubUser.downloadFile(item.getFolderId(),
							item.getName(),
							item.getFileSize4Req(),
							item.getTimeStamp(),
							localPath,
							"1",
							1);
					// Files answering 404 or 409 are silently left out. Any other non-zero code
					// aborts the whole fetch, and the partial list is never bound.
					if (ret == 404 || ret == 409) {
						// 取得できないファイルは読み飛ばす
					}else{
						if (ret != 0) {
							result = ret;
							m_notify_handler.post(run_procReportFinished);
							return;
						}
					}
					if (ret == 0) {
						String dataXML = "";
						// The file is read one character at a time into a string. Any exception
						// ends the fetch with result -1.
						try {
							FileInputStream is = new FileInputStream(localPath);
							InputStreamReader in = new InputStreamReader(is,"UTF-8");

							int ch;
							while( (ch = in.read())!= -1){
								dataXML = dataXML + (char) ch;
							}
							in.close();
						} catch (Exception e) {
							result = -1;
							m_notify_handler.post(run_procReportFinished);
							return;
						}

						// The downloaded copy is removed once read, in both the temp and the cache
						// case; the XML now lives only in the item.
						Utility.deleteFile(localPath);

						item.setDataXML(dataXML);
						parseDailyReportXML(item);
						// Builds reportDir/yyyy/MM/dd/name from the target date. editRecord passes
						// this to the editor as PATH.
						String strFilePath = bean.getPathReport()+"/"+
								mTargetDate.get(Calendar.YEAR)+"/"+
								String.format("%02d",mTargetDate.get(Calendar.MONTH)+1)+"/"+
								String.format("%02d",mTargetDate.get(Calendar.DATE));
						item.setPath(strFilePath+"/"+item.getName());

						mRptList.add(item);

					}
				}
				//リストを"開始日時"をキーにして昇順ソート処理
				Collections.sort( mRptList, new Comparator<ReportStatus>(){
					public int compare(ReportStatus str1, ReportStatus str2) {
						return str1.getStartDateTime().compareTo(str2.getStartDateTime());
					}
				});
				m_notify_handler.post(run_procReportFinished);
				 }else if (resultInfo.getResCode() == 404) {
					 // Empties the new list, so a day without a folder binds zero rows instead of
					 // reporting an error.
					 mRptList.clear();
					 m_notify_handler.post(run_procReportFinished);
				 } else {
					 result = resultInfo.getResCode();
					 m_notify_handler.post(run_procReportFinished);
				 }
		}
	}

	/*
	 ***********************************************************************
	 * 日報XMLから開始・終了日時、目的、詳細を取り出す
	 ***********************************************************************
	 */
	private void parseDailyReportXML(ReportStatus item)  {
		// Each entity is checked by control type. A date control named startBtn or endBtn sets the
		// start or end time, and an empty date value falls back to the current time. Multiline
		// text sets the detail and single-line text sets the purpose. When several entities share
		// a type, the last one wins.
		List<DailyReportEntity> drEntityList = DailyReportXmlParse.getDailyReportEntity(mContext, 1, item.getDataXML());

		Calendar cal;
		for(int i = 0; i < drEntityList.size(); i++)  {

			DailyReportEntity drEntity = drEntityList.get(i);
			DailyReportControl drControl = drEntity.getControl();
			if (drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_DATE.ordinal()) {
				cal = Calendar.getInstance();
				if ((drEntity.getDateValue() != null) && !"".equals(drEntity.getDateValue())) cal = Utility.stringToDate(drEntity.getDateValue());
				if("startBtn".equals(drEntity.getName())){
					item.setStartDateTime(Utility.getDateStr("yyyy-MM-dd HH:mm", cal.getTimeInMillis()));
				}else if("endBtn".equals(drEntity.getName())){
					item.setEndDateTime(Utility.getDateStr("yyyy-MM-dd HH:mm", cal.getTimeInMillis()));
				}
			}else if (drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_MULTILINE_TEXT.ordinal()){
				item.setDailyDetail(drEntity.getValue());
			}else if (drControl.getControlType() == DailyReportControl.CTRLTYPE_TAG.CT_TEXT.ordinal()){
				item.setPurpose(drEntity.getValue());
			}
		}
	}

	private void setRptList(List<ReportStatus> rptList){
		// The first call creates the adapter and both listeners. Later calls only swap the list
		// and notify. The listeners look items up through rptAdapter, so they always see the
		// current rows.
		if(getAdapter()==null|| rptAdapter ==null){
			 rptAdapter  = new ReportAdapter(mContext, rptList);
			setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Taps are ignored while the panel switcher reports a flick in progress, so a
					// swipe does not open the editor.
					if(!MyPanelSwitcher.isScheduleFlick()){
						editRecord(rptAdapter.getItem(position));
					}
				}
			});
			setOnItemLongClickListener(new OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View v,
						int position, long id) {
					longClickPopUp(rptAdapter.getItem(position));
					// Returning true consumes the long press, so the plain click handler does not
					// also fire.
					return true;
				}
			});
			 setAdapter(rptAdapter);
		}else{
			rptAdapter.setRptList(rptList);
			rptAdapter.notifyDataSetChanged();
		}
	}
	private void longClickPopUp(final ReportStatus rptItem){
  		//編集・削除・複製のメニューを表示する
      CharSequence[] str_items = {"\u7de8\u96c6", "\u524a\u9664", "\u8907\u88fd"};
      new AlertDialog.Builder(mContext)
      .setTitle(rptItem.getName())
      .setItems(str_items,
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              	// The index follows the order of str_items: 0 edits, 1 deletes and 2 copies the
              	// report.
              	switch(which){
          			case 0:
          				editRecord(rptItem);
          			break;
          			case 1:
          				deleteReport(rptItem);
          			break;
          			case 2:
          				copyRecord(rptItem);
          			break;
          			default:
          				break;
          		}
              }
          })
      .show();
	}
	 /**
     ****編集イベント
     ***********************************************************************
*/
  private void editRecord(ReportStatus rptItem){
  	// Editing needs the network; without it only the network dialog is shown. mContext must be an
  	// Activity, because the result comes back to it under request code 9.
  	if(!CommShowDialog.isNetworkConnected(mContext)){
  		CommShowDialog.netWorkDialog(mContext);
  	}else{
          Intent intent = new Intent(mContext, DailyReportEditView.class);
          intent.putExtra("MODE",1);//どのActivityからの利用かをセット
          intent.putExtra("FOLDERID",rptItem.getFolderId());
          intent.putExtra("TIMESTAMP",rptItem.getTimeStamp());
          intent.putExtra("DATA",rptItem.getDataXML());
          intent.putExtra("PATH",rptItem.getPath());
          ((Activity) mContext).startActivityForResult(intent, 9);

      }
  }
  /**
   ****複製イベント：選択した日付で新規作成する
   ***********************************************************************
   */
	private void copyRecord(final ReportStatus rptItem){
		// The picker starts on today's date, not on the report's date.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		final DatePicker datePicker = new DatePicker(mContext);
		datePicker.init(mYear, mMonth, mDay, null);

		new AlertDialog.Builder(mContext)
		.setTitle(ResouceValue.selectDateTitle())
		.setView(datePicker)
		.setPositiveButton(ResouceValue.btnComConf(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// DatePicker months are zero-based, hence the +1. The parts are joined with
					// hyphens into a year-month-day string.
					String strDate=Utility.FormatInt4(datePicker.getYear()) + "-" +
							Utility.FormatInt2(datePicker.getMonth() + 1) + "-" +
							Utility.FormatInt2(datePicker.getDayOfMonth());

					Intent intent = new Intent(mContext, DailyReportEditView.class);

					// Mode 3 sends only the chosen date and the source XML, with no FOLDERID or
					// TIMESTAMP, so the editor is not pointed at the existing server file.
					intent.putExtra("MODE",3);//どのActivityからの利用かをセット
					intent.putExtra("DATE",strDate);
					intent.putExtra("DATA",rptItem.getDataXML());
					((Activity) mContext).startActivityForResult(intent, 9);
				}
			})
			.setNegativeButton(ResouceValue.btnComCancel(), new DialogInterface.OnClickListener(){
				// Cancel just closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}
  /**
   ****削除イベント：サーバから削除
     ***********************************************************************
  */
  private void deleteReport(ReportStatus rptItem){
	  	if(!CommShowDialog.isNetworkConnected(mContext)){
	  		CommShowDialog.netWorkDialog(mContext);
	  	}else{
	  		// Stored in a field because RptDeleteThread and run_procDeleteRptFinished read the
	  		// item after this method returns.
	  		delRptItem =rptItem;
	  		CommShowDialog dialog  = new CommShowDialog(mContext);
	  		dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				public void OnClickListener(int buttonId) {
					// The delete thread starts only from the confirmation dialog's click callback.
					if (m_dlgProg==null) m_dlgProg = CommShowDialog.showProgDialog(mContext);
			        new RptDeleteThread().start();
				}
			});
	  		dialog.deleteDialog(rptItem.getName(), 6);
	  	}
  }
  private ReportStatus delRptItem = null;
  private class RptDeleteThread extends Thread {
  	@Override
  	 public void run() {
  		result = netSubUser.delete(delRptItem.getFolderId(),false);
       	m_notify_handler.post(run_procDeleteRptFinished);
  	}
  }
  /**
   * Always dismisses the progress dialog first. On failure it shows a server-error toast and
   * leaves the list as it is. On success it removes the item from mRptList and rebinds the list.
   */
  final Runnable run_procDeleteRptFinished = new Runnable() {
      public void run() {
    	if (m_dlgProg != null) {
    		m_dlgProg.dismiss();
    		m_dlgProg = null;
    	}
      	if (result != 0) {
			Toast.makeText(mContext,
					ResouceValue.serverError(), Toast.LENGTH_LONG).show();
      	} else {
      		mRptList.remove(delRptItem);
      		setRptList(mRptList);
      	}
      }
  };
  /**
   * Holds the given list by reference. Rows are indexed by position, and getItemId returns that
   * position.
   */
  public class ReportAdapter extends BaseAdapter{

  	private LayoutInflater inflater;
	private List<ReportStatus> listItems;

  	public void setRptList(List<ReportStatus> rptList){
  		listItems = rptList;
  	}
  	public ReportAdapter(Context context, List<ReportStatus> rptList) {
  		listItems = rptList;
  		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	}
  	public int getCount() {
  		return listItems.size();
  	}

  	public ReportStatus getItem(int position) {
  		return listItems.get(position);
  	}
  	 public long getItemId(int position) {
         return position;
	}
  	public View getView(int position, View convertView, ViewGroup parent) {
  		View view = convertView;

  		// A recycled row view is reused as is; only a missing one is inflated.
  		if (view == null) {
  			view = inflater.inflate(R.layout.list_com_row, null);
  		}

  		ReportStatus rptItem = getItem(position);

  		// 上段部
  		TextView txtRptTime = (TextView) view.findViewById(R.id.toptext);
  		// The top line shows the range as "start - end", using the formatted strings set by
  		// parseDailyReportXML.
  		txtRptTime.setText(rptItem.getStartDateTime() + " - " + rptItem.getEndDateTime());

  		// 中段部
  		TextView txtPurpose = (TextView) view.findViewById(R.id.middletext);
  		txtPurpose.setText(rptItem.getPurpose());
  		txtPurpose.setTypeface(Typeface.DEFAULT_BOLD);

  		// 詳細部
  		TextView txtDetail = (TextView) view.findViewById(R.id.bottomtext);
  		txtDetail.setText(rptItem.getDailyDetail());
  		return view;
  	}
  }

}
