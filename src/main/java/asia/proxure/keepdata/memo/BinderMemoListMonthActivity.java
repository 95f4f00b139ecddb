/*
 * Shows the month folders of one binder year, starting from the list passed in the intent and
 * reloading or drilling down by reading folders from the server. Server reads run on plain
 * background threads and hand results to the main thread by posting Runnables to m_notify_handler.
 * Those Runnables dismiss the shared progress dialog m_dlgProg, then either refill dataList or
 * start BinderMemoListDayActivity. Both result lists are sorted newest first, with undated entries
 * last. When the static isNeedRefresh is true, onResume reloads once and clears it.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseListActivity;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;

public class BinderMemoListMonthActivity extends BaseListActivity {

    /**
     * The adapter holds this same list, so it is only ever refilled in place with clear and
     * addAll.
     */
    private List<CommFolderStatusHDP> dataList;
    /**
     * Carries a month's day entries from the worker thread to run_procServerReadFinished_Jump.
     */
    private List<CommFolderStatusHDP> dataListJump;
    private BinderMemoListMonthAdapter binderMemoAdapter;
    private ListView lv;

    /**
     * Static, so the value is shared by every instance and readable from other classes.
     */
    public static boolean isNeedRefresh=false;
    public static String currentBinder="";
    /**
     * Also read by the adapter to build month labels and the path for readDayList.
     */
    public String currentBinderYear="";

    private CommCoreSubUser netSubUser;
    private ProgressDialog m_dlgProg;
    private String monthJump;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted here run
     * on the UI thread.
     */
    private final Handler m_notify_handler = new Handler();

    /**
     * Set by the worker thread just before it posts run_procServerReadFinished_Refresh, which
     * reads it.
     */
    private List<CommFolderStatusHDP> accessedNetList=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        netSubUser = new CommCoreSubUser(this);

        dataList = new ArrayList<>();
        // The extras must hold DATA_LIST as an ArrayList; its items are copied into dataList.
        ArrayList<CommFolderStatusHDP> tmpArrayList = (ArrayList<CommFolderStatusHDP>) getIntent().getExtras().get("DATA_LIST");
        dataList.clear();
        dataList.addAll(tmpArrayList);

        currentBinder = getIntent().getExtras().getString("currentBinder");
        currentBinderYear = getIntent().getExtras().getString("currentBinderYear");
        Window w = this.getWindow();
        // Android requires requestFeature before setContentView; calling it later throws.
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_binder_memo);
        MyActionBar mBar = new MyActionBar(w);
        mBar.dispActionBar(R.string.binder_month_title, true);

        lv = getListView();
        lv.setItemsCanFocus(true);
        binderMemoAdapter = new BinderMemoListMonthAdapter(getApplicationContext(), dataList, null, this);

        lv.setAdapter(binderMemoAdapter);
    }


    //新規メモボタン
    public void createNewMemo(){
        // The binder is handed to the memo screen through its static field, not an extra;
        // OPEN_MODE 0 with the memo list mode and this class name as caller.
        BinderMemoViewActivity.currentBinder = currentBinder;
        Intent i = new Intent(this,BinderMemoViewActivity.class);
        i.putExtra("OPEN_MODE", 0);
        i.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
        i.putExtra("callingActivityString", this.getClass().getName());

        this.startActivity(i);


    }
    @Override
    protected void onResume() {
        super.onResume();
        if ( BinderMemoListMonthActivity.isNeedRefresh == true ) {
            // The flag is cleared before reloading, so later resumes skip the reload until it is
            // set again.
            BinderMemoListMonthActivity.isNeedRefresh = false;
            refreshDataAndView();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // Message 0 redraws the list from dataList; other codes are ignored.
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    binderMemoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Callable from any thread, because the handler runs notifyDataSetChanged on the main thread.
     */
    public void refreshView( ){
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }
    public void refreshData( ){
        // Runs on the worker thread started by refreshDataAndView and only posts its results to
        // the main thread. The path is the binder plus the binder year shown on this screen.
        CommResultInfo cResInfo = netSubUser.getFolderXML( "/MEMOCAT/.MEMO./" + currentBinder + "/" + currentBinderYear, 2 );
        //取得成功、またはフォルダが存在しない場合(404)
        if ( cResInfo.getResCode() == 0 || cResInfo.getResCode() == 404 ) {
            List<CommFolderStatusHDP> netList = cResInfo.getFileInfoList();

            //日付降順にソート
            Collections.sort(netList, new Comparator<CommFolderStatusHDP>() {
                @Override
                public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
                    if (o2.getDate() == null || o2.getDate().equals("")) {
                        return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
                    }
                    if (o1.getDate() == null || o1.getDate().equals("")) {
                        return 1;
                    }
                    Date date1 = new Date(o2.getDate());
                    Date date2 = new Date(o1.getDate());
                    Long long1 = date1.getTime();
                    Long long2 = date2.getTime();

                    return long1.compareTo(long2);

                }
            });
            // The list is stored before posting, so the Runnable finds it once it runs.
            accessedNetList = netList;
            m_notify_handler.post(run_procServerReadFinished_Refresh);

        }
        else{
            m_notify_handler.post(run_procServerReadError);
        }
    }

    final Runnable run_procServerReadFinished_Refresh = new Runnable() {
        public void run() {
            // ダイアログを閉じてViewを更新する
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }


            // Refilled in place so the adapter, which holds this same list, sees the new entries.
            dataList.clear();
            dataList.addAll(accessedNetList);

            refreshView();

        }
    };

    public void refreshDataAndView( ){
        // An existing dialog is reused, so only one is shown at a time even when reads overlap.
        if (m_dlgProg == null) {
            m_dlgProg = new ProgressDialog(BinderMemoListMonthActivity.this);
            m_dlgProg.setMessage(getString(R.string.proc_net));
            m_dlgProg.setIndeterminate(false);
            m_dlgProg.setCancelable(true);
            m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling sets the static cancel flag on CommCoreSubUser and drops the
                    // reference, so the finishing Runnables skip the dismiss.
                    CommCoreSubUser.isCancelFlg = true;
                    m_dlgProg = null;
                }
            });
            m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // cancel() runs the cancel listener above.
                    dialog.cancel();
                }
            });
            m_dlgProg.show();
        }

        // The folder read runs off the main thread; its result comes back through
        // m_notify_handler.
        Thread thread = new Thread()
        {
            public void run()
            {
                refreshData();
            }
        };//end of thread
        thread.start();
    }

    // back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        // Back finishes this screen directly without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            status = true;
        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    //編集:Memo
    public void editExistMemo(final CommFolderStatusHDP infoFinal){
        // The parent folder is the full path up to its last slash, for example "/a/b/c" gives
        // "/a/b"; the path must contain a slash.
        String parentFolderString = infoFinal.getFullPath();
        int index = parentFolderString.lastIndexOf("/");
        parentFolderString = parentFolderString.substring(0,index);

        //ファイル取得、展開
        PictureFolderStatus item = new PictureFolderStatus();
        item.setFileValues(infoFinal, parentFolderString);
        FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, (AppBean) getApplication());

        // Downloads the entry in mode 0 through FilesDownLoadThread; the end listener does nothing
        // with the result.
        fileDownLoad.commFileDownLoad(item, 0);

        fileDownLoad.setThreadEndListener(
                new FilesDownLoadThread.OnThreadEndListener(){
                    @Override
                    public void onThreadEndListener(CommResultInfo mResInfo){ }
                }
        );

    }
    //メモ月をクリックする場合のリスト取得
    public void readDayList(final String yearStr, final String monthStr){
        // Kept for the success Runnable, which passes it on as currentBinderMonth.
        this.monthJump = monthStr;

        if (m_dlgProg == null) {
            m_dlgProg = new ProgressDialog(BinderMemoListMonthActivity.this);
            m_dlgProg.setMessage(getString(R.string.proc_net));
            m_dlgProg.setIndeterminate(false);
            m_dlgProg.setCancelable(true);
            m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    CommCoreSubUser.isCancelFlg = true;
                    m_dlgProg = null;
                }
            });
            m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            m_dlgProg.show();
        }


        new Thread() {
            public void run() {
                // Reads the month folder below the binder year, for example binder B, year Y and
                // month M give "/MEMOCAT/.MEMO./B/Y/M".
                CommResultInfo cResInfo = netSubUser.getFolderXML( "/MEMOCAT/.MEMO./" + currentBinder + "/" + yearStr + "/" + monthStr, 2 );
                //取得成功、またはフォルダが存在しない場合(404)
                if ( cResInfo.getResCode() == 0 || cResInfo.getResCode() == 404 ) {
                    // Sorted by the same rule as refreshData.
                    dataListJump = cResInfo.getFileInfoList();
                    //日付降順にソート
                    Collections.sort(dataListJump, new Comparator<CommFolderStatusHDP>() {
                        @Override
                        public int compare(CommFolderStatusHDP o1, CommFolderStatusHDP o2) {
                            if (o2.getDate() == null || o2.getDate().equals("")) {
                                return (o1.getDate() == null || o1.getDate().equals("")) ? 0 : -1;
                            }
                            if (o1.getDate() == null || o1.getDate().equals("")) {
                                return 1;
                            }
                            Date date1 = new Date(o2.getDate());
                            Date date2 = new Date(o1.getDate());
                            Long long1 = date1.getTime();
                            Long long2 = date2.getTime();

                            return long1.compareTo(long2);

                        }
                    });

                    m_notify_handler.post(run_procServerReadFinished_Jump);

                } else { //エラー
                    m_notify_handler.post(run_procServerReadError);
                }
            }
        }.start();

    }
    final Runnable run_procServerReadFinished_Jump = new Runnable() {
        public void run() {
            // ダイアログを閉じる
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // 日別リスト画面へ遷移
            Intent i = new Intent(BinderMemoListMonthActivity.this, BinderMemoListDayActivity.class);

            i.putExtra("OPEN_MODE", 0);
            i.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
            // The day list is copied into a new ArrayList and sent as DATA_LIST with the binder,
            // year and month.
            ArrayList<CommFolderStatusHDP> tmpArrayList = new ArrayList<>(dataListJump);
            i.putExtra("DATA_LIST", tmpArrayList);
            i.putExtra("currentBinder", currentBinder);
            i.putExtra("currentBinderYear", currentBinderYear);
            i.putExtra("currentBinderMonth", monthJump);


            startActivity(i);

        }
    };

    final Runnable run_procServerReadError = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            // On failure only a long toast is shown; dataList and the screen stay as they were.
            Toast.makeText(BinderMemoListMonthActivity.this, R.string.error_bad_requst_400, Toast.LENGTH_LONG).show();
        }
    };

}
