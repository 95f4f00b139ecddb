/*
 * Shows, creates and edits a text memo kept in a binder folder on the cloud server. onCreate reads
 * the open mode and binder name from the intent, plus the file name, local path, folder ID and
 * permission in mode 4, then builds the views and, for an existing memo, loads its local copy on a
 * FileReadThread. Saving builds a cloud file name, writes the text to a local upload file on a
 * FileWriteThread and then uploads it, renaming the server file first when editing. Both threads
 * report back through m_notify_handler to run_procFinished or run_file_acc_err, which share the
 * fields readingFile, result and m_strText. Closing returns RESULT_OK with the binder name only
 * after a binder change, a save or a delete.
 */
package asia.proxure.keepdata.memo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FilesDeleteThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.ShareFolderView;
import asia.proxure.keepdata.list.FileSelListActivity;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.UploadFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fendelia.R;

/**
 * メモ編集画面.
 */
@SuppressLint("NewApi")
public class BinderMemoActivity extends BaseActivity implements TextWatcher {

    // クラス
    private MyActionBar actionBar; // アクションバー
    /**
     * Application object cast in onCreate; supplies the upload directory for saving and the temp
     * directory cleared in onDestroy.
     */
    private AppBean bean;

    // ログ出力情報
    private String mClassName = "BinderMemoActivity";

    // 共通部品
    private CommCoreSubUser mCommand = null;

    // ハンドラー
    final Handler m_notify_handler = new Handler();
    // プログレスダイアログ
    private ProgressDialog m_dlgProg = null;

    // コントロール関連
    private ImageButton ibSaveMemo;
    /**
     * Shows the current binder name followed by the greater_than string; tapping it opens the
     * binder picker, but only in new mode, because other modes disable it in initEditView.
     */
    private TextView tvSelectBinder;
    private EditText etBinderMemo; // メモ本文(編集モード)
    private TextView tvBinderMemo; // メモ本文(表示)

    // 処理結果(0：成功)
    private int result = 0;

    // 編集モード(0：新規作成, 2：編集, 4：ファイルを開く)
    private int openMode = 0;

    // バインダー名
    private String currBinderName = "";

    // 読み込み/書き込みインジケータ
    private boolean readingFile = true;

    // バインダーが変更された場合はtrueにする
    private boolean isBinderChanged = false;

    // メモ本文
    private String m_strText = "";

    // ファイル名
    private String m_strFileName = "";
    /**
     * Set in onCreate to the current time in milliseconds, so each instance of this screen writes
     * its local copy under its own name in the upload directory.
     */
    private String mLocalFileName = "";

    // ローカルファイルパス
    private String m_localPath = "";

    // フォルダID
    private String strFolderID = "";

    // パーミッション
    private String permission = "0";

