/*
 * Service that, when created, fetches a GCM registration id off the main thread and stores it
 * under "token" in the default shared preferences. When it is destroyed with push display enabled,
 * it deletes the token on the server from a new thread. The static showMsgNotification turns a
 * '#'-separated push payload into notification text. It posts a notification whose tap opens
 * PushMsessageConfrimDialog, carrying the raw payload as the "message" extra. onBind returns null,
 * so the service can only be started, not bound.
 */
package asia.proxure.keepdata.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import asia.proxure.keepdata.HandleBootReceiver;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.fendelia.R;

public class MessageReceivingService extends Service
{
    private GoogleCloudMessaging gcm = null;
    private SharedPreferences prefesToken = null;
    /**
     * Static counter used as both the notification id and the PendingIntent request code, so each
     * notification gets its own entry and intent within the process.
     */
    private static int notifId = 0;

    @Override
    public void onCreate()
    {
        super.onCreate();
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        prefesToken = PreferenceManager.getDefaultSharedPreferences(this);
        // Called after gcm and prefesToken are assigned, because the background task uses both.
        register();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private void register()
    {
        // gcm.register blocks on the network, so it runs in doInBackground. On IOException the
        // stored token is left unchanged, and the returned value is not used.
        new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                try
                {
                    String registrationId = gcm
                            .register(getString(R.string.project_number));
                    Log.i("registrationId", registrationId);
                    // 登録済かチェック
                    if (registrationId != null)
                    {
                        // commit writes synchronously, which is acceptable on this background
                        // thread.
                        SharedPreferences.Editor edit = prefesToken.edit();
                        edit.putString("token", registrationId);
                        edit.commit();
                    }
                } catch (IOException e)
                {
                    Log.i("Registration Error", e.getMessage());
                }
                return true;
            }
        }.execute(null, null, null);
    }

    // サービス終了時
    @Override
    public void onDestroy()
    {
        // deleteToken is a network call, so it runs on a new thread while the service shuts down.
        if(AppCommon.dispPushMessage())
        {
            Thread t = new Thread()
            {
                public void run()
                {
                    CommCoreSubUser netSubUser = new CommCoreSubUser( getApplicationContext() );
                    netSubUser.deleteToken(false);
                }
            };
            t.start();
        }
    }
    
    /**
     * Three fields (time#update#x) select the chat format and ignore the third field. Four fields
     * (time#update#file#action) select the new-file or modified-file format by action, so
     * "t#u#f#new" gives NEW_FILE with t, u and f. Any other action or field count leaves the text
     * empty.
     */
    protected static void showMsgNotification( Context context , String receivedMessage )
    {
        Intent intentAction = new Intent( context , PushMsessageConfrimDialog.class );
        String[] serverMsg = receivedMessage.split( "#" );
        String contentText = "";
        String time = "";
        String update = "";
        String file = "";
        String fileAction = "";
        if ( serverMsg.length == 3 )
        {
            time = serverMsg[0];
            update = serverMsg[1];
            contentText = context.getString(R.string.NEW_CHAT_NOTIFICATION_FORMAT, time, update );
            // The extra is added only for three or four fields; otherwise the dialog receives null
            // and closes itself.
            intentAction.putExtra( "message", receivedMessage );
        }
        else if (serverMsg.length == 4)
        {
            time = serverMsg[0];
            update = serverMsg[1];
            file = serverMsg[2];
            fileAction = serverMsg[3];
            if ("new".equals(fileAction))
            {
                contentText = context.getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, time, update, file);
            } else if ("modify".equals(fileAction))
            {
                contentText = context.getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, time, update, file);
            }
            intentAction.putExtra( "message", receivedMessage );
        }
        // Post-increment, so the first notification uses 0.
        int notifNumber = notifId++;
        PendingIntent pIntent = PendingIntent.getActivity( context, notifNumber, intentAction,
                134217748 );
        // 通知をビルド
        Notification.Builder nBuilder = new Notification.Builder(context);
        // The builder is passed to HandleBootReceiver.showCommonNotification along with the same
        // id that was used for the intent.
        nBuilder.setSmallIcon(ResouceValue.iconNotifyicon() );
        nBuilder.setAutoCancel(true);
        nBuilder.setContentTitle(context.getString(R.string.app_name));
        nBuilder.setContentText(contentText);
        nBuilder.setContentIntent(pIntent);
        // 通知を発行
        HandleBootReceiver.showCommonNotification(context, nBuilder, notifNumber,context.getString(R.string.word_push_alert_title));
    }
}
