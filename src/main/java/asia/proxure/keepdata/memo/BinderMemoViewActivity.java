/*
 * Shows a memo's text, lets the user switch it into editing, and saves it by writing a local copy
 * and uploading it to the server. The OPEN_MODE extra picks between a new note (0) and an existing
 * one; an existing note is read from LOCAL_PATH on a background thread. Read, write and delete
 * threads post their results through m_notify_handler to runnables that run on the UI thread. The
 * runnables share m_dlgProg, m_strText, readingFile and errorReason, so only one such operation
 * should run at a time. The static currentBinder and addPathString are re-read on every resume, so
 * values put there while another screen is in front show up when the user returns.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.keepdata.db.DataBaseConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.UploadFile;

/**
 * 笔记本 详细页面（含编辑功能）
 */
@SuppressLint("NewApi")
public class BinderMemoViewActivity extends BaseActivity implements TextWatcher {

    /**
     * Carries the memo text between threads. FileReadThread fills it for the editor, and the text
     * is copied from the editor into it before FileWriteThread starts. getMenuItem also refreshes
     * it.
     */
    private String m_strText = "";
    private EditText m_edtTxt;
    /**
     * Dirty flag set by every text change, including the setText done after loading;
     * run_procFinished clears it again after that. It decides whether Save is enabled and whether
     * closing asks for confirmation.
     */
    private boolean isEditChange = false;
    /**
     * Name of the note on the server. In edit mode it comes from the FILE_NAME extra; in new mode
     * the save step builds it. Saving is skipped while it is empty.
     */
    private String m_strFileName = "";
    /**
     * Name of the local copy written into the upload folder. onCreate sets it to the current time
     * in milliseconds.
     */
    private String m_localFileName = "";
    private String m_localPath = "";
    /**
     * Server-side id of the note being edited. It is the target of the overwrite upload, the
     * rename and the delete.
     */
    private String strFolderID = "";
    /**
     * Sent to the server as "1" or "0" with every upload.
     */
    private boolean permission = false;
    private AppBean bean;
    private String mClassName = "BinderMemoViewActivity";
    private String callingActivityString;

    // 0：新建，其他：编辑
    private int openMode = 0;

    // 编辑时显示当前笔记所在笔记本的名称
    private TextView tvSelectBinder;
    /**
     * Binder name shown in tvSelectBinder and used as a folder segment of the cloud path when
     * saving.
     */
    public static String currentBinder = "";
    /**
     * Pending text to insert at the cursor. onResume inserts it and then resets it to null, so it
     * is inserted only once.
     */
    public static String addPathString = null;

    private MyActionBar actionBar;

    // 编辑时记录父文件夹目录用于上传提交服务器
    private String parentFolderId = "";

