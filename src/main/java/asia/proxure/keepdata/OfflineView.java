/*
 * Shows offline download progress for the my-folder and shared-folder lists. A static handler,
 * registered in onCreate as OfflineService.refreshHandler, receives result codes from the service.
 * Error codes 409 (with 4093 folded into it), 404, 14, 13 and 99 become an alert over
 * ActivityManager.currentActivity, or a toast on the running service when there is no current
 * activity. Code 0 rebinds both adapters to the service lists. onCreate ties a checkbox and two
 * load buttons to the offline config and sizes each list to its full content height. The adapters
 * are static so the handler can reach them, and onDestroy releases them.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import asia.proxure.keepdata.util.Utility;

import jp.co.fendelia.R;

/*******************************************************************************
 * オフラインの進捗状況一覧
 * 
 ******************************************************************************/
public class OfflineView extends BaseActivity {
	/** マイフォルダオフラインアダプター */
	private static OfflineListAdapter adapter = null;
	/** 共有フォルダオフラインアダプター */
	private static OfflineListAdapter shareAdapter = null;
	/** 共有フォルダのオフライン読込ボタン */
	private Button btnShareFolderLoad;
	/** マイフォルダのオフライン読込みボタン */
	private Button btnMyFolderLoad;
	/**
	 * The handler is static so the service can post to it without holding a live activity; it
	 * works only through the static adapters and ActivityManager.
	 */
	static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Context showContext = null;
			// For code 1 the context stays null; for every other code, the foreground activity,
			// when there is one, hosts the alert.
			if (msg.what != 1 && ActivityManager.currentActivity != null) {
				showContext = ActivityManager.currentActivity;
			}
			
			/* 4093 は 409 と同じ扱い */
			if(msg.what == 4093){
				// Overwriting what in place mutates the caller's Message, and the switch then
				// treats it as 409.
				msg.what = 409;
			}
			
