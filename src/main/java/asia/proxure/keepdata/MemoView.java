/*
 * Text memo editor that either opens an existing file, read-only when OPEN_MODE is 4, or starts a
 * new one. It saves the memo into the upload folder and records it in the database for upload.
 * Reading and writing run on worker threads, which post run_procFinished or run_file_acc_err to
 * m_notify_handler. The shared fields readingFile, m_strText and errorReason tell those runnables
 * what happened. The save button's enabled state serves as the unsaved-changes flag:
 * afterTextChanged enables it when the text differs from m_strText, and confCancelEdit asks for
 * confirmation before starting a new file or closing while it is enabled.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.Utility;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

/**
 * The activity registers itself as the TextWatcher of the memo field, so edits arrive in the three
 * callbacks below.
 */
public class MemoView extends BaseActivity implements TextWatcher {

    private MyActionBar actionBar;
    private AppBean bean;
    private CommPreferences sharePrefs = null;
    private EditText etTextMemo;      // テキスト
    private String mClassName = "MemoView";
    private ProgressDialog m_dlgProg;
    /**
     * The handler is created along with the activity on the main thread, so runnables posted from
     * the worker threads run on the UI thread.
     */
    final Handler m_notify_handler = new Handler();
    /**
     * A value of 0 means success. A non-zero code comes from ProcFile.writeFile, and 14 selects
     * the no-SD-card message.
     */
    private int errorReason = 0;
    private int openMode = 0;         // ファイルを開いたモード(0:New 4:読取専用)
    /**
     * Each worker thread sets this flag first, so run_procFinished knows whether it is finishing a
     * read or a save.
     */
    private boolean readingFile = true;
    /**
     * This holds the last text that was loaded or saved, and it is the baseline afterTextChanged
     * compares against to decide whether there are unsaved changes.
     */
    private String m_strText = "";
    private String m_strFileName = "";
    private String m_localPath = "";
    private String strFolderID = "";
    private String permission = "0";
    private String parentFolderId = "";
    private int fromListId = ConstUtils.FOLDER_LIST_ID;
    private ImageButton ibAddMemo;
    private ImageButton ibSaveMemo;