    /**
     * Decides the mode from the intent extras and wires up the views. For an existing note it
     * starts FileReadThread behind a progress dialog that cannot be cancelled. Without extras the
     * activity is finished and none of the setup runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window w = getWindow();
        // A window feature has to be requested before setContentView, otherwise Android throws.
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.bindermemoview);

        final Bundle p = getIntent().getExtras();
        if (p == null) {
            ActivityManager.finishActivty(mClassName, this);
        } else {
            openMode = p.getInt("OPEN_MODE");

            // ActionBar 初始化
            actionBar = new MyActionBar(w);
            // 新建
            if (openMode == 0) {
                actionBar.dispActionBar(R.string.binder_new_note, true);
            } else {
                actionBar.dispActionBar(R.string.bindermemo_title_edit_memo,
                        true);
                actionBar.setTitle("");
            }

            actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
                @Override
                public void OnClick(View v) {
                    displayOptionsMenu(v);
                }
            });

            bean = (AppBean) this.getApplication();
            // Replaces the default with the runtime class name. This is the key passed to
            // ActivityManager.finishActivty.
            mClassName = this.getClass().getSimpleName();

            tvSelectBinder = (TextView) findViewById(R.id.tvSelectBinder);
            tvSelectBinder.setTextColor(Color.argb(255, 0, 191, 255));
            tvSelectBinder.setText(currentBinder + " "
                    + getString(R.string.greater_than));
            tvSelectBinder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BinderMemoViewActivity.this,
                            BinderSelectListActivity.class);
                    intent.putExtra("OPEN_MODE", 0);
                    intent.putExtra("MODE_TYPE", ConstUtils.MEMO_LIST_ID);
                    startActivity(intent);
                }
            });

            m_edtTxt = (EditText) findViewById(R.id.etBinderMemo);

            m_strFileName = p.getString("FILE_NAME");

            // The field starts as "" on every new instance, so each opened screen gets a fresh
            // millisecond timestamp as its local file name.
            if (m_localFileName == null || m_localFileName.equals("")) {
                Date dt = new Date();
                m_localFileName = String.valueOf(dt.getTime());
            }

            callingActivityString = p.getString("callingActivityString");

            // 编辑
            if (openMode != 0) {
                m_localPath = p.getString("LOCAL_PATH");
                strFolderID = p.getString("FOLDERID");
                permission = p.getBoolean("PERMISSION");
                parentFolderId = p.getString("PARENT_FOLDER");
                tvSelectBinder.setEnabled(false);
                tvSelectBinder.setTextColor(Color.GRAY);
                m_edtTxt.setFocusable(false);
                m_edtTxt.setFocusableInTouchMode(false);
            }

            // Caps typed text at 100000 characters. Loaded text is checked against the same limit
            // in run_procFinished.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(
                    100000);
            m_edtTxt.setFilters(filterArray);

            // Registered before the file is loaded, so the later setText also fires onTextChanged.
            m_edtTxt.addTextChangedListener(this);

            bottonsEvent();

            // Created here because FileWriteThread and the delete thread both use it.
            this.netSubUser = new CommCoreSubUser(this);

            if (openMode != 0) {
                // Too-large files are rejected before reading. Otherwise the read runs off the UI
                // thread and reports back through m_notify_handler.
                if (ProcFile.isOverSize(this.m_localPath)) {
                    Toast.makeText(this, R.string.fileOverSize,
                            Toast.LENGTH_LONG).show();
                    ActivityManager.finishActivty(mClassName, this);
                } else {
                    m_dlgProg = ProgressDialog.show(this, null,
                            getString(R.string.proc_open), true, false);
                    errorReason = 0;// Temporary setting.
                    new FileReadThread().start();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvSelectBinder.setText(currentBinder + " "
                + getString(R.string.greater_than));
        if (addPathString != null) {
            int index = m_edtTxt.getSelectionStart();
            Editable edit = m_edtTxt.getText();
            edit.insert(index, addPathString);
            addPathString = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        Log.d("FendeLia", "Before : " + s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("FendeLia", s.toString());
        isEditChange = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("FendeLia", "After : " + s.toString());
    }

    /**
     * 更改到编辑模式
     */
    private void changeModeToEdit() {
        LinearLayout llBottonEdit = (LinearLayout) findViewById(R.id.llEditMode);
        LinearLayout llBottonMove = (LinearLayout) findViewById(R.id.llViewMode);

        llBottonMove.setVisibility(View.GONE);
        llBottonEdit.setVisibility(View.VISIBLE);

        m_edtTxt.setFocusable(true);
        m_edtTxt.setFocusableInTouchMode(true);
        m_edtTxt.requestFocus();

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(m_edtTxt, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 底部按钮事件设置
     */
    private void bottonsEvent() {
        final LinearLayout llBottonEdit = (LinearLayout) findViewById(R.id.llEditMode);
        LinearLayout llBottonMove = (LinearLayout) findViewById(R.id.llViewMode);

        // 新建
        if (openMode == 0) {
            llBottonMove.setVisibility(View.GONE);
            llBottonEdit.setVisibility(View.VISIBLE);
        } else {
            llBottonMove.setVisibility(View.VISIBLE);
            llBottonEdit.setVisibility(View.GONE);
        }

        Button btnEdit = (Button) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 光标置于文本后面
                m_edtTxt.setSelection(m_edtTxt.getText().length());
                changeModeToEdit();
            }
        });

        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dBuilder = new AlertDialog.Builder(
                        BinderMemoViewActivity.this);
                dBuilder.setTitle(ResouceValue.confrimTitle());
                dBuilder.setMessage(R.string.bindermemo_memo_delete);
                dBuilder.setPositiveButton(ResouceValue.btnComOK(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteCurrentFile();
                            }
                        });
                dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
                dBuilder.create().show();
            }
        });

        Button btnFukuSei = (Button) findViewById(R.id.btnFukuSei);
        btnFukuSei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dBuilder = new AlertDialog.Builder(
                        BinderMemoViewActivity.this);
                dBuilder.setTitle(ResouceValue.confrimTitle());
                dBuilder.setMessage(R.string.bindermemo_memo_fukusei);
                dBuilder.setPositiveButton(ResouceValue.btnComOK(),
                        new DialogInterface.OnClickListener() {
                            // Switching openMode to 0 makes the next save take the new-note path.
                            // It gets a new name and is uploaded under a new cloud path, and the
                            // original on the server is left untouched. The flag is forced so Save
                            // is enabled even if the text is not changed.
                            public void onClick(DialogInterface dialog, int id) {
                                // 作为新笔记保存
                                openMode = 0;
                                isEditChange = true; // 启用保存按钮
                                changeModeToEdit();
                            }
                        });
                dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
                dBuilder.create().show();
            }
        });

        Button btnCopy = (Button) findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dBuilder = new AlertDialog.Builder(
                        BinderMemoViewActivity.this);
                dBuilder.setTitle(ResouceValue.confrimTitle());
                dBuilder.setMessage(R.string.bindermemo_memo_copy);
                dBuilder.setPositiveButton(ResouceValue.btnComOK(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Copies the whole editor text, not just the selection.
                                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(m_edtTxt.getText());
                            }
                        });
                dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);
                dBuilder.create().show();
            }
        });
        // 日
        Button btnDate = (Button) findViewById(R.id.btnDateDay);
        btnDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inserts the formatted current date at the start of the selection, shifting any
                // text after it.
                String strCurrentDate = Utility
                        .getSystemCurrentDate(BinderMemoViewActivity.this);
                int index = m_edtTxt.getSelectionStart();
                Editable edit = m_edtTxt.getText();
                edit.insert(index, strCurrentDate);
            }
        });
        // 时
        Button btnTime = (Button) findViewById(R.id.btnTime);
        btnTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strCurrentDate = Utility
                        .getSystemCurrentTime(BinderMemoViewActivity.this);
                int index = m_edtTxt.getSelectionStart();
                Editable edit = m_edtTxt.getText();
                edit.insert(index, strCurrentDate);
            }
        });

        // 添加附件路径
        Button btnFile = (Button) findViewById(R.id.btnFile);
        btnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share-folder view. Text placed in addPathString while that view is in
                // front is inserted by onResume on return.
                Intent intent = new Intent(BinderMemoViewActivity.this,
                        BinderMemoShareFolderView.class);
                intent.putExtra("OPEN_MODE", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the action-bar popup with Save (19) and Close (8). It is rebuilt on each open, so the
     * enabled state of Save reflects the current text. A selected position is mapped back to the
     * item's index before being handled.
     */
    private void displayOptionsMenu(View view) {
        final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

        menuItems.add(getMenuItem(19));
        menuItems.add(getMenuItem(8));

        MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, view);
        popup.setmMenuItems(menuItems);
        popup.showPopupView();
        popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
            @Override
            public void onSelection(int positon, long id) {
                menuItemSelected(menuItems.get(positon).getIndex());
            }
        });
    }

    /**
     * 获取弹出菜单的菜单项
     * 
     * @param menuIndex
     * @return
     */
    private DialogItemBean getMenuItem(int menuIndex) {
        DialogItemBean menuItem = new DialogItemBean();
        menuItem.setIndex(menuIndex);

        switch (menuIndex) {
        case 8:
            if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
                menuItem.setItemIcon(getResources().getDrawable(
                        android.R.drawable.ic_menu_revert));
            }
            menuItem.setItemName(getString(R.string.btn_com_close));
            break;

        case 19:
            if (AppCommon.PROVIDE_CODE != AppCommon.PrivideId.ENET) {
                menuItem.setItemIcon(getResources().getDrawable(
                        android.R.drawable.ic_menu_save));
            }
            menuItem.setItemName(getString(R.string.btn_com_save));
            // Save is disabled when the text is empty or unchanged. Opening a note without typing
            // leaves isEditChange false, so Save stays greyed.
            m_strText = m_edtTxt.getText().toString();
            if ("".equals(m_strText) || !isEditChange) {
                menuItem.setEnabled(false);
            }
            break;

        default:
            break;
        }

        return menuItem;
    }

    /**
     * 处理菜单选择监听
     * 
     * @param menuIndex
     */
    private void menuItemSelected(int menuIndex) {
        switch (menuIndex) {

        // Close asks for confirmation only when there are unsaved edits.
        case 8: {
            if (isEditChange) {
                confCancelEdit(8);
            } else {
                ActivityManager.finishActivty(mClassName, this);
            }
            break;
        }

        case 19: {
            // 新建笔记本模式
            if (openMode == 0) {
                // 生成GUID
                String guid = Utility.createUUID("mem");
                // 以标题方式置换
                String strText = m_edtTxt.getText().toString();
                // The new name is a "mem" UUID followed by the encoded title, made of the first
                // 256 characters at most. A 300-character note contributes characters 0 to 255
                // only.
                if (strText.length() > 256) {
                    strText = strText.substring(0, 256);
                }
                m_strFileName = guid + Utility.encodeAll(strText);
            }

            // With an empty name nothing happens: no dialog and no thread.
            if (!m_strFileName.equals("")) {
                m_dlgProg = ProgressDialog.show(this, null,
                        getString(R.string.proc_save), true, false);
                // errorReason is reset so the write result starts from a clean value.
                errorReason = 0;// Temporary setting.
                m_strText = m_edtTxt.getText().toString();
                new FileWriteThread().start();
            }

            break;
        }

        default:
            break;
        }
    }

    /**
     * Shows the shared dialog with id 10. Whichever button is reported, the activity is finished
     * and edits are discarded.
     */
    private void confCancelEdit(int value) {
        CommShowDialog sharedDialog = new CommShowDialog(this);
        sharedDialog
                .setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
                    @Override
                    public void OnClickListener(int buttonId) {
                        ActivityManager.finishActivty(mClassName,
                                BinderMemoViewActivity.this);
                    }
                });
        // 关闭保存确认对话框
        sharedDialog
                .disposeDialog(10);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRetVal = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEditChange) {
                confCancelEdit(8);
            } else {
                ActivityManager.finishActivty(mClassName, this);
            }
        } else {
            bRetVal = super.onKeyDown(keyCode, event);
        }
        return bRetVal;
    }

    @Override
    public void onDestroy() {
        m_strText = null;
        Utility.deleteDirOrFiles(bean.getPathTemp());
        super.onDestroy();
    }

    /**
     * Sets readingFile so run_procFinished loads the text into the editor. On any exception only
     * the error toast appears, and the screen stays open with an empty read-only editor.
     */
    private class FileReadThread extends Thread {
        public void run() {
            readingFile = true;

            try {
                m_strText = ProcFile.readTextFile(m_localPath);

                m_notify_handler.post(run_procFinished);
            } catch (Exception ex) {
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }

    /**
     * Writes m_strText to the upload folder first; a nonzero result posts the error runnable. On
     * success a new note is uploaded to a cloud path built from the binder and date path. An
     * existing note is overwritten through strFolderID and then renamed after its current text.
     * The database helper is closed on both the success and the exception paths.
     */
    private class FileWriteThread extends Thread {
        public void run() {
            readingFile = false;
            DataBaseConfig dbconfig = null;

            try {
                // Repoints m_localPath at the fresh local copy, which is the file handed to
                // UploadFile.
                m_localPath = bean.getPathUpload() + "/" + m_localFileName;
                errorReason = ProcFile.writeFile(bean.getPathUpload(),
                        m_localFileName, m_strText);

                if (errorReason != 0) {
                    m_notify_handler.post(run_file_acc_err);
                } else {
                    dbconfig = new DataBaseConfig(
                            BinderMemoViewActivity.this);
                    // 添加数据
                    if (openMode == 0) {
                        // 云端追加标识符路径
                        String cloudPath = "/MEMOFILE/.MEMO./" + currentBinder
                                + "/" + Utility.getDatePath(false) + "/"
                                + m_strFileName;
                        UploadFile uploadfile = new UploadFile(m_localPath);
                        // Converts the boolean permission flag to the "1"/"0" form the upload call
                        // takes.
                        String currPermissionString = permission ? "1" : "0";
                        netSubUser.uploadFile(cloudPath, "2",
                                currPermissionString, uploadfile, true);

                    } else {// 更新数据
                        dbconfig.getOverWritePath(strFolderID,
                                m_strFileName, parentFolderId);
                        UploadFile uploadfile = new UploadFile(m_localPath);
                        String currPermissionString = permission ? "1" : "0";
                        netSubUser.uploadFile(strFolderID, "0",
                                currPermissionString, uploadfile, false);
                        // 上传后按新标题重命名
                        String guid = Utility.createUUID("mem");
                        String strText = m_edtTxt.getText().toString();
                        if (strText.length() > 256) {
                            strText = strText.substring(0, 256);
                        }
                        String renamePath = "/MEMOFILE/.MEMO./"
                                + currentBinder + "/" + Utility.getDatePath(false)
                                + "/" + guid + Utility.encodeAll(strText);
                        netSubUser.renameFile(strFolderID, "file", renamePath,
                                1);
                    }
                    dbconfig.dbClose();

                    m_notify_handler.post(run_procFinished);
                }
            } catch (Exception ex) {
                if (dbconfig != null) {
                    dbconfig.dbClose();
                }
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }

    /**
     * Shared by the read, write and delete paths. Each completion runnable dismisses the dialog
     * and sets this to null.
     */
    private ProgressDialog m_dlgProg;
    final Handler m_notify_handler = new Handler();
    /**
     * Result of ProcFile.writeFile. It selects the message shown in run_file_acc_err.
     */
    private int errorReason = 0;
    /**
     * Tells run_procFinished whether a read or a write has just completed.
     */
    private boolean readingFile = true;
    /**
     * After a read, text over 100000 characters closes the screen with a toast. Otherwise the text
     * is shown and the dirty flag set by that setText is cleared. After a write, the calling list,
     * found by its full class name, and BinderListActivity are flagged for refresh, and the screen
     * finishes.
     */
    final Runnable run_procFinished = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            if (readingFile) {
                if (m_strText.length() > 100000) {
                    Toast.makeText(BinderMemoViewActivity.this,
                            R.string.fileOverSize, Toast.LENGTH_LONG).show();
                    ActivityManager.finishActivty(mClassName,
                            BinderMemoViewActivity.this);
                } else {
                    m_edtTxt.setText(m_strText);
                    isEditChange = false;
                }
            } else {
                isEditChange = false;

                if (callingActivityString != null) {
                    if (callingActivityString
                            .equals("asia.proxure.keepdata.memo.BinderMemoListActivity")) {
                        BinderMemoListActivity.isNeedRefresh = true;
                    } else if (callingActivityString
                            .equals("asia.proxure.keepdata.memo.BinderMemoListDayActivity")) {
                        BinderMemoListDayActivity.isNeedRefresh = true;
                    }
                }
                BinderListActivity.isNeedRefresh = true;

                finish();
            }
        }
    };

    /**
     * Leaves the screen open after a failure. An errorReason of 14 shows the no-SD-card message;
     * any other value shows the generic file-access error.
     */
    final Runnable run_file_acc_err = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            if (errorReason == 14) {
                Toast.makeText(BinderMemoViewActivity.this,
                        R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BinderMemoViewActivity.this,
                        R.string.file_access_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /** 网络连接 */
    private CommCoreSubUser netSubUser;

    /**
     * Creates a cancellable progress dialog only if none is showing. Both its Cancel button and a
     * back press go through the same cancel listener, which sets the static
     * CommCoreSubUser.isCancelFlg. The delete thread always posts the completion runnable,
     * whatever the delete call returned.
     */
    private void deleteCurrentFile() {
        if (null == m_dlgProg) {
            m_dlgProg = new ProgressDialog(BinderMemoViewActivity.this);

            m_dlgProg.setMessage(getString(R.string.proc_net));
            m_dlgProg.setIndeterminate(false);
            m_dlgProg.setCancelable(true);
            m_dlgProg
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            CommCoreSubUser.isCancelFlg = true;
                            m_dlgProg = null;
                        }
                    });
            m_dlgProg.setButton(getString(ResouceValue.btnComCancel()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                        }
                    });
            m_dlgProg.show();
        }

        new Thread() {
            public void run() {
                // 执行删除笔记（文件）
                netSubUser.delete(strFolderID, true);
                m_notify_handler.post(run_procServerReadFinished_Delete);
            }
        }.start();
    }

    /**
     * Runs after every delete attempt, including a cancelled one. It flags the calling list and
     * the binder list for refresh, then finishes the screen.
     */
    final Runnable run_procServerReadFinished_Delete = new Runnable() {
        public void run() {
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }
            // 通知调用方列表刷新
            if (callingActivityString != null) {
                if (callingActivityString
                        .equals("asia.proxure.keepdata.memo.BinderMemoListActivity")) {
                    BinderMemoListActivity.isNeedRefresh = true;
                } else if (callingActivityString
                        .equals("asia.proxure.keepdata.memo.BinderMemoListDayActivity")) {
                    BinderMemoListDayActivity.isNeedRefresh = true;
                }
            }
            // 所有即时更新
            BinderListActivity.isNeedRefresh = true;
            finish();
        }
    };
}
