/*
 * Runs as a dialog-style activity that asks whether to sync offline items, and keeps
 * OfflineService's show-sync-dialog flag set while it is open. On confirm with a network
 * connection, it clears the flag and queues for download every item marked offline from both the
 * my-folder and share-folder lists. It then finishes itself through ActivityManager and posts code
 * 1 to OfflineService.refreshHandler. Without a connection it only shows an error alert and stays
 * open. Cancel, the back key and onDestroy all end with the flag cleared.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import jp.co.fendelia.R;

public class OfflineSyncDialog extends BaseActivity {

	private String mClassName = "OfflineSyncDialog";

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.offline_sync_dialog);
		
		// Outside touches are ignored, so the dialog closes only through the buttons, the back key
		// or onDestroy, each of which clears the flag.
		setFinishOnTouchOutside(false);
		OfflineService.setShowSyncDialog(true);
		
		// The runtime simple name replaces the literal, and this key is what finishActivty
		// receives on every close path.
		mClassName = this.getClass().getSimpleName();
		
		Button okBtn = (Button)findViewById(R.id.offline_sync_ok);
		Button cancelBtn = (Button)findViewById(R.id.offline_sync_cancel);
		
		okBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (CommShowDialog.isNetworkConnected(OfflineSyncDialog.this)) {
					OfflineService.setShowSyncDialog(false);
					for (OfflineFolderItem offlineFolderItem : OfflineService.offlineItems) {
						if (offlineFolderItem.isOffline()) {
							OfflineService.pushDownloadItemToQueue(offlineFolderItem);
						}
					}
					for (OfflineFolderItem offlineFolderItem : OfflineService.offlineShareItems) {
						if (offlineFolderItem.isOffline()) {
							OfflineService.pushDownloadItemToQueue(offlineFolderItem);
						}
					}
					
					ActivityManager.finishActivty(mClassName, OfflineSyncDialog.this);
					
					// The handler is null until a screen registers one, so the refresh message is
					// sent only when a listener exists.
					if (OfflineService.refreshHandler != null) {
						Message message = new Message();
						message.what = 1;
						OfflineService.refreshHandler.sendMessage(message);
					}
				} else {
					new AlertDialog.Builder(OfflineSyncDialog.this)
					.setTitle(R.string.offline_dialog_title_error)
					.setMessage(R.string.offline_dialog_message_networkerror)
					.setPositiveButton(R.string.btn_com_ok, null).show();
				}
			}
			
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OfflineService.setShowSyncDialog(false);
				ActivityManager.finishActivty(mClassName,OfflineSyncDialog.this);
			}
		});
		
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Back closes through ActivityManager instead of the default handling and returns
			// false; all other keys go to the superclass.
			ActivityManager.finishActivty(mClassName, this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Clearing the flag here also covers closes that bypass both buttons.
		OfflineService.setShowSyncDialog(false);
		super.onDestroy();
	}

}