			switch (msg.what) {
			case 409:
				// Each error branch falls back to a toast on the service, and shows nothing when
				// neither an activity nor the service exists.
				if (showContext != null) {
					new AlertDialog.Builder(showContext)
							.setTitle(R.string.offline_dialog_title_error)
							.setMessage(R.string.offline_dialog_message_fileold)
							.setPositiveButton(R.string.btn_com_ok, null)
							.show();
				} else {
					if (OfflineService.offlineService != null) {
						Toast.makeText(OfflineService.offlineService,
								R.string.offline_dialog_message_fileold,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 404:
				int msgId = R.string.offline_dialog_message_foldernotexist;
				// 表示するメッセージを決定
				if (msg.arg1 == 1) {
					// Only arg1 equal to 1 selects the file message; any other arg1 keeps the
					// folder message.
					msgId = R.string.offline_dialog_message_filenotexist;
				}

				if (showContext != null) {
					new AlertDialog.Builder(showContext)
							.setTitle(R.string.offline_dialog_title_error)
							.setMessage(msgId)
							.setPositiveButton(R.string.btn_com_ok, null)
							.show();
				} else {
					if (OfflineService.offlineService != null) {
						Toast.makeText(OfflineService.offlineService, msgId,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 14:
				if (showContext != null) {
					new AlertDialog.Builder(showContext)
							.setTitle(R.string.offline_dialog_title_error)
							.setMessage(R.string.no_sdcard_msg)
							.setPositiveButton(R.string.btn_com_ok, null)
							.show();
				} else {
					if (OfflineService.offlineService != null) {
						Toast.makeText(OfflineService.offlineService,
								R.string.no_sdcard_msg, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case 13:
				if (showContext != null) {
					new AlertDialog.Builder(showContext)
							.setTitle(R.string.offline_dialog_title_error)
							.setMessage(R.string.offline_dialog_message_lotofdata)
							.setPositiveButton(R.string.btn_com_ok, null)
							.show();
				} else {
					if (OfflineService.offlineService != null) {
						Toast.makeText(OfflineService.offlineService,
								R.string.offline_dialog_message_lotofdata,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 99:
				if (showContext != null) {
					new AlertDialog.Builder(showContext)
							.setTitle(R.string.offline_dialog_title_error)
							.setMessage(R.string.offline_dialog_message_networkerror)
							.setPositiveButton(R.string.btn_com_ok, null)
							.show();
				} else {
					if (OfflineService.offlineService != null) {
						Toast.makeText(OfflineService.offlineService,
								R.string.offline_dialog_message_networkerror,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 0:
				// The adapters are null before onCreate and after onDestroy, so a refresh with no
				// open screen is skipped.
				if (adapter != null) {
					adapter.setOfflineList(OfflineService.offlineItems);
					adapter.notifyDataSetChanged();
				}

				if (shareAdapter != null) {
					shareAdapter
							.setOfflineList(OfflineService.offlineShareItems);
					shareAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		// A custom title feature must be requested before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.offlinelist);
		MyActionBar myActionBar = new MyActionBar(window);
		myActionBar.dispActionBar(R.string.top_offline,false);

		// Registering here lets service results and refresh code 0 reach this screen's adapters.
		OfflineService.refreshHandler = handler;
		
		ScrollView svOfflineView = (ScrollView)findViewById(R.id.svOfflineView);
		svOfflineView.smoothScrollTo(0,0);
		
		//オフラインファイルの上限否確認ダイアログを保存
		CheckBox checkBoxCheck = (CheckBox)findViewById(R.id.checkboxCheckIsOver);
		
		// With no config the box defaults to checked, but the null check below then closes the
		// screen anyway.
		if (Utility.getOfflineConfig()!= null)
			checkBoxCheck.setChecked(Utility.getOfflineConfig().isShowCheckOverDialog());
		else
			checkBoxCheck.setChecked(true);
		
		
		checkBoxCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cBox = (CheckBox) v;
				// Each click writes the checkbox state straight into the shared config.
				Utility.getOfflineConfig().setShowCheckOverDialog(cBox.isChecked());
				
			}
		});
		
		// This check comes after the checkbox setup; the return skips the button and list setup
		// when there is no config.
		if (Utility.getOfflineConfig() == null) {
			ActivityManager.finishActivty(this.getClass()
					.getSimpleName(), this);
			return;
		}

        this.btnMyFolderLoad=(Button)findViewById(R.id.btnMyFolderLoad);
        // Whether the button is enabled depends on the config permission; the network is checked
        // again on each click.
        this.btnMyFolderLoad.setEnabled(Utility.getOfflineConfig().isOfflineMyFolderAllowed());
        this.btnMyFolderLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommShowDialog.isNetworkConnected(OfflineView.this)){
					new AlertDialog.Builder(OfflineView.this)
		            .setTitle(R.string.offline_dialog_title_error)
		            .setMessage(R.string.offline_dialog_message_networkerror)
		            .setPositiveButton(R.string.btn_com_ok, null)
		            .show();
				} else {
					// Only items flagged offline are queued; the others are left as they are.
					for (OfflineFolderItem offlineFolderItem : OfflineService.offlineItems) {
						if (offlineFolderItem.isOffline()) {
							OfflineService
									.pushDownloadItemToQueue(offlineFolderItem);
						}
					}
				}
			}
		});
        
        this.btnShareFolderLoad=(Button)findViewById(R.id.btnShareFolderLoad);
        this.btnShareFolderLoad.setEnabled(Utility.getOfflineConfig().isOfflineShareFolderAllowed());
        this.btnShareFolderLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommShowDialog.isNetworkConnected(OfflineView.this)){
					new AlertDialog.Builder(OfflineView.this)
		            .setTitle(R.string.offline_dialog_title_error)
		            .setMessage(R.string.offline_dialog_message_networkerror)
		            .setPositiveButton(R.string.btn_com_ok, null)
		            .show();
				} else {
					for (OfflineFolderItem offlineFolderItem : OfflineService.offlineShareItems) {
						if (offlineFolderItem.isOffline()) {
							OfflineService
									.pushDownloadItemToQueue(offlineFolderItem);
						}
					}
				}
			}
		});
		
		ListView lvMyFloder = (ListView) findViewById(R.id.myfolderlist);
		adapter = new OfflineListAdapter(OfflineView.this,
				OfflineService.offlineItems);
		lvMyFloder.setAdapter(adapter);

		// ListのLow heightを設定する
		int totalHeight =0;
		// Each row is measured without constraints, and 1 pixel is added per row for the divider.
		// For example, 3 rows of 48 px give 147 px. The list is then fixed to that height so it
		// shows every row inside the ScrollView instead of scrolling on its own.
		int count = adapter.getCount();
		for (int index = 0; index < count; index++) {
			View listItem = adapter.getView(index, null, lvMyFloder);
			listItem.measure(0, 0);

			totalHeight += 1 +listItem.getMeasuredHeight();
		}
		lvMyFloder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, totalHeight));

		ListView lvShareFloder = (ListView) findViewById(R.id.sharefolderlist);
		shareAdapter = new OfflineListAdapter(OfflineView.this,
				OfflineService.offlineShareItems);
		lvShareFloder.setAdapter(shareAdapter);

		// ListのLow heightを設定する
		totalHeight =0;
		// totalHeight is reset first so the share list gets its own height, computed the same way.
		count = shareAdapter.getCount();
		for (int index = 0; index < count; index++) {
			View listItem = shareAdapter.getView(index, null, lvShareFloder);
			listItem.measure(0, 0);

			totalHeight += 1 +listItem.getMeasuredHeight();
		}
		lvShareFloder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, totalHeight));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		OfflineListAdapter.isTurnOffFromTime();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		ListView lvMyFloder = (ListView) findViewById(R.id.myfolderlist);
		// A static adapter is cleared only while it is still bound to this instance's list, so a
		// newer OfflineView that has already replaced it keeps its own adapter.
		if (lvMyFloder != null && adapter != null && lvMyFloder.getAdapter() == adapter) {
			adapter = null;
		}
		ListView lvShareFloder = (ListView) findViewById(R.id.sharefolderlist);
		if (lvShareFloder != null && shareAdapter != null && lvShareFloder.getAdapter() == shareAdapter) {
			shareAdapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back closes through ActivityManager and returns false; other keys go to the
			// superclass.
			ActivityManager.finishActivty(this.getClass()
					.getSimpleName(), this);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}	
}
