/*
 * A ListView that lists phonebook share ranges as tappable rows and passes the tapped row's
 * PhonebookGroupInfo to an OnPbSearchListener. Calling setShareRangeList with null checks the
 * network, shows a progress dialog and starts GetBusyoThread, which fetches the "/SHAREFOLDER"
 * folder list and builds the row list. The thread posts run_procGetBusyoThreadFinished to
 * m_notify_handler, and on success that Runnable calls setShareRangeList again with the built
 * list. The fields result, mBusyoList and mPbGroupList are written on the worker thread and read
 * in that posted Runnable.
 */
package asia.proxure.keepdata.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.PhonebookGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fendelia.R;

public class PbGroupListViewToCtc extends ListView{

	private Context				mContext;
	private List<CommFolderStatusHDP>	mBusyoList = null;
	private List<PhonebookGroupInfo> mPbGroupList = null;
	private ShareRangeAdapter	srAdapter = null;	
	private ProgressDialog 		m_dlgProg = null;
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the view, and
	 * posted Runnables run on that thread.
	 */
	final Handler 				m_notify_handler = new Handler();
	/**
	 * 0 means the last fetch succeeded; any other value is the server response code, which is
	 * passed to the error toast.
	 */
	private int					result = 0;
	private OnPbSearchListener  pbSearchListener = null;


	/**
	 * Shows each group name in bold in the bottom text and hides the top text; getItemId returns
	 * the position itself.
	 */
	private class ShareRangeAdapter extends BaseAdapter {
		private LayoutInflater 				inflater=null;
		private List<PhonebookGroupInfo>	listItems;
		
		public void setPbGroupList(List<PhonebookGroupInfo> listItems){
			this.listItems = listItems;
		}
		
		
		public ShareRangeAdapter(Context context, List<PhonebookGroupInfo> listItems) {
			this.listItems = listItems;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows skip the inflate, but every row still sets its visibility, font and
			// text, so no stale values are left over.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_com_row, null);
			
			TextView topTxt = (TextView)convertView.findViewById(R.id.toptext);
			topTxt.setVisibility(View.GONE);
			TextView bottomTxt = (TextView)convertView.findViewById(R.id.bottomtext);
			bottomTxt.setTypeface(Typeface.DEFAULT_BOLD);
			bottomTxt.setTextSize(16);
			bottomTxt.setText(getItem(position).getGroupName());
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			return listItems.size();
		}
		@Override
		public PhonebookGroupInfo getItem(int position) {
			return listItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	
	public PbGroupListViewToCtc(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		setCacheColorHint(0);
		setItemsCanFocus(true);
	}
	
	
	public List<PhonebookGroupInfo> getPbGroupList(){
		return mPbGroupList;
	}
	
	
	public void setOnPbSearchListener(OnPbSearchListener pbSearchListener){
		this.pbSearchListener = pbSearchListener;
	}

	private void getBusyoList(){
			
		// Without a network the dialog is shown and nothing is loaded, so the list stays
		// unchanged.
		if (!CommShowDialog.isNetworkConnected(mContext)) {
			CommShowDialog.netWorkDialog(mContext);
		}else{
			// An existing progress dialog is reused, so repeated calls do not stack dialogs.
			if(m_dlgProg==null){
				m_dlgProg = CommShowDialog.showProgDialog(mContext);
			}
			new GetBusyoThread().start();
		}
	}
	
	// 所属部署リスト取得スレッド
	private class GetBusyoThread extends Thread {
		public void run() {
			result = 0;

			CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);

			result = 0;
			CommResultInfo resultInfo = netSubUser.getFolderXML("/SHAREFOLDER", 1);
			if (resultInfo.getResCode() != 0){
				// A 404 is read as "no folders" and still yields the two fixed rows. Any other
				// failure skips building the list, so mPbGroupList keeps its previous value.
				if(resultInfo.getResCode() != 404){

					result = resultInfo.getResCode();
					m_notify_handler.post(run_procGetBusyoThreadFinished);
					return;
				}
				
				mBusyoList = new ArrayList<CommFolderStatusHDP>();
			}else{
				mBusyoList = resultInfo.getFileInfoList();
				Collections.sort(mBusyoList, new ListComparator.BusyoList());
			}
			
			
			// The two fixed rows always come first. For example, folders A and B give four rows:
			// kigyou ("2"), personal ("0"), A, B.
			mPbGroupList = new ArrayList<PhonebookGroupInfo>();			
			
			PhonebookGroupInfo srItem = new PhonebookGroupInfo();
			srItem.setGroupName(mContext.getString(R.string.share_range_kigyou));
			srItem.setGroupDetail("");
			srItem.setKeyID("2");
			srItem.setShareRange("2");
			mPbGroupList.add(srItem);
			
			srItem = new PhonebookGroupInfo();
			srItem.setGroupName(mContext.getString(R.string.share_range_personal));
			srItem.setGroupDetail("");
			srItem.setKeyID("0");
			srItem.setShareRange("0");
			mPbGroupList.add(srItem);
	
			for (int i = 0; i < mBusyoList.size(); i++){
				srItem = new PhonebookGroupInfo();
				srItem.setGroupName(mContext.getString(R.string.group_name_prefix, mBusyoList.get(i).getName()));
				srItem.setGroupDetail("");
				srItem.setKeyID(mBusyoList.get(i).getFolderId());
				// Folder rows use share range "1", with the folder id as both key and first share
				// target.
				srItem.setShareRange("1");
				srItem.setShareTarget1(mBusyoList.get(i).getFolderId());
				mPbGroupList.add(srItem);
			}
			
			m_notify_handler.post(run_procGetBusyoThreadFinished);
		}
	}
	

	final Runnable run_procGetBusyoThreadFinished = new Runnable(){
		public void run(){

			if (result == 0){
				// A failed fetch leaves the adapter untouched; only the dialog is dismissed and
				// the toast is shown.
				setShareRangeList(mPbGroupList);
			}
						
			if(m_dlgProg!=null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			CommShowDialog dialog = new CommShowDialog(mContext);
			dialog.comErrorToast(result);
		}
	};
	
	
	public void setShareRangeList(List<PhonebookGroupInfo> pbGroupList){
		// null starts a fetch instead of binding; the fetch later calls back here with a real
		// list.
		if(pbGroupList == null){
			getBusyoList();
		}else{
			// The click listener is installed only with the first adapter. It reads srAdapter at
			// click time, so later swapped lists are still reported correctly.
			if (getAdapter() == null || srAdapter == null){
				srAdapter = new ShareRangeAdapter(mContext, pbGroupList);
				setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						if(pbSearchListener != null){
							pbSearchListener.OnSearchListener(srAdapter.getItem(position));
						}
					}
				});
				setAdapter(srAdapter);
			}else{
				// Later calls swap the adapter's list in place and refresh the rows.
				srAdapter.setPbGroupList(pbGroupList);
				srAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public interface OnPbSearchListener{
		public void OnSearchListener(PhonebookGroupInfo selectedInfo);
	}
}