    // UI処理終了
    final Runnable run_procFinished = new Runnable() {
        // Runs on the UI thread via m_notify_handler after either worker thread succeeds; the
        // progress dialog is dismissed first so it never outlives the work.
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            // readingFile is set by whichever thread ran last, so true means a load has finished
            // and false means a save has finished.
            if (readingFile) {
                // Uses the same 100000-character limit as the LengthFilter in initEditView; longer
                // text closes the screen instead of being shown.
                if (m_strText.length() > 100000) { // 100K文字
                    Toast.makeText(
                            BinderMemoActivity.this, R.string.fileOverSize,
                            Toast.LENGTH_LONG).show();

                    ActivityManager.finishActivty(mClassName,
                            BinderMemoActivity.this);
                } else {
                    // メモ本文
                    etBinderMemo.setText(m_strText);
                    // The editor also keeps the text, so the Edit, Copy and Duplicate buttons work
                    // on the loaded content while only the read-only view is visible.
                    tvBinderMemo.setText(etBinderMemo.getText());
                }
            } else {
                // 戻り情報(バインダー名を返却)
                Intent intent = new Intent();
                // Handing back the binder name lets the caller refresh the binder the memo was
                // saved into.
                intent.putExtra("CURR_BINDER_NAME", currBinderName);
                setResult(RESULT_OK, intent);
                ActivityManager.finishActivty(mClassName,
                        BinderMemoActivity.this);
            }
        }
    };

    // エラー処理
    final Runnable run_file_acc_err = new Runnable() {
        // Leaves the activity open after the message, so the user can try again.
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            // Per the write thread's own comment, 14 means the SD card is unavailable; a failed
            // read leaves result at 0 and so always gets the generic access-error message.
            if (result == 14) {
                Toast.makeText(BinderMemoActivity.this, R.string.no_sdcard_msg,
                        Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(BinderMemoActivity.this,
                        R.string.file_access_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before setContentView, or Android throws when the window
        // feature is requested.
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        // レイアウト設定
        setContentView(R.layout.bindermemoview);

        // ＩＮＴＥＮＴからオープンモード、バインダー名の取得
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when OPEN_MODE is missing, which makes the screen behave as a new memo.
        openMode = extras.getInt("OPEN_MODE");
        currBinderName = extras.getString("CURR_BINDER_NAME");

        mLocalFileName = String.valueOf((new Date()).getTime());
        // ＩＮＴＥＮＴからオープンモード、ファイルパスの取得
        if (openMode == 4) {
            // In edit mode createCloudFileName reuses the first 35 characters of this name as the
            // memo's ID.
            m_strFileName = extras.getString("FILE_NAME");
            m_localPath = extras.getString("LOCAL_PATH");
            strFolderID = extras.getString("FOLDERID");
            permission = extras.getString("PERMISSION");
        }

        // アクションバー設定
        actionBar = new MyActionBar(window);
        // Any mode other than 0 gets the edit title with the title text cleared; mode 0 shows the
        // new-note title.
        if (openMode != 0) {
            actionBar.dispActionBar(R.string.bindermemo_title_edit_memo, true);
            actionBar.setTitle("");
        } else {
            actionBar.dispActionBar(R.string.binder_new_note, true);
        }
        actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
            @Override
            public void OnClick(View v) {
                // ドロップダウンリスト
                displayOptionsMenu(v);
            }
        });

        bean = (AppBean) getApplication();
        // Replaces the default with the runtime class name; it is the key passed to every
        // ActivityManager.finishActivty call.
        mClassName = getClass().getSimpleName();

        // 共通部品インスタンス化
        mCommand = new CommCoreSubUser(this);

        // 画面コントロール初期化
        initEditView();

        // イベント処理
        MyEvent();

        // Only an existing memo (mode other than 0) has a local file to load; a new memo starts
        // empty.
        if (openMode != 0) {
            // The size check runs before any reading, so an oversized file never starts a thread.
            if (ProcFile.isOverSize(m_localPath)) {
                Toast.makeText(
                        BinderMemoActivity.this, R.string.fileOverSize,
                        Toast.LENGTH_LONG).show();

                ActivityManager.finishActivty(mClassName,
                        BinderMemoActivity.this);
            } else {
              //バックグラウンドでファイルの読み込む
                m_dlgProg = ProgressDialog.show(BinderMemoActivity.this, null,
                        getString(R.string.proc_open), true, false);
                // The progress dialog is not cancelable, so it stays until one of the two
                // runnables dismisses it.
                new FileReadThread().start();
            }
        }
    }

    /**
     * 編集画面設定.
     */
    @SuppressWarnings("deprecation")
    private void initEditView() {
        // 保存ボタン
        ibSaveMemo = actionBar.getImageButton1();
        // Starts disabled; afterTextChanged enables it once the text is non-empty in any mode
        // other than 4.
        ibSaveMemo.setImageResource(R.drawable.ic_save);
        ibSaveMemo.setEnabled(false);

        // バインダー
        tvSelectBinder = (TextView) findViewById(R.id.tvSelectBinder);
        tvSelectBinder.setText(currBinderName + " "
                + getString(R.string.greater_than));
        // Resources.getColor without a theme is deprecated, which is why the method suppresses
        // deprecation warnings.
        tvSelectBinder.setTextColor(getResources().getColor(R.color.links_blue));

        // メモ本文 - 編集モード
        etBinderMemo = (EditText) findViewById(R.id.etBinderMemo);
        // メモ本文 - 表示用
        tvBinderMemo = (TextView) findViewById(R.id.tvBinderMemo);

        // Caps typing and pasting at 100000 characters, the same limit the loader enforces.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(100000);
        etBinderMemo.setFilters(filterArray);

        // The activity is its own TextWatcher; only afterTextChanged does any work.
        etBinderMemo.addTextChangedListener(this);

        // 編集モード、表示モードによるコントロール表示切替
        LinearLayout llEditMode = (LinearLayout) findViewById(R.id.llEditMode);
        LinearLayout llViewMode = (LinearLayout) findViewById(R.id.llViewMode);
        // 新規作成
        if (openMode == 0) {
            llViewMode.setVisibility(View.GONE);
            llEditMode.setVisibility(View.VISIBLE);
        } else { // 表示
            llViewMode.setVisibility(View.VISIBLE);
            llEditMode.setVisibility(View.GONE);
            // バインダーは選択しない
            tvSelectBinder.setEnabled(false);
            // Grey marks the binder label as disabled, replacing the link colour set above.
            tvSelectBinder.setTextColor(Color.GRAY);
            // 本文表示
            tvBinderMemo.setVisibility(View.VISIBLE);
            etBinderMemo.setVisibility(View.GONE);
        }
    }

    /**
     * 編集画面へ変更.
     */
    private void changeModeToEdit() {
        // Undoes the view-mode layout set in initEditView, swapping the read-only text for the
        // editor.
        LinearLayout llEditMode = (LinearLayout) findViewById(R.id.llEditMode);
        LinearLayout llViewMode = (LinearLayout) findViewById(R.id.llViewMode);

        llViewMode.setVisibility(View.GONE);
        llEditMode.setVisibility(View.VISIBLE);

        // 本文表示
        tvBinderMemo.setVisibility(View.GONE);
        etBinderMemo.setVisibility(View.VISIBLE);
        // showSoftInput acts on the focused view, so focus is requested before the keyboard is
        // shown.
        etBinderMemo.requestFocus();
        InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        im.showSoftInput(etBinderMemo, InputMethodManager.SHOW_IMPLICIT);//弹出输入法
    }

    /**
     * イベントハンドラ.
     */
    private void MyEvent() {
        // The file name and text are captured on the UI thread before the thread starts; the write
        // thread reads only m_strText and m_strFileName.
        ibSaveMemo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ファイル名取得
                m_strFileName = createCloudFileName();
                // バックグラウンドで処理
                m_dlgProg = ProgressDialog.show(BinderMemoActivity.this, null,
                        getString(R.string.proc_save), true, false);

                // 画面ファイル内容を取得
                m_strText = etBinderMemo.getText().toString();

                // クラウドへ送信
                new FileWriteThread().start();

            }
        });
        // バインダー選択
        tvSelectBinder.setOnClickListener(new View.OnClickListener() {
            // Request code 0 is handled in onActivityResult, where a changed binder name is stored
            // and shown.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BinderMemoActivity.this,
                        FileSelListActivity.class);
                // モード(BINDER)
                intent.putExtra("OPEN_MODE", 0);
                // 現在のバインダー名
                intent.putExtra("CURR_BINDER_NAME", currBinderName);
                // FileSelListActivityを起動する
                startActivityForResult(intent, 0);
            }
        });

        // [編集]ボタン
        Button btnEdit = (Button) findViewById(R.id.btnEdit);
        // Mode 2 makes the next save rename and re-upload the existing file; the cursor is placed
        // at the end of the text.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 編集モードへ
                openMode = 2;
                //キーボードでの編集モード
                changeModeToEdit();
                etBinderMemo.setSelection(etBinderMemo.getText().length());
            }
        });

        // [削除]ボタン
        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        // Deletes the opened memo from the server; see deleteBinderMemo.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteBinderMemo();
            }
        });

        // [複製]ボタン
        Button btnFukuSei = (Button) findViewById(R.id.btnFukuSei);
        // Switching to mode 0 makes the next save upload a new file with a fresh ID and leave the
        // original alone; save stays disabled until the text is changed.
        btnFukuSei.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //確認ダイアログ
                AlertDialog.Builder dBuilder = new AlertDialog.Builder(BinderMemoActivity.this);
                dBuilder.setTitle(ResouceValue.confrimTitle());
                dBuilder.setMessage(R.string.bindermemo_memo_fukusei);
                dBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 新規作成モードへ
                        openMode = 0;
                        // 編集画面へ変更
                        changeModeToEdit();
                    }
                });
                dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
                dBuilder.create().show();
            }
        });

        // [コピー]ボタン　コピーする前に、確認ダイアログ
        Button btnCopy = (Button) findViewById(R.id.btnCopy);
        // Copies the editor's text, which run_procFinished filled, so copying works from view mode
        // too.
        btnCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // [コピー]ボタン
                AlertDialog.Builder dBuilder = new AlertDialog.Builder(BinderMemoActivity.this);
                dBuilder.setTitle(ResouceValue.confrimTitle());
                dBuilder.setMessage(R.string.bindermemo_memo_copy);
                dBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ClipboardManager clip = (ClipboardManager) BinderMemoActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(etBinderMemo.getText());
                    }
                });
                dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
                dBuilder.create().show();
            }
        });

        // [年月日]ボタン
        Button btnDate = (Button) findViewById(R.id.btnDateDay);
        btnDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Inserts at the selection start; if text is selected, the date goes before it and
                // the selection is not replaced.
                String currentDate = Utility.getSystemCurrentDate(BinderMemoActivity.this);
                int index = etBinderMemo.getSelectionStart();//获取光标所在位置
                Editable editable = etBinderMemo.getText();
                editable.insert(index, currentDate);//光标所在位置插入文字
            }
        });

        // [時刻]ボタン
        Button btnTime = (Button) findViewById(R.id.btnTime);
        btnTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same insertion as the date button, using the current time string.
                String currentDate = Utility.getSystemCurrentTime(BinderMemoActivity.this);
                int index = etBinderMemo.getSelectionStart();//获取光标所在位置
                Editable editable = etBinderMemo.getText();
                editable.insert(index, currentDate);//光标所在位置插入文字
            }
        });

        // [ファイル]ボタン
        Button btnFile = (Button) findViewById(R.id.btnFile);
        // Request code 1; onActivityResult inserts the returned ATTACH_FILE_PATH at the cursor.
        btnFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BinderMemoActivity.this,
                        ShareFolderView.class);
                intent.putExtra("OPEN_MODE", 4);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * アクションバーから押下されたメニュー.
     */
    private void displayOptionsMenu(View v) {
        // The menu has a single item (index 999), so any selection closes the screen.
        List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
        // 終了
        DialogItemBean menuItem = new DialogItemBean();
        menuItem.setIndex(999);
        menuItem.setItemName(this.getString(R.string.btn_com_close));
        menuItems.add(menuItem);

        MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
        popup.setmMenuItems(menuItems);
        popup.showPopupView();
        popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
            @Override
            public void onSelection(int positon, long id) {
                // メモ画面終了
                closeActivityToBinderList();
            }
        });
    }

    /**
     * クラウド用ファイル名作成.
     */
    private String createCloudFileName() {
        // The name is an ID followed by the encoded opening text. In mode 2 the first 35
        // characters of the existing name are kept, so m_strFileName must be at least 35
        // characters long. Mode 0, including after Duplicate, gets a new UUID.
        String binderID = "";
        if (openMode == 2) {
            binderID = m_strFileName.substring(0, 35);
        } else {
            binderID = Utility.createUUID("mem");
        }
        String content = etBinderMemo.getText().toString();
        // 256文字より長い場合、256文字にカットします
        if (content.length() > 256) {
            // For example, a 300-character memo keeps characters 0 to 255, and only those go
            // through Utility.encodeAll.
            content = content.substring(0, 256);
        }
        return binderID + Utility.encodeAll(content);
    }

    /**
     * メモ画面終了処理.
     */
    private void closeActivityToBinderList() {
        // An enabled save button stands for unsaved text, so the user is asked through
        // CommShowDialog before leaving.
        if (ibSaveMemo.isEnabled()) {
            CommShowDialog dialog = new CommShowDialog(this);

            dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
                @Override
                public void OnClickListener(int buttonId) {
                    // The listener ignores buttonId: whichever button the dialog reports, the
                    // screen closes with the same result.
                    if (isBinderChanged) {
                    	//Bundleに変数を含めて、インテントを生成して、
                        Intent intent = new Intent();
                        intent.putExtra("CURR_BINDER_NAME", currBinderName);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_CANCELED);
                    }

                    ActivityManager
                            .finishActivty(mClassName, BinderMemoActivity.this);
                }
            });
            dialog.disposeDialog(10);
        } else {
            // With nothing unsaved, the screen closes at once; RESULT_OK is returned only when the
            // binder was changed.
            if (isBinderChanged) {
            	//Bundleに変数を含めて、インテントを生成して
                Intent intent = new Intent();
                intent.putExtra("CURR_BINDER_NAME", currBinderName);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED);
            }

            ActivityManager.finishActivty(mClassName, BinderMemoActivity.this);
        }

    }

    /**
     * 内容編集
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Mode 4 never enables save, so loading text through setText does not count as an edit;
        // after Edit (mode 2) or Duplicate (mode 0), typing does. Empty text disables it.
        if (openMode != 4) {
            String inputStr = s.toString();
            if ("".equals(inputStr)) {
                ibSaveMemo.setEnabled(false);
            } else {
                ibSaveMemo.setEnabled(true);
            }

        }
    }

    /**
     * Handle Back key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtnValue = false;
        switch (keyCode) {
        // Back is routed through the same close path as the menu, so unsaved text still prompts,
        // and returning true stops the default finish.
        case KeyEvent.KEYCODE_BACK:
            closeActivityToBinderList();
            rtnValue = true;
            break;
        default:
            rtnValue = super.onKeyDown(keyCode, event);
            break;
        }

        return rtnValue;
    }

    /**
     * 破棄
     */
    @Override
    public void onDestroy() {

        // 画面内容変数
        m_strText = "";

        // 一時フォルダクリア
        Utility.deleteDirOrFiles(bean.getPathTemp());

        // The temp directory is cleared before the base class tears down.
        super.onDestroy();
    }

    /**
     * 戻り処理.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from either the binder picker or the file picker leaves the screen unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == 0) { // BINDER
            if (data != null) {
                String retBinderName = data.getStringExtra("CURR_BINDER_NAME");
                // Only a different name sets isBinderChanged, which later decides whether closing
                // returns RESULT_OK.
                if (!currBinderName.equals(retBinderName)) {
                    isBinderChanged = true;
                    currBinderName = retBinderName;
                    tvSelectBinder.setText(currBinderName + " "
                            + getString(R.string.greater_than));
                }
            }
        } else if (requestCode == 1) { // ファイル選択
            if (data != null) {

                // The returned path is inserted as plain text into the memo body.
                String attachFilePath = data.getStringExtra("ATTACH_FILE_PATH");

                // 戻ってきたデータ(文書)を現在のカーソル位置に追加します。
                int index = etBinderMemo.getSelectionStart(); //获取光标所在位置
                Editable editable = etBinderMemo.getText();
                editable.insert(index, attachFilePath); //光标所在位置插入文字
            }

        }
    }

    /**
     * メモの削除
     */
    private void deleteBinderMemo() {
        // ネットワーク接続チェック
        if (!CommShowDialog.isNetworkConnected(BinderMemoActivity.this)) {
            CommShowDialog.netWorkDialog(BinderMemoActivity.this);
            return;
        }

        // Describes this memo as a single file entry, using the folder ID, name and permission
        // received in mode 4.
        PictureFolderStatus selectItem = new PictureFolderStatus();
        selectItem.setFolderType(PictureFolderStatus.FolderType.FILE);
        selectItem.setFolderId(strFolderID);
        selectItem.setName(m_strFileName);
        selectItem.setEditPermission(permission);

        // 削除の実行
        FilesDeleteThread filesDelete = new FilesDeleteThread(this);
        List<PictureFolderStatus> delFileList = new ArrayList<PictureFolderStatus>();
        delFileList.add(selectItem);
        filesDelete.commFilesDelete(delFileList, 7);

        // On a result of 0 the screen closes and returns the binder name; any other result leaves
        // it open.
        filesDelete
                .setThreadEndListener(new FilesDeleteThread.OnThreadEndListener() {
                    @Override
                    public void onThreadEndListener(int result) {
                        // 戻り値が0、削除成功
                        if (result == 0) {
                        	//Bundleに変数を含めて、インテントを生成して
                            Intent intent = new Intent();
                            intent.putExtra("CURR_BINDER_NAME",
                                    currBinderName);
                            setResult(RESULT_OK, intent);
                            ActivityManager.finishActivty(mClassName,
                                    BinderMemoActivity.this);
                        }
                    }
                });

    }

    /**
     * 読み込み時に使用されるスレッドです。
     */
    private class FileReadThread extends Thread {

        @Override
        public void run() {
            // 読み込み
            readingFile = true;

            try {
                // Reset before reading; the exception path leaves it at 0, which selects the
                // generic error message.
                result = 0; // 0:成功
                // テキストデータを読み取る
                m_strText = ProcFile.readTextFile(m_localPath);

                // Hands the text to the UI thread, since only run_procFinished touches the views.
                m_notify_handler.post(run_procFinished);
            } catch (Exception e) {
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }

    /**
     * 保存時に使用されるスレッドです。
     */
    private class FileWriteThread extends Thread {

        @Override
        public void run() {
            // 書き込み
            readingFile = false;
            // Cleared so an error code from an earlier save cannot carry over into this one.
            result = 0;

            try {
                // m_localPath now points at the upload copy, which is what UploadFile is given
                // below.
                m_localPath = bean.getPathUpload() + "/" + mLocalFileName;
                // ファイルに書き込む
                result = ProcFile.writeFile(bean.getPathUpload(),
                        mLocalFileName, m_strText);
                // A non-zero code from writeFile, such as 14, stops the save before any server
                // call.
                if (result != 0) {
                  //result=14(SDカード未利用)など
                    m_notify_handler.post(run_file_acc_err);
                } else {
                    // For example, binder "Work", date path D and file name N give
                    // "/MEMOFILE/.MEMO./Work/D/N".
                    String cloudPath = "/MEMOFILE/.MEMO./" + currBinderName
                            + "/" + Utility.getDatePath(false) + "/"
                            + m_strFileName;
                             //openModeは新規作成の場合
                    if (openMode == 0) {
                        // UploadFileインスタンス化
                        UploadFile uploadfile = new UploadFile(m_localPath);
                        // A new memo (mode 0) goes straight to upload, with no rename step.
                        mCommand.uploadFile(cloudPath, "2",
                                "1", uploadfile, true);
                     //編集の場合
                    } else {
                    	//サーバー上のファイル名を変更、0以外はエラー
                        result = mCommand.renameFile(strFolderID, "file",
                                cloudPath, 1);
                        if (result != 0) {
                            m_notify_handler.post(run_file_acc_err);
                            return;
                        }

                        // UploadFileインスタンス化
                        UploadFile uploadfile = new UploadFile(m_localPath);
                        // Uploads the edited content to the renamed path, passing on the
                        // permission received from the intent.
                        mCommand.uploadFile(cloudPath, "0",
                                permission, uploadfile, false);
                    }
                    // Reached only after the local write (and, when editing, the rename)
                    // succeeded; run_procFinished then returns the binder name and closes.
                    m_notify_handler.post(run_procFinished);
                }
            } catch (Exception e) {
                // Any exception during the write, rename or upload ends in the same error toast,
                // and the screen stays open.
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }
}