    /**
     * After a read, the loaded text goes into the editor, and the resulting afterTextChanged sees
     * it equal to m_strText and keeps save disabled. After a save, the button is disabled again
     * because the text now matches the baseline.
     */
    final Runnable run_procFinished = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            if (readingFile) {
                // The limit matches the 100000-character LengthFilter on the editor; longer text
                // would be cut by that filter, so the screen closes instead.
                if (m_strText.length() > 100000) {
                    Toast.makeText(MemoView.this, R.string.fileOverSize, Toast.LENGTH_LONG).show();
                    ActivityManager.finishActivty(mClassName, MemoView.this);
                } else {
                    etTextMemo.setText(m_strText);
                }
            } else {
                ibSaveMemo.setEnabled(false);

                // ファイル新規作成の場合、強制終了
                if (openMode == 0) {
                    ActivityManager.finishActivty(mClassName, MemoView.this);
                }
            }
        }
    };

    final Runnable run_file_acc_err = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // カードなし
            if (errorReason == 14) {
                Toast.makeText(MemoView.this, R.string.no_sdcard_msg,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MemoView.this, R.string.file_access_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * アクティビティ初期化処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.chat_detail_view);

        Bundle b = getIntent().getExtras();
        // Without extras there is no mode or file name to work with, so the screen closes at once.
        if (b == null) {
            ActivityManager.finishActivty(mClassName, this);
            return;
        }
        actionBar = new MyActionBar(window);
        actionBar.dispActionBar(R.string.editing_memo, true);
        actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
            @Override
            public void OnClick(View v) {
                displayOptionsMenu(v);
            }
        });
        bean = ((AppBean) MemoView.this.getApplication());
        // クラス名
        mClassName = getClass().getSimpleName();

        // A missing OPEN_MODE key reads as 0 from the Bundle, which is treated as a new file.
        openMode = b.getInt("OPEN_MODE");
        m_strFileName = b.getString("FILE_NAME");
        actionBar.setTitle(m_strFileName);
        fromListId = b.getInt("FROM_LIST_ID");

        // ファイルを開くモードの場合、パスを取得
        if (openMode != 0) {
            m_localPath = b.getString("LOCAL_PATH");
            strFolderID = b.getString("FOLDERID");
            permission = b.getString("PERMISSION");
            parentFolderId = b.getString("PARENT_FOLDER");
        }

        // 画面初期化
        initEditView();

        // ファイルを開くモードの場合
        if (openMode != 0) {
            // ファイル容量をチェック
            if (ProcFile.isOverSize(m_localPath)) {
                Toast.makeText(this, R.string.fileOverSize, Toast.LENGTH_LONG)
                        .show();
                ActivityManager.finishActivty(mClassName, this);
            } else {
                // The progress dialog cannot be cancelled by the user; it is dismissed by
                // whichever runnable the reader thread posts.
                m_dlgProg = ProgressDialog.show(this, null,
                        getString(R.string.proc_open), true, false);

                errorReason = 0;
                new FileReadThread().start();
            }
        }
    }

    /**
     * Viewの初期化処理
     */
    private void initEditView() {
        sharePrefs = new CommPreferences(getApplicationContext());

        // 添付ファイルLayout
        LinearLayout llAttachFile = (LinearLayout) findViewById(R.id.llAttachFile);
        llAttachFile.setVisibility(View.GONE);

        // テキストエリア
        etTextMemo = (EditText) findViewById(R.id.etChatMsg);
        // Read-only mode blocks touch focus and long-press on the field, and afterTextChanged also
        // refuses to enable saving in this mode.
        if (openMode == 4) {
            etTextMemo.setFocusableInTouchMode(false);
            etTextMemo.setLongClickable(false);
        }

        // 文字列最大値を制限
        InputFilter[] filterArray = new InputFilter[1];
        // This caps typed or pasted text at 100000 characters.
        filterArray[0] = new InputFilter.LengthFilter(100000);
        etTextMemo.setFilters(filterArray);

        etTextMemo.addTextChangedListener(this);

        // New Fileボタン
        ibAddMemo = actionBar.getImageButton1();
        ibAddMemo.setImageResource(R.drawable.ic_btn_msg_create);
        // When the memo function is disabled the button is disabled; it is also hidden unless the
        // mode is 2.
        if (CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())) {
            ibAddMemo.setEnabled(false);
        }
        // OPEN_MODEが2以外の場合は表示しない
        if (openMode != 2) {
            ibAddMemo.setVisibility(View.GONE);
        }
        ibAddMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ファイル新規作成
                confCancelEdit(10);
            }
        });

        // 保存ボタン
        ibSaveMemo = actionBar.getImageButton2();
        ibSaveMemo.setImageResource(R.drawable.ic_save);
        // Save starts disabled and is only switched on by afterTextChanged.
        ibSaveMemo.setEnabled(false);
        ibSaveMemo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With an empty file name nothing is saved. m_strText is updated before the worker
                // starts, so the worker writes exactly the visible text and that text becomes the
                // new baseline.
                if (!"".equals(m_strFileName)) {
                    m_dlgProg = ProgressDialog.show(MemoView.this, null,
                            getString(R.string.proc_save), true, false);

                    errorReason = 0;
                    m_strText = etTextMemo.getText().toString();

                    new FileWriteThread().start();
                }
            }
        });
    }

    /**
     * その他メニューの表示
     */
    private void displayOptionsMenu(View v) {

        List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
        DialogItemBean menuItem = new DialogItemBean();
        // The single Close item uses index 999, and any selection in the popup goes to
        // confCancelEdit(999), which leads to closing.
        menuItem.setIndex(999);
        menuItem.setItemName(getString(R.string.btn_com_close));
        menuItems.add(menuItem);

        MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
        popup.setmMenuItems(menuItems);
        popup.showPopupView();
        popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
            @Override
            public void onSelection(int positon, long id) {
                confCancelEdit(999);
            }
        });
    }

    /**
     * 新規作成または終了時の確認ダイアログ
     *
     * @param fromMenuId 10:新規作成 それ以外:終了
     */
    private void confCancelEdit(final int fromMenuId) {
        // テキストに変更がある場合、確認ダイアログを表示
        if (ibSaveMemo.isEnabled()) {
            CommShowDialog dialog = new CommShowDialog(this);
            dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

                @Override
                public void OnClickListener(int buttonId) {
                    if (fromMenuId == 10) {
                        // ファイル新規作成
                        newFile();
                    } else {
                        // アクティビティ終了
                        ActivityManager.finishActivty(mClassName, MemoView.this);
                    }
                }

            });
            dialog.disposeDialog(1);
        } else {
            if (fromMenuId == 10) {
                // ファイル新規作成
                newFile();
            } else {
                // アクティビティ終了
                ActivityManager.finishActivty(mClassName, this);
            }
        }
    }

    /**
     * ファイル新規作成
     */
    private void newFile() {

        CommShowDialog commDlg = new CommShowDialog(this);
        // The input dialog is pre-filled with a name from Utility.makeFileName with a .txt
        // extension.
        final AlertDialog inputDialog = commDlg.showInputDialog(
                Utility.makeFileName("", ".txt"),
                CommShowDialog.AlertShowId.NEW_MEMO);
        commDlg.setOnDialogConfListener(new CommShowDialog.OnDialogConfListener() {

            @Override
            public void OnClickListener(AlertDialog alertDlg, int buttonId) {
            }

            @Override
            public void OnClickListener(int id, boolean isChecked) {
            }

            @Override
            public void OnClickListener(String inputText,
                    boolean isAddTxt, TextView txtErrMsg) {
                // テキストを初期化
                etTextMemo.getText().clear();

                m_strFileName = inputText;
                actionBar.setTitle(inputText);
                // Mode 0 makes the next save use a new cloud path and close the screen once it
                // succeeds.
                openMode = 0;

                // ダイアログを閉じる
                inputDialog.dismiss();
            }

        });
    }

    /**
     * テキストの変更通知(Override)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("FendeLia", "Before : " + s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("FendeLia", s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("FendeLia", "After : " + s.toString());

        // 読取専用モードはボタンアクティブしない
        if (openMode == 4) {
            return;
        }

        // フォルダ一覧以外からの起動でメモ機能無効時はボタンアクティブしない
        if (fromListId != ConstUtils.FOLDER_LIST_ID
                && CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo())) {
            return;
        }

        // 保存ボタンを有効にするか判定
        String inputStr = s.toString();
        // Example: after loading "abc", typing "abcd" enables save and deleting back to "abc"
        // disables it again; empty text also disables it.
        if ("".equals(inputStr) || inputStr.equals(m_strText)) {
            ibSaveMemo.setEnabled(false);
        } else {
            ibSaveMemo.setEnabled(true);
        }
    }

    /**
     * ボタン押下処理(Override)
     *
     * @param keyCode ボタンコード
     * @param event   イベント
     * @return 処理済みフラグ
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnFlag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 終了確認
            confCancelEdit(999);
            returnFlag = true;
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }
        return returnFlag;
    }

    /**
     * 破棄処理(Overrid)
     */
    @Override
    public void onDestroy() {
        // The held text is dropped, since it can be up to 100000 characters.
        m_strText = "";
        super.onDestroy();
    }

    /**
     * ファイル読込用subThread
     */
    private class FileReadThread extends Thread {
        @Override
        public void run() {
            // The flag is set before the read so that the posted run_procFinished takes the read
            // branch.
            readingFile = true;
            try {
                // ファイルをロード
                m_strText = ProcFile.readTextFile(m_localPath);
                m_notify_handler.post(run_procFinished);
            } catch (Exception e) {
                // A read failure leaves errorReason at the 0 set before the thread started, so the
                // generic access error is shown.
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }

    /**
     * ファイル保存用subThread
     */
    private class FileWriteThread extends Thread {
        @Override
        public void run() {
            readingFile = false;
            try {
                // m_localPath is pointed at the newly written file, which is the path recorded for
                // upload below.
                m_localPath = bean.getPathUpload() + "/" + m_strFileName;
                errorReason = ProcFile.writeFile(bean.getPathUpload(), m_strFileName, m_strText);
                // A non-zero code from writeFile skips the database step entirely and shows an
                // error.
                if (errorReason != 0) {
                    m_notify_handler.post(run_file_acc_err);
                } else {
                    // 転送用にDBへファイル情報をインサート
                    DataBaseConfig dbConfig = new DataBaseConfig(MemoView.this);
                    String cloudPath;
                    // A new memo gets the cloud path from getCloudPath(1) plus its name. An opened
                    // file gets an overwrite path from its folder ID and parent folder.
                    if (openMode == 0) {
                        cloudPath = dbConfig.getCloudPath(1) + m_strFileName;
                    } else {
                        cloudPath = dbConfig.getOverWritePath(strFolderID, m_strFileName, parentFolderId);
                    }
                    dbConfig.addUploadData(m_localPath, cloudPath, "memo", "0", permission);
                    // The database is closed before the finish runnable is posted, so the UI
                    // update happens only after the upload row is recorded.
                    dbConfig.dbClose();
                    m_notify_handler.post(run_procFinished);
                }
            } catch (Exception e) {
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }
}
