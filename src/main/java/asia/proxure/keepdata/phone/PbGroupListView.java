/*
 * Shows phone book groups in an expandable list with a personal header, one header per department
 * in mBusyoList, and a final company header, and fetches the data from the server when it is
 * missing. setPbgList is the entry point: if the data is not there it calls getPhonebookGroupList,
 * which checks the network and the feature flag and then either starts getPhonebookGroupThread or
 * fills empty lists. That thread loads groups and departments in the background and posts
 * run_procGetPbGroupThreadFinished, which calls setPbgList again with the loaded lists. Row menus
 * open the edit screen or start deletePbGroupThread, whose finished runnable reloads the list. The
 * worker threads and the handler callbacks share mBusyoList, mPbGroupList, m_dlgProg and result.
 */
package asia.proxure.keepdata.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ListComparator;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.PhonebookGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fendelia.R;

public class PbGroupListView extends ExpandableListView {
	
	// Activity
	private Context mContext;
	
	private CommPreferences mSharePrefs = null;					// settings data
	/**
	 * Stays null until a fetch finishes or getBusyoList is called; setPbgList starts a fetch while
	 * it is null.
	 */
	private List<CommFolderStatusHDP> mBusyoList = null;		// 取得部署リスト
	/**
	 * The fetch thread replaces this whole list, and the finished runnable passes it back into
	 * setPbgList.
	 */
	private List<PhonebookGroupInfo> mPbGroupList = null;		// 取得アドレス帳リスト
	
	private MyExpandableAdapter exAdapter = null;
	
	/**
	 * Created only if absent before a fetch or delete thread starts, so an overlapping request
	 * reuses the dialog already shown; each finished runnable dismisses it and sets it to null.
	 */
	private ProgressDialog m_dlgProg = null;				// 進捗表示
	/**
	 * Created on the constructing thread, so runnables posted from the worker threads run on that
	 * thread, where views may be changed.
	 */
	final Handler m_notify_handler = new Handler();			// プログレス表示ハンドラ
	/**
	 * Written by the worker threads and read by the finished runnables; 0 means success, and the
	 * other codes go to comErrorToast or the 409 dialog.
	 */
	private int result = 0;									// 処理結果

	private OnPbSearchListener pbSearchListener = null;		// コールバックリスナ
	
	public interface OnPbSearchListener {
        void OnSearchKeyInitListener();

        /**
         * mode receives the header position, not a share range value; pbGroup is null when a whole
         * header is chosen from the menu.
         */
        void OnSearchListener(int mode, PhonebookGroupInfo pbGroup);
    }
	
	public interface OnMenuClickListener {
        /**
         * The menu handler here treats childPosition -1 as no entry chosen, which leaves only the
         * list item in the popup.
         */
        void onMenuClickListener(View v, int groupPosition, int childPosition);
    }

	public PbGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		
		mSharePrefs = new CommPreferences(context);
		
