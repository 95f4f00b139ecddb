/*
 * Binds offline folder entries to list rows, showing an icon, display name, remaining offline time
 * and download status, plus a checkbox that toggles offline mode and a button that queues a
 * download. A checkbox click writes the flag onto the item, posts the item to the static
 * cancelHandler when it is unchecked, and asks OfflineService.refreshHandler to redraw. The static
 * isTurnOffFromTime clears offline flags once their time window has passed, and addSyncDataToQueue
 * calls it before queueing syncs. Remaining time is the global myfolder time plus a per-item hour
 * offset, shown in days, hours, minutes or seconds.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import asia.proxure.keepdata.OfflineFolderItem.statusType;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser.folderType;

import java.util.List;

import jp.co.fendelia.R;

public class OfflineListAdapter extends ArrayAdapter<OfflineFolderItem> {
	private Context mContext = null;
	private LayoutInflater _inflater;
	/**
	 * Click listeners read items from this list by position, while row content comes from getItem,
	 * which reads the list given to the superclass.
	 */
	private List<OfflineFolderItem> listItems;
	/**
	 * Assigned from outside this class; it receives a Message whose obj is an item just switched
	 * off, both from the row checkbox and from isTurnOffFromTime. While it is null, no cancel
	 * message is sent.
	 */
	public  static Handler cancelHandler = null;

	public OfflineListAdapter(Context context, List<OfflineFolderItem> offlineList) {
		super(context, 0, offlineList);

		mContext = context;
		listItems = offlineList;
		_inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces only the list used for the bounds check and the click listeners; the superclass
	 * keeps the list passed to the constructor.
	 */
	public void setOfflineList(List<OfflineFolderItem> offlineList) {
		listItems = offlineList;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById; init stores the holder as
	 * the view's tag, and getView reads it back from there.
	 */
	static class ViewHolder
	{
		ImageView imgView;
		TextView tvTop;
		TextView tvMiddle;
		TextView tvBottom;
		CheckBox chkBox;
		ImageButton iBtnSync;
		

		public void init(View view,ViewHolder vHolder)
		{
			vHolder.imgView = (ImageView) view.findViewById(R.id.ivFolderIcon);
			vHolder.tvTop = (TextView) view.findViewById(R.id.toptext);
			vHolder.tvMiddle = (TextView) view.findViewById(R.id.middletext);
			vHolder.tvBottom = (TextView) view.findViewById(R.id.bottomtext);
			vHolder.chkBox = (CheckBox) view.findViewById(R.id.checkboxCanDownload);
			vHolder.iBtnSync = (ImageButton) view.findViewById(R.id.btnItemSync);
			view.setTag(vHolder);
			
		}

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		// A position beyond listItems produces no row.
		if (listItems == null  || position >= listItems.size()) 
		{
			return null;
		}
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.offline_setting_row, null);
			vHolder = new ViewHolder();
			vHolder.init(convertView,vHolder);
			
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		final OfflineFolderItem dataInfo = getItem(position);
		// Any folder type other than FOLDER gets the shared-folder icon.
		if (dataInfo.getFolderType() == folderType.FOLDER) {
			vHolder.imgView.setImageResource(R.drawable.icon_folder);
		}
		else {
			vHolder.imgView.setImageResource(R.drawable.icon_folder_share);
		}
		vHolder.tvTop.setText(dataInfo.getDispName(getContext()));

		vHolder.tvMiddle.setText(getOffLineRemainingTime(getContext(), dataInfo.getExpiretime(), dataInfo.getFolderType()));
		vHolder.tvBottom.setTypeface(Typeface.DEFAULT_BOLD);
		
		String strStatus = getStatusString(getContext(), dataInfo); 
				
		// While syncing, a progress suffix is added; for example, 3 of 10 files done appends
		// (3/10).
		if (dataInfo.getStatus() == statusType.SYNC) {
			strStatus += "(" + dataInfo.getCurrDownloadCount()
							+ "/" + dataInfo.getDownloadCount() + ")";
		}
		vHolder.tvBottom.setText(strStatus);
		

		vHolder.chkBox.setChecked(dataInfo.isOffline());
		// The listener is replaced on every bind, so the captured position matches the row's
		// current item. Unchecking notifies cancelHandler with the item, and every click then asks
		// OfflineService to refresh.
		vHolder.chkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				boolean isChecked = checkBox.isChecked();
				
				OfflineFolderItem dataInfo2 = listItems.get(position);
				dataInfo2.setOffline(isChecked);

				if (!isChecked && cancelHandler != null) {
				Message message = new Message();
				message.obj = listItems.get(position);
				cancelHandler.sendMessage(message);
				}

				if (OfflineService.refreshHandler != null) {
					OfflineService.refreshHandler.sendEmptyMessage(0);
				}
			}
		});

		vHolder.iBtnSync.setEnabled(dataInfo.isOffline());
		// Resets the service cancel flag, then queues the item for download. Without a network, an
		// error dialog is shown and nothing is queued.
		vHolder.iBtnSync.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				OfflineService.cancelFlag = false;
				if (CommShowDialog.isNetworkConnected(mContext) == false) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.offline_dialog_title_error)
							.setMessage(R.string.offline_dialog_message_networkerror)
							.setPositiveButton(R.string.btn_com_ok, null).show();

					return;
				}
				
				OfflineService.pushDownloadItemToQueue(listItems.get(position));
			}
		});

		// When isOfflineMyFolderAllowed() is true, the my-folder checkbox is enabled. When it is
		// false, the checkbox and button are forced off.
		if (Utility.getOfflineConfig().isDisableOffline() == false) {
			// This policy block runs after the item's own state was applied, so the config can
			// override a checked box or an enabled button.
			if (dataInfo.getFolderType() == folderType.FOLDER) {
				boolean bFlg = Utility.getOfflineConfig().isOfflineMyFolderAllowed();
				vHolder.chkBox.setEnabled(bFlg);
				if (bFlg == false) {
					vHolder.chkBox.setChecked(bFlg);
					vHolder.iBtnSync.setEnabled(bFlg);
				}
			}
			else {
				if (Utility.getOfflineConfig().isOfflineShareFolderAllowed() == true) {
					// The share-folder offline flag decides the controls: 0 disables and unchecks
					// both; 2 locks the checkbox checked and also writes true into the item; 1
					// leaves the checkbox editable. Any other value keeps the states set earlier.
					if (dataInfo.getOfflineflg() == 0) {
						vHolder.chkBox.setEnabled(false);
						vHolder.chkBox.setChecked(false);
						vHolder.iBtnSync.setEnabled(false);
					}
					else if (dataInfo.getOfflineflg() == 2) {
						vHolder.chkBox.setEnabled(false);
						dataInfo.setOffline(true);
						vHolder.chkBox.setChecked(true);
					}
					else if (dataInfo.getOfflineflg() == 1) {
						vHolder.chkBox.setEnabled(true);
					}
				}
				else {
					vHolder.chkBox.setEnabled(false);
					vHolder.chkBox.setChecked(false);
					vHolder.iBtnSync.setEnabled(false);
				}
			}
		}
		else {
			// With offline disabled globally, both controls are disabled and unchecked, but the
			// item's own offline flag is left unchanged.
			vHolder.chkBox.setEnabled(false);
			vHolder.chkBox.setChecked(false);
			vHolder.iBtnSync.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * All my-folder items switch off together once the global deadline passes, whereas
	 * share-folder items are tested one by one with their own hour offset. Every switched-off item
	 * is posted to cancelHandler. A share item with flag 2 keeps its offline flag but is still
	 * posted.
	 */
	public static void isTurnOffFromTime() {
		if (OfflineListAdapter.isTurnOffLineData() == true
				&& Utility.getOfflineConfig().isOfflineMyFolderAllowed())  {
			for(final OfflineFolderItem item : OfflineService.offlineItems) {
				if (item.isOffline()) {
					item.setOffline(false);
					if(cancelHandler != null){
						Message message = new Message();
						message.obj = item;
						cancelHandler.sendMessage(message);
					}
				}
			}
		}

		if (Utility.getOfflineConfig().isOfflineShareFolderAllowed())  {
			for(final OfflineFolderItem item : OfflineService.offlineShareItems) {
				if (item.isOffline() && OfflineListAdapter.isTurnOffLineData(item.getExpiretime()) == true) {
					if (item.getOfflineflg() != 2) {
						item.setOffline(false);
					}
					if(cancelHandler != null){
						Message message = new Message();
						message.obj = item;
						cancelHandler.sendMessage(message);
					}
				}
			}
		}
	}

	/**
	 * True only when the expiry setting is nonzero and the configured myfolder time already lies
	 * in the past; a setting of 0 means no expiry.
	 */
	private static boolean isTurnOffLineData() {
		if (Utility.getOfflineConfig().getDisableUsecacheExpire() != 0) {
			long sTime = Utility.getOfflineConfig().getMyfoldertime() - System.currentTimeMillis();
			if (sTime < 0) {
				return true;
			}
		}
		return false;
	}

	// itemTime is in hours; the difference to the global expiry shifts the deadline
	private static boolean isTurnOffLineData(int itemTime) {
		// An item time of 0 means no limit. Example: item 48 and global 24 move the deadline 24 h
		// past myfoldertime; if that time was 10 h ago, sTime is +14 h and the result is false.
		// The 60L factors keep the product in long.
		if (itemTime != 0) {
			itemTime = itemTime - Utility.getOfflineConfig().getDisableUsecacheExpire();
			long sTime = Utility.getOfflineConfig().getMyfoldertime() - System.currentTimeMillis() + itemTime*60L*60L*1000L;
			if (sTime < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * My folders use the global expiry hours instead of their own, so their offset becomes zero
	 * and the deadline is myfoldertime itself. A time of 0 shows the no-limit text.
	 */
	private static String getOffLineRemainingTime(Context context, int time, folderType type) {
		if (type== folderType.FOLDER){
			time = Utility.getOfflineConfig().getDisableUsecacheExpire();
		}
		
		

		String strOffLineTime = context.getString(R.string.offline_info_limit_time);
		if (time == 0) {
			strOffLineTime += context.getString(R.string.offline_info_time_nolimit);
		}
		else {
			time = time - Utility.getOfflineConfig().getDisableUsecacheExpire(); 
			// Seconds left until myfoldertime, plus the hour offset in seconds. Example: 2 h left,
			// item 30 and global 24 give 7200 + 6*3600 = 28800 s.
			long costTime = (Utility.getOfflineConfig().getMyfoldertime() - System.currentTimeMillis())/1000;
			costTime = costTime + time*60*60;

			strOffLineTime += getRemainingTime(context, costTime);
		}
		return strOffLineTime;
	}

	/**
	 * time is in seconds, and a negative value means expired. The largest nonzero unit is chosen;
	 * for example, 100000 s gives 1666 min, which is 1 day plus (1666/60)%24 = 3 hours.
	 */
	private static String getRemainingTime(Context context, long time) {
		String strRemainingTime = "";
		if (time < 0) {
			strRemainingTime = context.getString(R.string.offline_info_time_none);
		}
		else {
			long time1 = time/60;
			if (time1/24/60 > 0) {
				strRemainingTime = context.getString(R.string.offline_info_time_day,
						time1/24/60, 
						(time1/60)%24);
			}
			else if (time1/60 > 0) {
				strRemainingTime = context.getString(R.string.offline_info_time_hour,
						time1/60,
						time1%60);
			}
			else if(time1 > 0) {
				// This case shows whole minutes together with the leftover seconds of the original
				// time.
				strRemainingTime = context.getString(R.string.offline_info_time_min,
						time1,
						time%60);
			}
			else if(time >= 0) {
				// Under a minute, only the seconds count is shown, with the unit text appended.
				strRemainingTime = time%60 + context.getString(R.string.offline_info_time_sec);
			}
			else {
				strRemainingTime = context.getString(R.string.offline_info_time_none);
			}

		}
		return strRemainingTime;
	}

	/**
	 * Each status maps to its own text. SYNC reads as downloading only when this exact item
	 * instance heads the download queue; otherwise it gets the download_out text. An unmatched
	 * status yields an empty string.
	 */
	private String getStatusString(Context context, OfflineFolderItem item) {
		if (item.getStatus() == statusType.INIT) {
			return context.getString(R.string.offline_info_download_init);
		} else if (item.getStatus() == statusType.WAIT) {
			return context.getString(R.string.offline_info_download_wait);
		} else if (item.getStatus() == statusType.CHECKING) {
			return context.getString(R.string.offline_info_download_checking);
		} else if (item.getStatus() == statusType.SYNC) {
			if (OfflineService.getDownloadQueue() != null && OfflineService.getDownloadQueue().size() > 0) {
				OfflineFolderItem  itemDown = OfflineService.getDownloadQueue().get(0);
				if (item == itemDown){
				return context.getString(R.string.offline_info_download_downloading);
				}
			}
			return context.getString(R.string.offline_info_download_download_out);
		} else if (item.getStatus() == statusType.NEEDCHECK) {
			return context.getString(R.string.offline_info_download_needcheck);
		}

		 else if (item.getStatus() == statusType.SYNCFAILD) {
				return context.getString(R.string.offline_info_download_failed);
		}
		 else if (item.getStatus() == statusType.DOWNLOADFINISH) {
			 return context.getString(R.string.offline_info_download_finish);
	 }
		return "";
	}
}
