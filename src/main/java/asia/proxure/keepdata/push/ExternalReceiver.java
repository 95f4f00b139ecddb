/*
 * Receives a push broadcast and passes its "message" extra to
 * MessageReceivingService.showMsgNotification. Broadcasts with no message are ignored.
 */
package asia.proxure.keepdata.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * GCMのプッシュ受信(com.google.android.c2dm.intent.RECEIVE)。
 * "message" の内容("time#updater#x" または "time#updater#file#new|modify")を通知に出す。
 */
public class ExternalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// メッセージを持たないGCMの通知(deleted_messages 等)は無視
		if (message != null) {
			MessageReceivingService.showMsgNotification(context, message);
		}
	}
}