		// A transparent cache hint and a null group indicator are used because getGroupView draws
		// its own expanded and collapsed icon; focusable items let the drop-menu area inside rows
		// take clicks.
		setCacheColorHint(0);
		setItemsCanFocus(true);
		setGroupIndicator(null);
	}
	
	// コールバックリスナー設定
	public void setOnPbSearchListener(OnPbSearchListener listener) {
        pbSearchListener = listener;
    }
	
	// 取得部署リスト
	public List<CommFolderStatusHDP> getBusyoList() {
		// Creates an empty list when none exists, which also satisfies the non-null department
		// check in setPbgList.
		if(mBusyoList == null) {
			mBusyoList = new ArrayList<CommFolderStatusHDP>();
		}
		return mBusyoList;
	}
	
	// 取得アドレス帳リスト
	public List<PhonebookGroupInfo> getPbGroupList() {
		// Null until a fetch has completed or the feature-disabled path has run.
		return mPbGroupList;
	}
	
	// アドレス帳を取得
	private void getPhonebookGroupList() {

		// ネット接続チェック
		if(!CommShowDialog.isNetworkConnected(mContext)) {
			// Without a network only the dialog is shown; the list and the search key are left as
			// they are.
			CommShowDialog.netWorkDialog(mContext);
			
		} else {
			// アドレス帳機能チェック
			if(mSharePrefs.isFuncDisable(mSharePrefs.getFuncPBookAndGroup()) == false) {
				if(m_dlgProg == null) {
					m_dlgProg = CommShowDialog.showProgDialog(mContext);
				}
				new getPhonebookGroupThread().start();
				
			} else {
				// With the feature disabled there is no server call; getBusyoList ensures a
				// non-null department list so setPbgList builds empty headers instead of calling
				// back into this method.
				mPbGroupList = new ArrayList<PhonebookGroupInfo>();
				getBusyoList();
				setPbgList(mPbGroupList);
			}
			
			// Runs as soon as the thread is started, not when it finishes, so the search key is
			// reset before the new data arrives.
			if(pbSearchListener != null)
				pbSearchListener.OnSearchKeyInitListener();
		}
	}
	
	// アドレス帳を設定
	public void setPbgList(List<PhonebookGroupInfo> pbGroupList) {
		
		// Either list missing means nothing is loaded yet; the fetch path later calls back here
		// with both set.
		if(pbGroupList == null || mBusyoList == null) {
			getPhonebookGroupList();
			return;
		}
		
		// An empty group list is also treated as not yet loaded and starts a fetch, unless the
		// address-book feature is disabled.
		if(pbGroupList.size() == 0 && !mSharePrefs.isFuncDisable(mSharePrefs.getFuncPBookAndGroup())) {
			// Without this check an empty result from an enabled feature would display as empty
			// headers instead of being fetched again.
			getPhonebookGroupList();
			return;
		}
		
		// groups and childs are parallel by index: 0 is personal, 1 to n follow mBusyoList order,
		// and the last is company. With two departments there are 4 headers and the company header
		// is at index 3.
		final List<String> groups = new ArrayList<String>();
		final List<List<PhonebookGroupInfo>> childs = new ArrayList<List<PhonebookGroupInfo>>();
		
		int i, j;
		PhonebookGroupInfo pbgInfo;
		
		// 個人グループ
		groups.add(mContext.getString(R.string.share_range_personal));
		childs.add(new ArrayList<PhonebookGroupInfo>());
		
		// 部署グループ
		for(i=0; i<mBusyoList.size(); i++) {
			groups.add(mContext.getString(R.string.group_name_prefix, mBusyoList.get(i).getName()));
			childs.add(new ArrayList<PhonebookGroupInfo>());
		}
		
		// 企業グループ
		groups.add(mContext.getString(R.string.share_range_kigyou));
		childs.add(new ArrayList<PhonebookGroupInfo>());
		
		// アドレス帳のセット
		for(i=0; i<pbGroupList.size(); i++) {
			pbgInfo = pbGroupList.get(i);

			// Entries whose share range is not "0", "1" or "2" are placed under no header.
			if("0".equals(pbgInfo.getShareRange())) {			// 個人の場合
				childs.get(0).add(pbgInfo);
				
			} else if("1".equals(pbgInfo.getShareRange())) {	// 部署の場合
				// A department entry goes under every header whose folder id equals its first
				// share target, using j+1 to skip the personal header; with no match it is not
				// shown.
				for(j=0; j<mBusyoList.size(); j++) {
					if(pbgInfo.getShareTarget1().equals(mBusyoList.get(j).getFolderId())) {
						childs.get(j+1).add(pbgInfo);
					}
				}
				
			} else if("2".equals(pbgInfo.getShareRange())) {	// 企業の場合 
				childs.get(childs.size()-1).add(pbgInfo);
			}
		}
		
		// After the first build only the data is swapped, so the listeners and adapter set below
		// stay attached.
		if(getAdapter() != null && exAdapter != null) {
			exAdapter.setPbGroupList(groups, childs);
			exAdapter.notifyDataSetChanged();
		
			
		} else {
			exAdapter = new MyExpandableAdapter(mContext, groups, childs);
			
			// アドレス帳クリック
			setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if(pbSearchListener != null)
						pbSearchListener.OnSearchListener(groupPosition, exAdapter.getChild(groupPosition, childPosition));
					return true;
				}
			});
	
			exAdapter.setMenuClickListener(new OnMenuClickListener() {
				@Override
				public void onMenuClickListener(View v, final int groupPosition, final int childPosition) {
					// The index values are action codes matched in onSelection, not popup
					// positions.
					final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
					DialogItemBean menuItem = new DialogItemBean();
					
					menuItem.setIndex(4);
					menuItem.setItemName(mContext.getString(R.string.popMenu_pb_list));
					menuItems.add(menuItem);
					
					// Edit/display and delete entries exist only for a real row, so cases 5 and 7
					// below always have a valid childPosition.
					if(childPosition != -1) {
						PhonebookGroupInfo pbGroup = exAdapter.getChild(groupPosition, childPosition);
						
						menuItem = new DialogItemBean();
						menuItem.setIndex(5);
						// Owners and users with edit permission get the edit label, others the
						// display label; only owners also get delete.
						if(pbGroup.isowner() || pbGroup.isEditPermission()) {
							menuItem.setItemName(ResouceValue.popMenuEdit(mContext, false));
						} else {
							menuItem.setItemName(ResouceValue.popMenuDisplay(mContext, false));
						}
						menuItems.add(menuItem);
						
						if(pbGroup.isowner()) {
							menuItem = new DialogItemBean();
							menuItem.setIndex(7);
							menuItem.setItemName(ResouceValue.popMenuDelete(mContext));
							menuItems.add(menuItem);
						}
					}
							
					MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(mContext, v);
					popup.setmMenuItems(menuItems);
					popup.showPopupView(150, 16.0F);
					popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
						
						@Override
						public void onSelection(int positon, long id) {
							// Maps the clicked popup position back to the item's code, because
							// positions shift when optional items are left out.
							switch(menuItems.get(positon).getIndex()) {
							case 4:		// 一覧
								if(pbSearchListener != null) {
									if(childPosition == -1)
										pbSearchListener.OnSearchListener(groupPosition, null);
									else
										pbSearchListener.OnSearchListener(groupPosition, exAdapter.getChild(groupPosition, childPosition));
								}
								break;
								
							case 5:		// 編集・表示
								editPbGroup(exAdapter.getChild(groupPosition, childPosition));
								break;
								
							case 7:		// 削除
								deletePbGroup(exAdapter.getChild(groupPosition, childPosition));
								break;
									
							default:
								break;
							}
						}
					});
				}
			});
			
			setAdapter(exAdapter);
		}
	}
	
	// アドレス帳編集
	private void editPbGroup(PhonebookGroupInfo pbGroupItem) {
		if(!CommShowDialog.isNetworkConnected(mContext)) {
			CommShowDialog.netWorkDialog(mContext);
		} else {
			// 一覧から編集画面を起動する
			int openMode;
			// A disabled feature forces mode 4 regardless of ownership; otherwise owner gives 2,
			// edit permission 3, and anything else 4.
			if(mSharePrefs.isFuncDisable(mSharePrefs.getFuncPBookAndGroup()))
				openMode = 4;
			else if(pbGroupItem.isowner())
				openMode = 2;
			else if(pbGroupItem.isEditPermission())
				openMode = 3;
			else
				openMode = 4;

			Intent intent = new Intent(mContext, PbGroupEditActivity.class);
			intent.putExtra("OPEN_MODE", openMode);
			// The current department list is set on the item object itself before it is put in the
			// intent.
			pbGroupItem.setBusyoList(mBusyoList);
			intent.putExtra("PBG_DATA", pbGroupItem);
			((Activity) mContext).startActivityForResult(intent, 7);
		}
	}
	
	// アドレス帳削除
	private PhonebookGroupInfo delPbGroupItem = null;
	/**
	 * Keeps the item in delPbGroupItem for deletePbGroupThread to read, and starts that thread
	 * only from the confirmation dialog's callback.
	 */
	private void deletePbGroup(PhonebookGroupInfo pbGroupItem) {
		if(!CommShowDialog.isNetworkConnected(mContext)) {
			CommShowDialog.netWorkDialog(mContext);
		} else {
			delPbGroupItem = pbGroupItem;

			CommShowDialog dialog = new CommShowDialog(mContext);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				@Override
				public void OnClickListener(int buttonId) {
					// buttonId is not checked, so each call of this callback starts a delete.
					if(m_dlgProg == null) {
						m_dlgProg = CommShowDialog.showProgDialog(mContext);
					}
					new deletePbGroupThread().start();
				}
			});
			dialog.deleteDialog(pbGroupItem.getGroupName(), 4);
		}
	}
	
	// Adapter
	private class MyExpandableAdapter extends BaseExpandableListAdapter {		

		/**
		 * Set once by setPbgList; each row's drop-menu click is forwarded to it.
		 */
		private OnMenuClickListener mMenuClickListener;
	    private LayoutInflater inflater;
	    private List<String> groups;
	    private List<List<PhonebookGroupInfo>> children;

	    public void setMenuClickListener(OnMenuClickListener listener) {
	    	mMenuClickListener = listener;
	    }
	    
	    /**
	     * Replaces both lists without notifying; the caller calls notifyDataSetChanged afterwards.
	     */
	    public void setPbGroupList(List<String> groups, List<List<PhonebookGroupInfo>> children) {
	        this.groups = groups;
	        this.children = children;
	    }

	    public MyExpandableAdapter(Context context, List<String> groups, List<List<PhonebookGroupInfo>> children) {
	        this.groups = groups;
	        this.children = children;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    
	    @Override
	    public boolean areAllItemsEnabled() {
	        return true;
	    }

	    @Override
	    public PhonebookGroupInfo getChild(int groupPosition, int childPosition) {
	        return children.get(groupPosition).get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    }

	    @Override
	    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            // Recycled rows are reused, so every field and the click listener below are set
	            // again on each bind.
	            convertView = inflater.inflate(R.layout.list_com_row, null);
	        }
	        
	        PhonebookGroupInfo child = getChild(groupPosition, childPosition);
	        
	        // 詳細
	        TextView tv = (TextView) convertView.findViewById(R.id.toptext);
	        tv.setText(child.getGroupDetail());
	        
	        // グループ名
	        TextView tv1 = (TextView) convertView.findViewById(R.id.bottomtext);
	        // setTextSize with a plain float is in scaled pixels.
	        tv1.setTextSize(20);
	        tv1.setText(child.getGroupName());
	        
	        // アイコン表示
	        ImageView image = (ImageView) convertView.findViewById(R.id.canEdit);
	        // The edit icon is optional in the row layout, so its absence is skipped.
	        if(image != null) {
	        	image.setVisibility(View.VISIBLE);
	        	image.setImageResource(getIconResId(child));
	        }
	        
            // メニュー表示
            LinearLayout llDropMenu = (LinearLayout) convertView.findViewById(R.id.llDropMenu);
            ImageView ivDropMenu = (ImageView) convertView.findViewById(R.id.ivDropMenu);
            ivDropMenu.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind so a recycled row reports its current
            // positions, not those of the row it last showed.
            llDropMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mMenuClickListener != null)
						mMenuClickListener.onMenuClickListener(view, groupPosition, childPosition);
				}
			});

	        return convertView;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	        return children.get(groupPosition).size();
	    }

	    @Override
	    public String getGroup(int groupPosition) {
	        return groups.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount() {
	        return groups.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.list_group_row, null);
	        }

	        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivIndicator);
	        // Stands in for the default group indicator turned off in the constructor.
	        if (isExpanded) {
	            imageView.setImageResource(R.drawable.ic_expanded);
	        } else {
	            imageView.setImageResource(R.drawable.ic_collapsed);
	        }

	        TextView txtGroup = (TextView) convertView.findViewById(R.id.txtGroup);
	        txtGroup.setText(getGroup(groupPosition));

	        return convertView;
	    }
	    
	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	    
	    /**
	     * An owned personal group gets green; other owned groups get green_yellow or green_red by
	     * edit permission; groups not owned get yellow or red. A department group owned without
	     * edit permission gives ic_green_red.
	     */
	    private int getIconResId(PhonebookGroupInfo item) {
	    	int imgId;
	    	if("0".equals(item.getShareRange()) && item.isowner()) {
	    		imgId = R.drawable.ic_green;
	    	} else if(item.isowner()) {
	    		if(item.isEditPermission()) {
	    			imgId = R.drawable.ic_green_yellow;
	    		} else {
	    			imgId = R.drawable.ic_green_red;
	    		}
	    	} else {
	    		if(item.isEditPermission()) {
	    			imgId = R.drawable.ic_yellow;
	    		} else {
	    			imgId = R.drawable.ic_red;
	    		}
	    	}
	    	return imgId;
	    }
	};
	
	// アドレス帳データを取得
	private class getPhonebookGroupThread extends Thread {

		@Override
		public void run() {
			CommResultInfo resultInfo;
			
			// Reset so a code from an earlier run cannot leak into this one.
			result = 0;
			
			CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
			
			// アドレス帳データを取得
			mPbGroupList = netSubUser.getPhonebookGroup();
			// A single entry with a nonzero error code stands for a failed request: 404 counts as
			// no groups, and any other code ends the run without loading departments.
			if(mPbGroupList.size() == 1) {
				int errCode = mPbGroupList.get(0).getErrorCode();
				if(errCode != 0) {
					if(errCode == 404)
						mPbGroupList.clear();
					else {
						result = errCode;
						m_notify_handler.post(run_procGetPbGroupThreadFinished);
						return;
					}
				}
			}
			
			// 部署グループを除外
			if(mSharePrefs.isFuncDisable(mSharePrefs.getFuncTrial())) {
				List<PhonebookGroupInfo> pbgList = new ArrayList<PhonebookGroupInfo>();
				for(PhonebookGroupInfo pbgInfo : mPbGroupList)
					if(!"1".equals(pbgInfo.getShareRange())) {
						pbgList.add(pbgInfo);
					}
				mPbGroupList = pbgList;
				mBusyoList = new ArrayList<CommFolderStatusHDP>();
				
			} else {
				// 部署リストを取得
				result = 0;
				// Sorting with the department comparator fixes the header order, since header
				// index j+1 follows this list.
				resultInfo = netSubUser.getFolderXML("/SHAREFOLDER", 1);
				if(resultInfo.getResCode() == 0) {
					mBusyoList = resultInfo.getFileInfoList();
					Collections.sort(mBusyoList, new ListComparator.BusyoList());
				} else {
					// 404 counts as having no departments; other errors end the run with that
					// code.
					if(resultInfo.getResCode() == 404)
						mBusyoList = new ArrayList<CommFolderStatusHDP>();
					else {
						result = resultInfo.getResCode();
						m_notify_handler.post(run_procGetPbGroupThreadFinished);
						return;
					}
				}
			}
			
			// Each path posts the finished runnable exactly once, so the progress dialog is always
			// dismissed.
			m_notify_handler.post(run_procGetPbGroupThreadFinished);
		}
	}
	
	final Runnable run_procGetPbGroupThreadFinished = new Runnable() {
		public void run() {
			
			// On failure the list keeps its old content, but the dialog is still dismissed and
			// comErrorToast gets result, 0 included.
			if(result == 0) {
				// アドレス帳表示
				setPbgList(mPbGroupList);
			}
			
			if(m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			CommShowDialog dialog = new CommShowDialog(mContext);
			dialog.comErrorToast(result);
		}
	};
	
	private class deletePbGroupThread extends Thread {
		@Override
		public void run() {
			CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
			// Reads the item stored by deletePbGroup just before the thread was started.
			result = netSubUser.deletePhoneBook(delPbGroupItem.getKeyID(), "PHONEBOOKGROUP");
			m_notify_handler.post(run_procDeletePbgFinished);
		}
	}
	
	final Runnable run_procDeletePbgFinished = new Runnable() {
		public void run() {
			if(m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			if(result == 0) {
				// Success reloads everything from the server, which also resets the search key
				// through the listener.
				getPhonebookGroupList();
			} else if(result == 409) {
				AlertDialog.Builder dlg=new AlertDialog.Builder(mContext);
				dlg.setTitle(R.string.group_del_title);
				dlg.setMessage(R.string.group_del_msg);
				dlg.setPositiveButton(R.string.btn_com_ok, null);
				dlg.show();
			} else {
				CommShowDialog dialog = new CommShowDialog(mContext);
				dialog.comErrorToast(result);
			}
		}
	};
}
