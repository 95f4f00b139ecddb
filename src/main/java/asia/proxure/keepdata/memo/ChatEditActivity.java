/*
 * Runs one chat message screen in two modes: composing a new message for a chat room, or showing a
 * saved message read from a local file when OPEN_MODE is 4. In compose mode the user types text
 * and may attach one item, either picked from cloud or local folders or captured with the camera.
 * On send, the text and attachment path become chat XML, which is written to the upload directory
 * and uploaded under a name built from a UUID and the encoded text. In view mode a worker thread
 * reads and parses the file, and the attachment button checks the item on the server before
 * opening a folder, an album page or a download. Worker threads hand results back only by posting
 * Runnables to m_notify_handler; each Runnable dismisses the shared progress dialog, and they
 * share state through m_strText, attachFilePath, readingFile and errorReason.
 */
package asia.proxure.keepdata.memo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CameraManagerByIntent;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.SelectFolderView;
import asia.proxure.keepdata.ShareFolderView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ProcFile;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.ChatInfo;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CommResultInfo;
import asia.proxure.shareserver.UploadFile;
import asia.proxure.shareserver.XmlAndCsvParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fendelia.R;

/**
 * Implements TextWatcher so that afterTextChanged can enable or disable the send button as the
 * message text changes.
 */
public class ChatEditActivity extends BaseActivity implements TextWatcher {

	// クラス名
    private String                  mClassName = "ChatEditActivity";


    /**
     * Application object cast from getApplication in onCreate; it supplies the upload directory
     * used for writing and the temp directory cleared in onDestroy.
     */
    private AppBean                 bean;

    private MyActionBar            actionBar;

    /**
     * Read from the OPEN_MODE extra. The value 4 selects view mode, any other value composes, and
     * only 0 asks for confirmation before discarding input.
     */
    private int openMode = 0;

    /**
     * Server-side file name, built by createChatFileName just before the upload.
     */
    private  String m_strFileName     = "";
    /**
     * In compose mode this is the millisecond count from new Date().getTime() as text, naming the
     * XML file written under the upload directory; in view mode it stays empty.
     */
    private  String mLocalFileName    = "";
    /**
     * View mode only: the local file whose size is checked and which FileReadThread reads.
     */
    private  String m_localPath       = "";
    private  String m_ownerName       = "";

    private ImageButton     ibSendMsg;

    /**
     * Set by whichever worker ran last; run_procFinished reads it to choose between rendering a
     * read message and closing after a send.
     */
    private  boolean        readingFile = true;     // true read  false write


    // チャットルームパス
    private String  mCurrChatRoomPath;

    /**
     * Holds the EditText snapshot taken on send in compose mode, or the raw XML read from disk in
     * view mode; onDestroy sets it to null.
     */
    private  String    m_strText = "";

    /**
     * An empty value means no attachment. A non-empty value drives the delete icon, keeps send
     * enabled, and makes the attach button clear the attachment instead of picking one.
     */
    private  String    attachFilePath  = "";

    /**
     * Server metadata for the attachment in view mode; a null value after CheckFileExistThread
     * means the lookup did not return resCode 0.
     */
    private PictureFolderStatus  attachFileItem  = null;

    /**画面部品 */
    private LinearLayout llAttachFile;
    private TextView tvChatMsg;
    private TextView tv_attachFile;
    private ImageButton ib_attachFile;
    private ImageButton ibtn_import;
    private ImageButton ibtn_camera;
    private ImageButton ibtn_video;


    private ScrollView svChatMsg;
    private EditText etChatMsg;


    private CommCoreSubUser mCommand      = null;

    /**
     * One progress dialog is shared by every background task; each finishing Runnable dismisses it
     * and sets it to null, and openFile and onActivityResult create a new one only when none is
     * showing.
     */
    private ProgressDialog  m_dlgProg     = null;
    /**
     * Nonzero result of ProcFile.writeFile, reset to 0 before each task starts; run_file_acc_err
     * shows the SD card message for 14 and the generic access error for any other value.
     */
    private int             errorReason   = 0;

    /**
     * Created with the activity on the main thread, so Runnables posted from worker threads run
     * there and may update views.
     */
    final Handler  m_notify_handler = new Handler();

