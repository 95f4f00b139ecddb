/*
 * Applies a notification on/off setting. startThread saves the value to preferences, then starts a
 * low-priority thread. That thread deletes the server token for "0" and registers the stored user
 * token for any other value.
 */
package asia.proxure.keepdata.push;

import android.content.Context;

import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.CommCoreSubUser;

public class NotifChangeThread implements Runnable
{
    private Context m_context = null;
    private volatile Thread runner;
    private CommPreferences sharePrefs = null;
    private String headerValue = "";
    public NotifChangeThread(Context context)
    {
        m_context = context;
        sharePrefs = new CommPreferences( m_context );
    }

    /**
     * Synchronized, so concurrent calls assign headerValue and runner one at a time. Each call
     * starts a new thread, and that thread reads headerValue when it runs.
     */
    public synchronized void startThread( String _value )
    {
        headerValue = _value;
        sharePrefs.setFuncNotification(headerValue);
        runner = new Thread( this );
        runner.setPriority( Thread.MIN_PRIORITY );
        runner.start();
    }

    @Override
    public void run()
    {
        String userToken = sharePrefs.getUserToken();
        try
        {
            CommCoreSubUser netSubUser = new CommCoreSubUser( m_context );
            if ("0".equals(headerValue))
            {
                netSubUser.deleteToken( false );
            }
            else
            {
                netSubUser.registToken(userToken);
            }
        }
        catch(Exception e )
        {
            // Network failures are printed and never reach the caller.
            e.printStackTrace();
        }
    }

}
