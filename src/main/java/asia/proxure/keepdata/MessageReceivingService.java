/*
 * Android service that registers the device with Google Cloud Messaging when it is created and
 * stores the returned token under "token" in the default shared preferences. Static helpers turn
 * push payloads into notifications and alert dialogs. Payloads are split on '#': four fields
 * (date, time, name, and type "new" or "modify") describe a file event, and three fields a chat
 * message. saveToLog stores the payload in the static Message field, and postServerNotification
 * reads that field rather than its extras argument, so the store must come first.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.fendelia.R;

public class MessageReceivingService extends Service {

    /**
     * Latest received payload text; postServerNotification builds its notification from this field
     * and forwards it to TopMain in the intent.
     */
    public static String Message = null;
    /**
     * Incremented for each notification and used as both the notification id and the PendingIntent
     * request code, so earlier notifications are neither replaced nor share an intent.
     */
    private static int notID = 0;
    private GoogleCloudMessaging gcm;
    /**
     * Static and set in onCreate, so the background registration task can write the token; it
     * stays null until a service instance has been created.
     */
    public static SharedPreferences savedValues;

    /**
     * Service Created
     */
    @Override
    public void onCreate() {
            super.onCreate();
            // gcm and savedValues are assigned before register because its background task uses
            // both.
            gcm = GoogleCloudMessaging.getInstance(getBaseContext());
            savedValues = PreferenceManager.getDefaultSharedPreferences(this);
            register();
    }

    /**
     * Stores the received message and shows it on the notification bar
     */
    protected static void saveToLog(Bundle extras, Context context) {
            // Null extras are ignored. A bundle without "message" makes getString return null, and
            // postServerNotification then returns without posting anything.
            if (extras != null) {
                    Message = extras.getString("message");
                    postServerNotification(extras, context);
            }
    }

    /**
     * Shows a dialog only for four-field payloads of type "new" or "modify"; any other payload is
     * ignored. For "a#b#c#new", the format receives time "a", update "b" and name "c". The context
     * must be able to host a dialog, which in practice means an activity.
     */
    public static void showPushAlert(String msgString, Context context) {
        String message = "";
        // String.split drops trailing empty fields, so "x#y#z#" yields three parts, not four.
        String[] serverMsg = msgString.split("#");
        String type;
        if (serverMsg.length == 4) {
            String time = serverMsg[0];
            String update = serverMsg[1];
            String name = serverMsg[2];
            type = serverMsg[3];
            if (type.equals("new")) {
                message = context.getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, time, update, name);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                                                 .setTitle(R.string.word_push_alert_title)
                                                                 .setMessage(message).setPositiveButton(
                                                                         R.string.btn_com_ok,
                                                                         new DialogInterface.OnClickListener() {

                                                                        	     // The OK button only closes the dialog.
                                                                        	     public void onClick(DialogInterface dialoginterface, int i) {
                                                                        	     }
                                                                         });
                alertDialog.show();
            } else if (type.equals("modify")) {
                message = context.getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, time, update,
                        name);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                                                 .setTitle(R.string.word_push_alert_title)
                                                                 .setMessage(message).setPositiveButton(
                                                                         R.string.btn_com_ok,
                                                                         new DialogInterface.OnClickListener() {

                                                                        	     public void onClick(DialogInterface dialoginterface, int i) {
                                                                        	     }
                                                                         });
                alertDialog.show();
            }
        }
    }

    protected static void postServerNotification(Bundle extras, Context context) {
    	NotificationManager mNotificationManager;

    	NotificationCompat.Builder builder;
            String strMsg = null;
            String message = Message;
            if (message == null) {
                return;
            }
            String date = null;
            String time = null;
            String name = null;
            String type = null;
            // Post-increment: the first notification uses id 0, the next id 1, and so on.
            int mNotId = notID++;
            String[] serverMsg = message.split("#");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context;
            // CLEAR_TOP brings an existing TopMain forward instead of stacking a copy.
            Intent intentAction = new Intent(context, TopMain.class);
            intentAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (serverMsg.length == 4) {
                date = serverMsg[0];
                time = serverMsg[1];
                name = serverMsg[2];
                type = serverMsg[3];
                // A four-field payload whose type is neither "new" nor "modify", or a payload with
                // other than three or four fields, leaves strMsg null and the intent without the
                // extra; the notification is still posted.
                if (type.equals("new")) {
                    strMsg = context.getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, date, time, name);
                } else if (type.equals("modify")) {
                    strMsg = context.getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, date, time, name);
                }
                intentAction.putExtra("message", Message);
            }
            if (serverMsg.length == 3) {
                date = serverMsg[0];
                time = serverMsg[1];
                strMsg = context.getString(R.string.NEW_CHAT_NOTIFICATION_FORMAT, date, time);
                intentAction.putExtra("message", Message);
            }
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, mNotId, intentAction,
                    PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_CATEGORIES | Intent.FILL_IN_PACKAGE);
            // The title is always the app name; the text is the formatted message chosen above.
            builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon)
                                                             .setContentTitle(context.getString(R.string.app_name)).setContentText(strMsg);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            Notification note = builder.getNotification();
            note.defaults = Notification.DEFAULT_SOUND;
            // Assigning flags replaces the builder's flags: the notification is removed when
            // tapped and sounds only once if reposted under the same id.
            note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            mNotificationManager.notify(mNotId, note);

    }

    @Override
    public IBinder onBind(Intent intent) {
            // Returning null makes the service start-only; clients cannot bind to it.
            return null;
    }

    /**
     * Registers with GCM when the service is created
     */
    private void register() {
            // gcm.register blocks on the network, so it runs in an AsyncTask off the main thread.
            // A null id is not stored, an IOException is only logged without retry, and the
            // returned value is unused.
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                        try {
                                String regid = gcm.register(getString(R.string.project_number));

                                Log.i("registrationId", "token received");

                                if (regid != null) {
                                        SharedPreferences.Editor editor = savedValues.edit();
                                        editor.putString("token", regid);
                                        editor.commit();
                                }
                        } catch (IOException ex) {

                                Log.i("Registration Error", ex.getMessage());
                        }
                        return true;
                }

            }.execute(null, null, null);
    }

}