    @Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // Android requires requestFeature before setContentView, otherwise it throws.
        w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.chat_detail_view);

        // Bundleにはこの画面の中で使う値を入れておく
        Bundle extras = getIntent().getExtras();

        // getInt returns 0 when OPEN_MODE is absent, which gives the compose mode that confirms
        // before closing; getExtras itself is assumed non-null.
        openMode = extras.getInt("OPEN_MODE");
        if(openMode == 4){
            m_localPath     = extras.getString("LOCAL_PATH");
            m_ownerName     = extras.getString("OWNER_NAME");
        }else {
        	//チャットルームのパス
        	mCurrChatRoomPath = extras.getString("CURR_CHATROOM_PATH");
            mLocalFileName  = String.valueOf(new Date().getTime());
        }

		// Action Bar 初期化
		actionBar = new MyActionBar(w);
        // Sets the default "new chat" title; view mode then replaces it with the owner name.
        actionBar.dispActionBar(R.string.chat_creat_new_chat,true);
        if(openMode == 4){
            actionBar.setTitle(m_ownerName);
        }

        // Set Menu Click Listener
        actionBar.setOnMenuClickListener(
                new MyActionBar.MenuClickListener() {
                    @Override
                    public void OnClick(View v) {
                    	displayOptionsMenu(v);
                    }
                }
        );

        bean = (AppBean)getApplication();

        // ActivityManager.finishActivty receives this runtime simple name as its key when the
        // screen closes.
        mClassName = this.getClass().getSimpleName();

        //共通局型業務の初期化
        mCommand  = new CommCoreSubUser(this);
        // initEditView must run first because MyEvent attaches listeners to the views it looks up
        // and, in view mode, starts the file read at once.
        initEditView();
		MyEvent();
	}

	/**
	 * 一覧回面　初期化めソッド
	 */
	private void initEditView(){

	    // ActionBarのイメージボタンを編集
	    ibSendMsg = actionBar.getImageButton1();
	    ibSendMsg.setImageResource(R.drawable.ic_send);
	    // Send starts disabled; afterTextChanged and onActivityResultUI enable it once there is
	    // text or an attachment.
	    ibSendMsg.setEnabled(false);

		svChatMsg = (ScrollView)findViewById(R.id.svChatMsg);
		tvChatMsg = (TextView)findViewById(R.id.tvChatMsg);

		etChatMsg = (EditText)findViewById(R.id.etChatMsg);

		//チャット文章入力フィルター
		InputFilter[] filterArray = new InputFilter[1];
		// The 100000-character cap matches the limit run_procFinished applies when it reads a
		// saved message back.
		filterArray[0] = new InputFilter.LengthFilter(100000);
		etChatMsg.setFilters(filterArray);
		etChatMsg.addTextChangedListener(this);

		llAttachFile = (LinearLayout)findViewById(R.id.llAttachFile);
		tv_attachFile = (TextView)findViewById(R.id.tv_attachFile);
		ib_attachFile = (ImageButton)findViewById(R.id.ib_attachFile);

		ibtn_import = (ImageButton) findViewById(R.id.ibtn_import);
		ibtn_camera = (ImageButton) findViewById(R.id.ibtn_camera);
		ibtn_video = (ImageButton) findViewById(R.id.ibtn_video);

        // View mode shows the message read-only in the scroll view and hides the editor, send
        // button and attachment row; run_procFinished shows the row again if the message has an
        // attachment.
        if(openMode == 4){
            svChatMsg.setVisibility(View.VISIBLE);
            etChatMsg.setVisibility(View.GONE);
            ibSendMsg.setVisibility(View.GONE);
            llAttachFile.setVisibility(View.GONE);
            ib_attachFile.setImageResource(R.drawable.icon_view_attachment);

        }else {
            svChatMsg.setVisibility(View.GONE);
            etChatMsg.setVisibility(View.VISIBLE);

            // INVISIBLE instead of GONE keeps the label's space in the layout while no file is
            // attached.
            tv_attachFile.setVisibility(View.INVISIBLE);
            ib_attachFile.setImageResource(R.drawable.chat_file_add);

            ibtn_import.setVisibility(View.VISIBLE);
            ibtn_camera.setVisibility(View.VISIBLE);
            ibtn_video.setVisibility(View.VISIBLE);
        }

        //権限操作
        if(!AppCommon.dispChatNewAdd()){
            ibtn_import.setVisibility(View.GONE);
            ibtn_camera.setVisibility(View.GONE);
            ibtn_video.setVisibility(View.GONE);
        }

	}

	/**
	 * 画面のイベント処理定義
	 */
	private void MyEvent(){

        ibSendMsg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be cancelled, and the text is copied into m_strText here so
                // that FileWriteThread builds the XML from this snapshot.
                m_dlgProg = ProgressDialog.show(ChatEditActivity.this, null, getString(R.string.proc_save), true, false);
                errorReason = 0;
                m_strText = etChatMsg.getText().toString();
                FileWriteThread thrd = new FileWriteThread();
                thrd.start();
            }
        });

        // The attach button has three roles: in view mode it opens the attachment; in compose mode
        // with nothing attached it starts the cloud picker; with an attachment it clears it.
        ib_attachFile.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //添付ファイルの開
                if(openMode == 4){
                    openFile();
                }else {
                    if (attachFilePath == null || "".equals(attachFilePath)) {
                        //クラウドのプレフィックス
                        mCloudPath = new StringBuilder(112).append("/SHAREFILE").append(mCurrChatRoomPath).append("/")
                                .append(getString(R.string.chat_attachment_folder)).append("/").toString();
                        Intent intent = new Intent(ChatEditActivity.this, ShareFolderView.class);
                        intent.putExtra("OPEN_MODE",         5);
                        intent.putExtra("TARGET_FOLDER_PATH", mCloudPath);
                        startActivityForResult(intent,5);
                    } else {
                        // Clearing restores the add icon and the source buttons; send is disabled
                        // only if the text is also empty, the same rule afterTextChanged uses.
                        attachFilePath = "";
                        tv_attachFile.setVisibility(View.INVISIBLE);
                        ib_attachFile.setImageResource(R.drawable.chat_file_add);

                        ibtn_import.setVisibility(View.VISIBLE);
                        ibtn_camera.setVisibility(View.VISIBLE);
                        ibtn_video.setVisibility(View.VISIBLE);

                        if("".equals(etChatMsg.getText().toString())){
                            ibSendMsg.setEnabled(false);
                        }
                    }
                }
            }
        });


        //ファイルを選択
        ibtn_import.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Local file selection needs external storage, so without it the user gets a toast
                // and no picker starts.
                if(!Utility.hasSDCard()) {
                    Toast.makeText(ChatEditActivity.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
                }
                else{
                    //クラウドのプレフィックス
                    mCloudPath = new StringBuilder(112).append("/SHAREFILE").append(mCurrChatRoomPath).append("/")
                            .append(getString(R.string.chat_attachment_folder)).append("/").toString();
                    // Uses request code 5 like the cloud picker, so onActivityResult handles both
                    // through the ATTACH_FILE_PATH branch.
                    Intent intent = new Intent(ChatEditActivity.this, SelectFolderView.class);
                    intent.putExtra("MODE",      3);
                    intent.putExtra("CLOUD_PATH", mCloudPath);
                    startActivityForResult(intent, 5);
                }
            }
        });

        //写真を撮
        ibtn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(!Utility.hasSDCard()) {
                    Toast.makeText(ChatEditActivity.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
                }
                else{
                    try{
                        // The manager is set up before getStartCameraIntent, and isEnterNewApp is
                        // set before leaving for the camera app; request code 1 marks a photo.
                        CameraManagerByIntent cameraSettingManager = new CameraManagerByIntent();
                        cameraSettingManager.initCameraManager(ChatEditActivity.this);
                        Intent intent = CameraManagerByIntent.getStartCameraIntent("android.media.action.IMAGE_CAPTURE");
                        ActivityManager.isEnterNewApp = true;
                        startActivityForResult(intent, 1);


                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        //ビデオを撮
        ibtn_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(!Utility.hasSDCard()) {
                    Toast.makeText(ChatEditActivity.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
                }
                else{
                    try{
                        CameraManagerByIntent cameraSettingManager = new CameraManagerByIntent();
                        cameraSettingManager.initCameraManager(ChatEditActivity.this);
                        Intent intent = CameraManagerByIntent.getStartCameraIntent("android.media.action.VIDEO_CAPTURE");
                        ActivityManager.isEnterNewApp = true;
                        // Request code 3 marks a video; onActivityResult sends it down the same
                        // save path as a photo.
                        startActivityForResult(intent, 3);

                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

        if(openMode == 4){

            // A file over the size limit closes the screen without starting the read thread.
            if(ProcFile.isOverSize(m_localPath)){
                //最大値超え
                Toast.makeText(this, R.string.fileOverSize,Toast.LENGTH_LONG).show();
                ActivityManager.finishActivty(mClassName, this);
            }else {
                m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_open),
                        true, false);
                errorReason = 0;
                FileReadThread thread = new FileReadThread();
                thread.start();
            }
        }
	}

    /**
     * オプションメニューの表示
     */
    private void displayOptionsMenu(View v) {

        // 表示リストの作成
        List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

        //閉じる
        DialogItemBean menuItem = new DialogItemBean();
        // Index 999 marks the single Close entry.
        menuItem.setIndex(999);
        menuItem.setItemName(getString(R.string.btn_com_close));
        menuItems.add(menuItem);

        //メニューユアルを作成
        MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this,v);

        //表示アイテムを設定
        popup.setmMenuItems(menuItems);
        popup.showPopupView();

        // add a popup listener
        popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
            @Override
            public void onSelection(int positon, long id) {

                // Only a compose screen with an attachment or typed text asks for confirmation
                // before closing. The position of the single Close item is not checked.
                if(openMode == 0 && (!"".equals(attachFilePath) || !"".equals(etChatMsg.getText().toString()))){
                    confCancelEdit(999);
                }else {
                    setResult(RESULT_CANCELED);
                    ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
                }
            }
        });

    }

    /*
     * キャンセルする時、確認ダイログを出す
     */
    private void confCancelEdit(int menuId) {

        final CommShowDialog dialog = new CommShowDialog(this);

        // ダイアログボタンのリスナーを登録
        dialog.setOnDialogClickListener(
                new CommShowDialog.OnDialogClickListener() {
                    @Override
                    public void OnClickListener(int id) {
                        setResult(RESULT_CANCELED);
                        ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
                    }
                });
        // Shows confirmation dialog type 11; the callback above ignores the id it receives and
        // closes with RESULT_CANCELED.
        dialog.disposeDialog(11);
    }

    /**
     * 添付ファイルを開
     */
    private void openFile() {
        // The attachment lookup needs the server, so with no network only the network dialog is
        // shown.
        if(!CommShowDialog.isNetworkConnected(this)){
            CommShowDialog.netWorkDialog(this);
        }else{
            if(m_dlgProg == null) {
                m_dlgProg = CommShowDialog.showProgDialog(this);
            }

            // Reset before the thread starts, so a result left over from an earlier lookup cannot
            // be shown if this one fails.
            attachFileItem = null;
            CheckFileExistThread thrd = new CheckFileExistThread();
            thrd.start();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // View mode hides the send button, so there is nothing to toggle.
        if(openMode != 4) {
            String inputStr = s.toString();
            // Send stays enabled while either text or an attachment exists; for example empty text
            // with attachment "/SHAREFILE/r1/att/a.txt" leaves it enabled.
            if ("".equals(inputStr) && "".equals(attachFilePath)) {
                ibSendMsg.setEnabled(false);
            } else {
                ibSendMsg.setEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are dropped, and request 4 (the album page opened in view mode) needs
        // no handling on return.
        if(resultCode  == RESULT_CANCELED || requestCode == 4){
            return;
        }

        // Camera and video results are copied into fields before CameraFileSaveThread starts,
        // because locating the captured file may take time off the main thread.
        if(requestCode == 1 || requestCode == 3){

            if(m_dlgProg == null) {
                m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_save), true, false);
            }

            //イメージパス
            mImagePath = "";

            //リザルトコード
            mResultCode = resultCode;

            //リクエストコード
            mRequestCode = requestCode;

            //リザルトデータ
            mResultData = data;

            //クラウドのプレフィックス
            mCloudPath = new StringBuilder(96).append("/SHAREFILE").append(mCurrChatRoomPath).append("/")
                    .append(getString(R.string.chat_attachment_folder)).append("/").toString();
            CameraFileSaveThread thrd = new CameraFileSaveThread();
            thrd.start();

        }else if(data != null) {
            // Picker results (request 5) carry the chosen path in ATTACH_FILE_PATH;
            // onActivityResultUI ignores a null or empty value.
            attachFilePath = data.getStringExtra("ATTACH_FILE_PATH");
            onActivityResultUI(attachFilePath);
        }else{
            // With no result data the current attachment is simply shown again.
            onActivityResultUI(attachFilePath);
        }
    }

    private void onActivityResultUI(String pAttachFilePath){

        if(pAttachFilePath != null && !"".equals(pAttachFilePath)) {

            // Takes the text after the last '/', so "/SHAREFILE/r1/att/photo.jpg" shows as
            // "photo.jpg".
            String attFileName = pAttachFilePath.substring(pAttachFilePath.lastIndexOf("/")+1, pAttachFilePath.length());
            tv_attachFile.setVisibility(View.VISIBLE);
            int iconResId = ResouceValue.getFileIcon(attFileName, ResouceValue.IconType.NOMAL);
            // Paths under "/SHAREFOLDER" name a folder, so the folder icon replaces the file-type
            // icon.
            if(pAttachFilePath.startsWith("/SHAREFOLDER")) {
                iconResId = R.drawable.icon_folder;
            }
            tv_attachFile.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            tv_attachFile.setText(attFileName);
            ibSendMsg.setEnabled(true);

            // The delete icon signals that the next click on this button clears the attachment.
            ib_attachFile.setImageResource(R.drawable.chat_file_del);

            ibtn_import.setVisibility(View.GONE);
            ibtn_camera.setVisibility(View.GONE);
            ibtn_video.setVisibility(View.GONE);
        }

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean ret;

        // Keys other than back get the default handling.
        if(keyCode != KeyEvent.KEYCODE_BACK){
            ret = super.onKeyDown(keyCode, event);
        }else {
            // Same rule as the Close menu item: only mode 0 with text or an attachment asks before
            // discarding.
            if(openMode == 0 && (!"".equals(attachFilePath) || !"".equals(etChatMsg.getText().toString()))){
                confCancelEdit(999);
            }else {
                setResult(RESULT_CANCELED);
                ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
            }
            // Back is always consumed, so the system never finishes the screen itself.
            ret = true;
        }
        return ret;
    }


	@Override
	public void onDestroy() {

        m_strText = null;
        //強制回収のファイル、フォルダ削除
        Utility.deleteDirOrFiles(bean.getPathTemp());
		super.onDestroy();
	}



    private class FileReadThread extends Thread {

        @Override
        public void run() {

            // Marks this as a read so that run_procFinished parses and displays the text instead
            // of closing.
            readingFile = true;

            try {
                m_strText = ProcFile.readTextFile(m_localPath);
                m_notify_handler.post(run_procFinished);

            } catch (Exception e) {
                // Any read failure shows the access error toast and leaves the screen open.
                m_notify_handler.post(run_file_acc_err);
            }
        }
    }


    private class FileWriteThread extends Thread {

        @Override
        public void run() {

            // Marks this as a write so that run_procFinished closes with RESULT_OK.
            readingFile = false;

            try {
                String xmlfileBody = "";
                // "F" stands in the attachment slot when nothing is attached; run_procFinished
                // checks for the same "F" as the attachment name when it reads a message back.
                if(attachFilePath != null && !"".equals(attachFilePath)) {
                    xmlfileBody = XmlAndCsvParser.createChatXml(m_strText, attachFilePath);
                }else{
                    xmlfileBody = XmlAndCsvParser.createChatXml(m_strText, "F");
                }

                // A nonzero code from writing the local XML stops the send before any upload.
                errorReason = ProcFile.writeFile(bean.getPathUpload(), mLocalFileName, xmlfileBody);
                if(errorReason != 0) {
                    m_notify_handler.post(run_file_acc_err);
                }else {

                    //ファイル名：UUID+本文+UUID(+添付ファイルの格納パス)
                    m_strFileName = createChatFileName(attachFilePath);
                    String cloudPath = new StringBuilder(160).append(Utility.getChatRequestPath("/CHATPLAIN",mCurrChatRoomPath)).append("/").append(m_strFileName).toString();
                    UploadFile updata = new UploadFile(new StringBuilder(64).append(bean.getPathUpload()).append("/").append(mLocalFileName).toString());
                    // Uploads the local XML file from the upload directory to the chat path; once
                    // the call returns, run_procFinished closes the screen with RESULT_OK.
                    mCommand.uploadFile(cloudPath, "2", "0", updata,true);
                    m_notify_handler.post(run_procFinished);
                }

            } catch (Exception e) {
                m_notify_handler.post(run_file_acc_err);
            }
        }

        private String createChatFileName(String pAttachFilePath){

            // The same UUID is placed before and after the encoded text, with the encoded
            // attachment path appended when one exists.
            String chatID = Utility.createUUID("chat");
            String chatFile = etChatMsg.getText().toString();
            String fileName = "";
            // Only the first 256 characters feed the name; a 300-character message contributes its
            // first 256, while the full text stays in the XML body.
            if(chatFile.length() > 256) {
                chatFile = chatFile.substring(0, 256);
            }
            fileName = Utility.encodeAll(chatFile);
            return "".equals(pAttachFilePath)?  new StringBuilder(136).append(chatID).append(fileName).append(chatID).toString()
                    : new StringBuilder(152).append(chatID).append(fileName).append(chatID).append(Utility.encodeAll(pAttachFilePath)).toString();
        }
    }

    final Runnable run_procFinished = new Runnable() {
        public void run() {

            if(m_dlgProg != null){
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            if(readingFile) {
                // Second size check on the characters actually read; for example 100001 characters
                // closes the screen with the oversize toast.
                if(m_strText.length() > 100000){
                    //オーバーサイズ
                    Toast.makeText(ChatEditActivity.this, R.string.fileOverSize,Toast.LENGTH_LONG).show();
                    ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
                }else {
                    // Parses the XML written by FileWriteThread back into message text plus
                    // attachment name and path.
                    ChatInfo.FileDetail chatFile = XmlAndCsvParser.xmlChatFileParse(m_strText);
                    tvChatMsg.setText(chatFile.getChatDetail());
                    // An attachment name of "F" means the message has no attachment, so the
                    // attachment row stays hidden.
                    if(!"F".equals(chatFile.getAttFileName())) {
                        attachFilePath = chatFile.getAttFilePath();
                        llAttachFile.setVisibility(View.VISIBLE);
                        ib_attachFile.setVisibility(View.VISIBLE);
                        tv_attachFile.setVisibility(View.VISIBLE);
                        int fileIconId = ResouceValue.getFileIcon(chatFile.getAttFileName(), ResouceValue.IconType.NOMAL);
                        if (attachFilePath.startsWith("/SHAREFOLDER")) {
                            fileIconId = R.drawable.icon_folder;
                        }
                        tv_attachFile.setCompoundDrawablesWithIntrinsicBounds(fileIconId, 0, 0, 0);
                        tv_attachFile.setText(chatFile.getAttFileName());
                    }
                }
            }else{

                // Send path: reports success to the caller and closes.
                setResult(RESULT_OK);
                ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
            }
        }
    };

    final Runnable run_file_acc_err = new Runnable() {
        public void run() {

            if(m_dlgProg != null){
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // Error code 14 maps to the SD card message; every other failure shows the generic
            // access error, and the screen stays open so the user can try again.
            if(errorReason == 14){
                Toast.makeText(ChatEditActivity.this, R.string.no_sdcard_msg,Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(ChatEditActivity.this, R.string.file_access_error, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * サーバーファイル存在チェック
     */
    private class CheckFileExistThread extends Thread {

        private CheckFileExistThread(){

        }

        public void run(){
            // Converts the file path to its folder form and drops the last segment;
            // "/SHAREFILE/r1/att/a.txt" becomes "/SHAREFOLDER/r1/att", passed as the parent id.
            String attFolderId = attachFilePath.replaceFirst("/SHAREFILE","/SHAREFOLDER");
            attFolderId = attFolderId.substring(0,attFolderId.lastIndexOf("/"));
            CommResultInfo res = new CommResultInfo();
            // Looks the attachment up on the server by path; on resCode 0 only the first entry of
            // the result list is used.
            res = mCommand.getObject(attachFilePath,"path");
            if(res.getResCode() == 0){
                CommFolderStatusHDP netItem = res.getFileInfoList().get(0);
                attachFileItem = new PictureFolderStatus();
                if(netItem.isFolder()) {//フォルダの場合
                    attachFileItem.setFolderValues(netItem, attFolderId);
                }else{
                    attachFileItem.setFileValues(netItem, attFolderId);
                }
            }
            // Posts in every case so the dialog is dismissed; attachFileItem stays null when the
            // lookup failed.
            m_notify_handler.post(run_procServerReadAttFinished);

        }
    }


    /**
     * ファイルの存在フィチェック処理
     */
    final Runnable run_procServerReadAttFinished = new Runnable() {
        public void run() {

            if(m_dlgProg != null){
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // Not found: the message names a folder or a file depending on the path prefix.
            if(attachFileItem == null) {
                if( attachFilePath.startsWith("/SHAREFOLDER")){
                    Toast.makeText(ChatEditActivity.this,ResouceValue.folderNotFound(),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(ChatEditActivity.this,ResouceValue.fileNotFound(ChatEditActivity.this,false),Toast.LENGTH_LONG).show();
                }
            }else{

                if( attachFileItem.isFolder()){

                    // Folders open in the share folder view (mode 6) at the "/SHAREFOLDER" form of
                    // the path.
                    Intent intent = new Intent(ChatEditActivity.this,ShareFolderView.class);
                    intent.putExtra("OPEN_MODE",6);
                    intent.putExtra("FROM_LIST_ID",0);
                    intent.putExtra("FROM_FOLDER_ID",attachFilePath.replaceFirst("/SHAREFILE","/SHAREFOLDER"));
                    startActivity(intent);

                }else if(FileTypeAnalyzer.isPicture(attachFilePath)){
                    //アルバム画面に遷移
                    String attFileName = attachFilePath.substring(attachFilePath.lastIndexOf("/")+1,attachFilePath.length());
                    FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
                    List<PictureFolderStatus> attachFiles = new ArrayList<PictureFolderStatus>();
                    attachFiles.add(attachFileItem);
                    // Builds a one-item album and gets that item's position for the page view;
                    // request code 4 is ignored when the page returns.
                    int position = albumWrapper.setAlbumDataList(attachFiles, attFileName);
                    //アルバムページ画面に遷移する
                    Intent intent = new Intent(ChatEditActivity.this, AlbumPageView.class);
                    intent.putExtra("POSITION",             position);
                    intent.putExtra("FROM_LIST_ID",         ConstUtils.FOLDER_LIST_ID);
                    intent.putExtra("ACTION_ID",            5);
                    intent.putExtra("ALBUM_DATALIST",        albumWrapper);
                    startActivityForResult(intent,4);

                }else {
                    //リモートファイルの非同期ダウンロード
                    FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(ChatEditActivity.this,(AppBean)getApplication());
                    // Names ending in ".fvrt" go through the shortcut download, all other files
                    // through the plain file download.
                    if(attachFileItem.getName().endsWith(".fvrt")){
                        fileDownLoad.commShortCutDownLoad(attachFileItem,5);
                    }else {
                        fileDownLoad.commFileDownLoad(attachFileItem, 5);
                    }
                }

            }
        }
    };

    private class CameraFileSaveThread extends Thread {
        @Override
        public void run() {

            // Prefers the Uri the camera manager prepared; if there is none, falls back to the Uri
            // in the returned intent data.
            Uri imageUri = CameraManagerByIntent.getImageFileUri();
            if(imageUri == null && mResultData != null && mResultData.getData() != null) {
                imageUri = mResultData.getData();
            }
            try {
                // A failed search leaves mImagePath empty, which makes run_procSaveFileFinished
                // use the one-argument savePicture.
                mImagePath = CameraManagerByIntent.seachSavedFile(mRequestCode, imageUri);
            } catch (Exception e) {
            }
            // Always posts so the progress dialog is dismissed even when no file was found.
            m_notify_handler.post(run_procSaveFileFinished);
        }
    }
    //リザルトコード
    private int        mResultCode = 0;

    //リクエストコード
    private int        mRequestCode = 0;

    //リザルトデータ
    private Intent mResultData = null;

    //イメージパス
    private String mImagePath = "";

    //クラウドのプレフィックス
    private String   mCloudPath = "";

    final Runnable run_procSaveFileFinished = new Runnable() {
        public void run() {

            if(m_dlgProg != null){
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // A result code other than RESULT_OK discards the captured file and the save path and
            // attaches nothing.
            if(mResultCode != RESULT_OK){
                CameraManagerByIntent.delLocalFile(mImagePath);
                Utility.deleteFile(CameraManagerByIntent.getFileSavePath());
                return;
            }
            if(mRequestCode == 3 || mRequestCode == 1) {

                // With no located file the manager saves from its own stored location; otherwise
                // it saves the found file; both return the path to attach.
                if("".equals(mImagePath)) {
                    attachFilePath = CameraManagerByIntent.savePicture(mCloudPath);
                }else{
                    attachFilePath = CameraManagerByIntent.savePicture(mCloudPath, mImagePath, true);
                }
                // Shows the saved capture as the attachment, just as a picker result is shown.
                onActivityResultUI(attachFilePath);
            }
        }
    };

}
