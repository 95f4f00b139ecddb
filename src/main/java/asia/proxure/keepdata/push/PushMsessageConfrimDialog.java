/*
 * Dialog-styled activity opened by tapping a push notification. It parses the "message" extra with
 * the same rules as showMsgNotification and shows the text with a single OK button. It closes
 * immediately if push display is disabled or the extra is missing. Every exit path, including OK
 * and back, goes through ActivityManager.finishActivty with this class's simple name.
 */
package asia.proxure.keepdata.push;

import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.util.AppCommon;

import jp.co.fendelia.R;

public class PushMsessageConfrimDialog extends BaseActivity
{
    /**
     * Passed to finishActivty to identify this activity.
     */
    private String mClassName = PushMsessageConfrimDialog.class.getSimpleName();

    /**
     * 起動
     * @param savedInstanceState : 保持情報
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // requestFeature must precede setContentView, or Android throws; the icon drawable can
        // only be set afterwards.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_message_confirm);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.titleicon);
        setFinishOnTouchOutside(false);
        setTitle(R.string.word_push_alert_title);
        Point vPoint = getDisplaySize();
        // The width is 80% of the shorter screen side, so it is the same in both orientations; for
        // example, 1080x1920 gives 864.
        int dlgWidth = (int) (Math.min(vPoint.x, vPoint.y) * 0.8);
        getWindow().setLayout(dlgWidth, LayoutParams.WRAP_CONTENT);
        // The window is configured before this check, so it is set up even when the activity
        // closes at once.
        if ( !AppCommon.dispPushMessage() )
        {
            ActivityManager.finishActivty(mClassName,this);
        }
        else
        {
            String receivedMsg = getIntent().getStringExtra( "message" );
            // This is null when the notification payload had neither three nor four fields.
            if ( receivedMsg == null )
            {
                ActivityManager.finishActivty(mClassName,this);
            }
            else
            {
                final TextView tvMsg = (TextView)findViewById(R.id.tv_confirm_message);
                tvMsg.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                String contentText = "";
                String time = "";
                String update = "";
                String file = "";
                String fileAction = "";

                // A three-field payload uses only time and update. A four-field payload with an
                // action other than "new" or "modify" leaves the text empty.
                String[] serverMsg = receivedMsg.split( "#" );
                if ( serverMsg.length == 3 )
                {
                    time = serverMsg[0];
                    update = serverMsg[1];
                    contentText = getString(R.string.NEW_CHAT_NOTIFICATION_FORMAT, time, update );
                }
                else  if ( serverMsg.length == 4 )
                {
                    time = serverMsg[0];
                    update = serverMsg[1];
                    file = serverMsg[2];
                    fileAction = serverMsg[3];
                    if ("new".equals(fileAction) )
                    {
                        contentText = getString(R.string.NEW_FILE_NOTIFICATION_FORMAT, time, update, file );
                    }
                    else  if ("modify".equals(fileAction) )
                    {
                        contentText = getString(R.string.FILE_MODIFY_NOTIFICATION_FORMAT, time, update, file );
                    }
                }
                tvMsg.setTextColor( getResources().getColor(R.color.c_white) );
                tvMsg.setText(contentText);

                final Button btnOK = (Button)findViewById(R.id.btnAccept);
                btnOK.setText(R.string.btn_com_ok);
                btnOK.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ActivityManager.finishActivty(mClassName,PushMsessageConfrimDialog.this);
                    }
                });
                final Button btnNG = (Button)findViewById(R.id.btnCancel);
                // Only the OK button is shown.
                btnNG.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 再開
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * バックキーで終了
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back closes through finishActivty and returns false, reporting the event as not
        // consumed. Other keys get default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            ActivityManager.finishActivty(mClassName,this);
            return false;
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * 終了
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
