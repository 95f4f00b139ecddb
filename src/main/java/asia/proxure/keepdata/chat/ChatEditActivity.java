/*
 * Lets the user write a chat message, optionally with one attached file, or view an existing
 * message read-only, then opens that message's attachment from its server folder. onCreate reads
 * the launch extras; any nonzero open mode starts FileReadThread, whose result run_procFinished
 * parses into the text box and attachment row. Saving builds chat XML in FileWriteThread, writes
 * it to the upload directory and, for a new message, uploads it to the current chat room. Opening
 * an attachment runs fillList, then ServerFolderReadThread, then run_procServerReadFinished, which
 * finds the entry by name and hands it to viewFile. Worker threads never touch views; they post
 * Runnables to m_notify_handler, and public static fields carry attachment and refresh state
 * between screens.
 */
package asia.proxure.keepdata.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AlbumPageView_api4;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.AppCommon;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommPreferences;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.ConstUtils;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FileTypeAnalyzer;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.Log;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.PageDaoImpl;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.ProcFile;
import asia.proxure.keepdata.ResouceValue;
import asia.proxure.keepdata.Utility;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.memo.BinderMemoShareFolderView;
import asia.proxure.keepdata.util.ChatFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jp.co.fendelia.R;
import jp.co.ixberix.shareserver.CommCoreSubUser;
import jp.co.ixberix.shareserver.CommFolderStatusHDP;
import jp.co.ixberix.shareserver.CommResultInfo;
import jp.co.ixberix.shareserver.UploadFile;
import jp.co.ixberix.shareserver.XmlAndCsvParser;

@SuppressLint("NewApi")
public class ChatEditActivity extends BaseActivity implements TextWatcher
{
	/**
	 * Static fields are shared by every instance and by other classes, so their values outlive
	 * this screen; extraFileName in particular drives the attachment row in onResume and
	 * run_procFinished.
	 */
	public static String currentBinder = "DefaultBinder";
	public static String addPathString = null;
	public static String extraFileName = null;
	public static String currentDep = null;
	public static String currentChat = null;
	/**
	 * When set, the close paths send it a message with what 0 before finishing, after raising
	 * ChatContentListActivity.isCancelRefresh.
	 */
	public static Handler refreshHandler = null;

	private MyActionBar actionBar;
	private String mClassName = "ChatEditActivity";
	final Handler m_notify_handler = new Handler();
	private ProgressDialog m_dlgProg;
	/**
	 * Set from ProcFile.writeFile; the value 14 picks the no-SD-card toast in run_file_acc_err,
	 * and any other failure shows the generic file-access toast.
	 */
	private int errorReason = 0;
	/**
	 * 0 is a new message that can be saved and uploaded; 4 is read-only viewing; any nonzero mode
	 * loads m_localPath through FileReadThread in onCreate.
	 */
	private int openMode = 0;
	/**
	 * Tells run_procFinished which worker finished: true after a read, so the text is displayed;
	 * false after a write, so the screen closes.
	 */
	private boolean readingFile = true;
	private EditText m_edtTxt;
	private String m_strText = "";
	/**
	 * Raised by onTextChanged on any edit; it enables Save and makes Close and Back ask for
	 * confirmation. It is cleared after programmatic setText calls.
	 */
	private boolean isEditChange = false;
	private String m_strFileName = "";
	private String m_strFileLocalName = "";
	private String m_localPath = "";
	private String strFolderID = "";
	private boolean permission = false;
	private CommCoreSubUser netSubUser;
	private AppBean bean;
	private int fromListId = ConstUtils.FOLDER_LIST_ID;
	private String ChatID = null;
	private TextView fileName;
	private ImageView fileIcon;
	private Button fileDelete;
	private String choseFileName = null;
	private String attachFolderPath = null;
	private ImageView btnFile;
	private String attachmentFileName;
	private String callingActivityString;
	
	private boolean isNewPageDao = false;
	private boolean isListCanceled = false;
	/**
	 * Volatile because worker threads poll it while the UI thread resets it. claimServerThread
	 * lowers it under a lock, and the two server-read Runnables raise it again.
	 */
	private volatile boolean isServerThreadEnd = true;
	private int result = 0;
	private List<PictureFolderStatus> items = null;
	private List<PictureFolderStatus> oldItems = null;
	private PageDaoImpl pageDao = null;
	private List<PictureFolderStatus> currentList = null;
	private String PARENT_FOLDER = "";
	private boolean isReadOnlyUser = false;
	/**
	 * Holds the folder ids the user came from; viewFolderList pushes one when entering a folder
	 * and pops one when the parent entry is chosen.
	 */
	private Stack<String> folderLayer = new Stack<String>();
	private boolean mIsParentFolder = false;
	private String currentFolderId;
	private String fromFolderId = "";
	private HashMap<String, Boolean> hmReadOnly = new HashMap<String, Boolean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// CommCoreSubUser is built from this Activity before the layout, and the custom-title
		// feature must be requested before setContentView or the window rejects it.
		super.onCreate(savedInstanceState);
		netSubUser = new CommCoreSubUser(this);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_memo_create);
		Bundle extras = getIntent().getExtras();
		// Without extras there is no mode or file to work with, so the screen is closed at once
		// and nothing else is set up.
		if (extras == null)
		{
			ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
		}
		else
		{
			fromListId = extras.getInt("FROM_LIST_ID");
			callingActivityString = extras.getString("callingActivityString");
			currentChat = extras.getString("currentChat");
			actionBar = new MyActionBar(w);
			actionBar.dispActionBar(R.string.chat_creat_new_chat, true);
			actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener()
			{
				
				@Override
				public void OnClick(View v)
				{
					displayOptionsMenu(v);
				}
			});
			bean = (AppBean) getApplication();
			mClassName = this.getClass().getSimpleName();
			openMode = extras.getInt("OPEN_MODE");
			m_strFileName = extras.getString("FILE_NAME");
			
			// A new message has no server name yet, so the current time in milliseconds becomes
			// the local file name that FileWriteThread later writes under the upload directory.
			if (m_strFileName == null || m_strFileName.equals(""))
			{
				Date now = new Date();
				m_strFileLocalName = String.valueOf(now.getTime());
			}
			
			m_edtTxt = (EditText) findViewById(R.id.chat_textView);
			// Mode 4 is view-only: the text box takes no touch focus or long-press. Only this
			// branch sets m_localPath from the filePath extra, and the owner's name replaces the
			// title.
			if (openMode == 4)
			{
				m_edtTxt.setFocusableInTouchMode(false);
				m_edtTxt.setLongClickable(false);
				String str = extras.getString("ownerName");
				if (str != null)
				{
					actionBar.setTitle(str);
				}
				m_localPath = extras.getString("filePath");
			}
			m_edtTxt.clearFocus();
			
			fileName = (TextView) findViewById(R.id.chat_file_name);
			fileIcon = (ImageView) findViewById(R.id.chat_file_icon);
			fileDelete = (Button) findViewById(R.id.chat_btnFiledetele);
			fileDelete.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Removing the attachment clears both the shared static name and the local
					// choice, so the next save writes the "F" placeholder instead of a file name.
					extraFileName = null;
					choseFileName = null;
					fileName.setVisibility(View.GONE);
					fileIcon.setVisibility(View.GONE);
					fileDelete.setVisibility(View.GONE);
					
					btnFile.setVisibility(View.VISIBLE);
					fileName.setText("");
					
				}
			});
			
			RelativeLayout viewKeyBoardUp = (RelativeLayout) findViewById(R.id.chat_viewKeyBoardUp);
			viewKeyBoardUp.setVisibility(View.VISIBLE);
			
			InputFilter[] filterArray = new InputFilter[1];
			// A limit of 100000 characters matches the size check in run_procFinished, which
			// closes the screen if a loaded file is longer.
			filterArray[0] = new InputFilter.LengthFilter(100000);
			
			m_edtTxt.setFilters(filterArray);
			m_edtTxt.addTextChangedListener(this);
			
			btnFile = (ImageView) findViewById(R.id.chat_btnFile);
			btnFile.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					
					// Picks an attachment in the shared-folder view opened in mode 4; nothing here
					// reads a result, as onResume reads extraFileName instead.
					Intent intent = new Intent(ChatEditActivity.this, BinderMemoShareFolderView.class);
					intent.putExtra("OPEN_MODE", 4);
					intent.putExtra("fromActivity", mClassName);
					startActivity(intent);
					
				}
			});
			
			if (openMode != 0)
			{
				// The size check runs before any thread starts, so an oversized file only shows a
				// toast and closes the screen.
				if (ProcFile.isOverSize(m_localPath))
				{
					Toast.makeText(ChatEditActivity.this, R.string.fileOverSize, Toast.LENGTH_LONG).show();
					ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
				}
				else
				{
					// The progress dialog cannot be cancelled; run_procFinished or
					// run_file_acc_err dismisses it when FileReadThread posts back.
					m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_open), true, false);
					errorReason = 0;
					new FileReadThread().start();
				}
			}
			
			ImageView open = (ImageView) findViewById(R.id.chat_memo_open_attchment);
			// Hidden at first; run_procFinished shows it only when the loaded message has a
			// non-empty attachment path.
			open.setVisibility(View.GONE);
			open.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					attachment();
				}
			});
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		Log.d("FendeLia", "Before : " + s.toString());
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Log.d("FendeLia", s.toString());
		// Any change counts, including setText from run_procFinished, so that code clears the flag
		// again right after loading.
		isEditChange = true;
		
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		Log.d("FendeLia", "After : " + s.toString());
	}
	
	private void displayOptionsMenu(View v)
	{
		// Only Save (19) and Close (8) are offered; each item's index is passed back to
		// menuItemSelected when chosen.
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		menuItems.add(getMenuItem(19));
		menuItems.add(getMenuItem(8));
		
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(ChatEditActivity.this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView();
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener()
		{
			
			@Override
			public void onSelection(int positon, long id)
			{
				menuItemSelected(menuItems.get(positon).getIndex());
			}
		});
		
	}
	
	private DialogItemBean getMenuItem(int menuIndex)
	{
		CommPreferences sharePrefs = new CommPreferences(getApplicationContext());
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(menuIndex);
		switch (menuIndex)
		{
			case 19:
			{
				menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_save));
				menuItem.setItemName(getString(R.string.chat_memo_create_save));
				// Save is disabled when the text is empty, nothing was edited, the screen is
				// view-only, or it was opened from a list other than the folder list and the memo
				// function is switched off in preferences.
				m_strText = m_edtTxt.getText().toString();
				if (((fromListId != ConstUtils.FOLDER_LIST_ID) && CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo()))
						|| "".equals(m_strText) || !isEditChange || (openMode == 4))
				{
					menuItem.setEnabled(false);
				}
			}
				break;
			case 18:
			{
				menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_edit));
				menuItem.setItemName(getString(R.string.btn_com_new));
				
				if (CommShowDialog.isFuncDisable(sharePrefs.getFuncMemo()))
				{
					menuItem.setEnabled(false);
				}
			}
				break;
			case 8:
			{
				menuItem.setItemIcon(getResources().getDrawable(android.R.drawable.ic_menu_revert));
				menuItem.setItemName(getString(R.string.btn_com_close));
			}
				break;
		}
		return menuItem;
	}
	
	private void menuItemSelected(int menuIndex)
	{
		switch (menuIndex)
		{
			case 19:
			{
				
				extraFileName = null;
				if (openMode == 0)
				{
					// A new message's server name is a fresh chat UUID followed by the encoded
					// first 256 characters of the text; a 300-character message contributes only
					// its first 256 characters.
					ChatID = Utility.createUUID("chat");
					String content = m_edtTxt.getText().toString();
					if (content.length() > 256)
					{
						content = content.substring(0, 256);
					}
					m_strFileName = ChatID + Utility.encodeALLString(content);
				}
				// An empty name means nothing to save, so no progress dialog or write thread is
				// started.
				if (!m_strFileName.equals(""))
				{
					m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_save), true, false);
					errorReason = 0;
					m_strText = m_edtTxt.getText().toString();
					new FileWriteThread().start();
				}
			}
				break;
			case 8:
			{
				// Unsaved edits always go through the confirmation dialog; without edits,
				// view-only screens and new messages with no attachment close straight away after
				// the refresh message.
				if (isEditChange)
				{
					extraFileName = null;
					confCancelEdit(8);
				}
				else
				{
					if ((openMode == 4) || ((m_strFileName == null) && (extraFileName == null)))
					{
						extraFileName = null;
						Message msg = new Message();
						msg.what = 0;
						ChatContentListActivity.isCancelRefresh = true;
						if (refreshHandler != null)
						{
							refreshHandler.sendMessage(msg);
						}
						finish();
					}
					else
					{
						extraFileName = null;
						confCancelEdit(8);
					}
				}
				
			}
				break;
		}
	}
	
	private void confCancelEdit(int menuId)
	{
		CommShowDialog dialog = new CommShowDialog(this);
		
		// The listener does not look at buttonId, so whichever button the dialog reports leads to
		// the same refresh message and finish.
		dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener()
		{
			
			@Override
			public void OnClickListener(int buttonId)
			{
				Message msg = new Message();
				msg.what = 0;
				ChatContentListActivity.isCancelRefresh = true;
				if (refreshHandler != null)
				{
					refreshHandler.sendMessage(msg);
				}
				finish();
			}
		});
		dialog.disposeDialog(11);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back mirrors Close: edits trigger the confirmation dialog, otherwise the screen
			// finishes directly, without the refresh message the Close item sends.
			if (isEditChange)
			{
				confCancelEdit(8);
			}
			else
			{
				finish();
			}
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onDestroy()
	{
		m_strText = null;
		if (bean != null)
		{
			// Clears the app's temp directory on every destroy, whatever this screen put there.
			Utility.deleteDirOrFiles(bean.getPathTemp());
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// For new messages, onResume rebuilds the attachment row from the static extraFileName, so
		// a name placed there while this screen was hidden shows up on return, and a null name
		// restores the attach button.
		if (openMode == 0)
		{
			
			if (extraFileName != null)
			{
				fileName.setVisibility(View.VISIBLE);
				fileIcon.setBackgroundResource(this.selectResourceIcon(extraFileName));
				fileIcon.setVisibility(View.VISIBLE);
				fileDelete.setVisibility(View.VISIBLE);
				btnFile.setVisibility(View.GONE);
				fileName.setText(extraFileName);
				choseFileName = extraFileName;
			}
			else
			{
				fileName.setVisibility(View.GONE);
				fileIcon.setVisibility(View.GONE);
				fileDelete.setVisibility(View.GONE);
				btnFile.setVisibility(View.VISIBLE);
				fileName.setText("");
				
			}
		}
		
	}
	
	private class FileReadThread extends Thread
	{
		public void run()
		{
			
			// Set before reading so run_procFinished, posted to the UI thread, takes its display
			// branch; any exception from the read posts the error Runnable instead.
			readingFile = true;
			try
			{
				
				m_strText = ProcFile.readTextFile(m_localPath);
				m_notify_handler.post(run_procFinished);
			}
			catch (Exception e)
			{
				m_notify_handler.post(run_file_acc_err);
			}
		}
	}
	
	private class FileWriteThread extends Thread
	{
		public void run()
		{
			// Cleared so run_procFinished closes the screen after a successful save instead of
			// parsing the text.
			readingFile = false;
			try
			{
				m_localPath = bean.getPathUpload() + "/" + m_strFileLocalName;
				
				// With no attachment chosen, both the file name and the attach path become "F",
				// the value run_procFinished later reads as no attachment.
				if (choseFileName == null)
				{
					choseFileName = "F";
					addPathString = "F";
				}
				String chatcontent = XmlAndCsvParser.createChatXml(m_strText, choseFileName, addPathString);
				
				// A nonzero return aborts before any upload and posts the error Runnable, which
				// picks its toast from errorReason.
				errorReason = ProcFile.writeFile(bean.getPathUpload(), m_strFileLocalName, chatcontent);
				if (errorReason != 0)
				{
					m_notify_handler.post(run_file_acc_err);
				}
				else
				{
					DataBaseConfig dbConfig = new DataBaseConfig(ChatEditActivity.this);
					
					// Only new messages are uploaded. The server name gets the chat id appended
					// again, plus the encoded attach path when a real attachment was chosen, and
					// the file goes under the current chat room's /CHATPLAIN path.
					if (openMode == 0)
					{
						if (addPathString != null)
						{
							if (addPathString.equals("F"))
							{
								m_strFileName += ChatID;
							}
							else
							{
								m_strFileName += ChatID + Utility.encodeALLString(addPathString);
							}
						}
						
						String cloudPath = Utility.getChatRequestPath("/CHATPLAIN", ChatGroupListActivity.currentChatRoomFullPath) + "/" + m_strFileName;
						UploadFile uploadfile = new UploadFile(m_localPath);
						String permissionString;
						if (permission)
						{
							permissionString = "1";
						}
						else
						{
							permissionString = "0";
						}
						
						netSubUser.sharedDivideUpload(cloudPath, "0", "2", permissionString, uploadfile, true);
						
					}
					
					dbConfig.dbClose();
					m_notify_handler.post(run_procFinished);
				}
			}
			catch (Exception e)
			{
				m_notify_handler.post(run_file_acc_err);
			}
		}
	}
	
	final Runnable run_procFinished = new Runnable()
	{
		public void run()
		{
			// Both worker threads end here on success; the dialog is dismissed first and nulled so
			// fillList can later create a new one.
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			if (readingFile)
			{
				// Text read from disk can exceed the editor's input filter, so anything over
				// 100000 characters is refused and the screen closed.
				if (m_strText.length() > 100000)
				{
					Toast.makeText(ChatEditActivity.this, R.string.fileOverSize, Toast.LENGTH_LONG).show();
					ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
				}
				else
				{
					
					ChatFile chatFile = XmlAndCsvParser.xmlChatFileParse(m_strText);
					RelativeLayout viewKeyBoardUp = (RelativeLayout) findViewById(R.id.chat_viewKeyBoardUp);
					// An attachment name other than "F" shows the attachment row without its
					// delete button, so a loaded message's attachment cannot be removed here.
					if (chatFile.getFilename() != null && !chatFile.getFilename().equals("F"))
					{
						viewKeyBoardUp.setVisibility(View.VISIBLE);
						extraFileName = chatFile.getFilename();
						fileName.setVisibility(View.VISIBLE);
						fileIcon.setVisibility(View.VISIBLE);
						fileIcon.setBackgroundResource(selectResourceIcon(extraFileName));
						fileDelete.setVisibility(View.GONE);
						btnFile.setVisibility(View.GONE);
						fileName.setText(extraFileName);
						m_edtTxt.setText(chatFile.getChatdetail());
						// setText fired the TextWatcher, so the flag is reset to treat the loaded
						// text as unedited.
						isEditChange = false;
						attachFolderPath = chatFile.getAttach();
						
						if (attachFolderPath != null && attachFolderPath.contains("/"))
						{
							// Keeps the text from the first slash up to, not including, the last
							// one. For example "/SHAREFILE/team/doc/a.pdf" becomes
							// "/SHAREFILE/team/doc" and then "/SHAREFOLDER/team/doc", since
							// substring(10) keeps everything after "/SHAREFILE".
							attachFolderPath = attachFolderPath.substring(attachFolderPath.indexOf("/"), attachFolderPath.lastIndexOf("/"));
							if (attachFolderPath.startsWith("/SHAREFILE/"))
							{
								attachFolderPath = "/SHAREFOLDER" + attachFolderPath.substring(10);
							}
						}
						if (chatFile.getAttach() != null && !chatFile.getAttach().equals(""))
						{
							ImageView open = (ImageView) findViewById(R.id.chat_memo_open_attchment);
							open.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						viewKeyBoardUp.setVisibility(View.GONE);
						m_edtTxt.setText(chatFile.getChatdetail());
						isEditChange = false;
					}
					
				}
			}
			else
			{
				isEditChange = false;
				// Asks the chat list to reload when it resumes, so the saved message appears
				// there.
				ChatContentListActivity.isNeedRefresh = true;
				finish();
			}
			
		}
	};
	
	final Runnable run_file_acc_err = new Runnable()
	{
		public void run()
		{
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			if (errorReason == 14)
			{
				Toast.makeText(ChatEditActivity.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(ChatEditActivity.this, R.string.file_access_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public int selectResourceIcon(String extraFileName)
	{
		// Takes everything after the first dot, so "report.pdf" yields "pdf" and "a.b.pdf" yields
		// "b.pdf". Only the exact spellings listed match, so "Pdf" falls through to icon_other.
		String str = extraFileName.substring(extraFileName.indexOf(".") + 1, extraFileName.length());
		
		int strResourceIcon;
		
		if (str.equals("doc") || str.equals("DOC"))
		{
			strResourceIcon = R.drawable.icon_doc;
		}
		else if (str.equals("PDF") || str.equals("pdf"))
		{
			strResourceIcon = R.drawable.icon_pdf;
		}
		else if (str.equals("PPT") || str.equals("ppt"))
		{
			strResourceIcon = R.drawable.icon_ppt;
		}
		else if (str.equals("TXT") || str.equals("txt"))
		{
			strResourceIcon = R.drawable.icon_txt;
		}
		else if (str.equals("audio") || str.equals("audio"))
		{
			strResourceIcon = R.drawable.icon_audio;
		}
		else if (str.equals("csv") || str.equals("csv"))
		{
			strResourceIcon = R.drawable.icon_csv;
		}
		else if (str.equals("htm") || str.equals("HTM") || str.equals("html") || str.equals("HTML"))
		{
			strResourceIcon = R.drawable.icon_html;
		}
		else if (str.equals("app") || str.equals("APP"))
		{
			strResourceIcon = R.drawable.icon_ehtml;
		}
		else if (str.equals("xbd") || str.equals("XBD"))
		{
			strResourceIcon = R.drawable.icon_xbd;
		}
		else if (str.equals("xdw") || str.equals("XDW"))
		{
			strResourceIcon = R.drawable.icon_xdw;
		}
		else if (str.equals("xls") || str.equals("XLS"))
		{
			strResourceIcon = R.drawable.icon_xls;
		}
		else if (str.equals("video") || str.equals("video"))
		{
			strResourceIcon = R.drawable.icon_video;
		}
		else if (str.equals("jpg") || str.equals("JPG"))
		{
			strResourceIcon = R.drawable.icon_image;
			
		}
		else
		{
			strResourceIcon = R.drawable.icon_other;
		}
		return strResourceIcon;
	}
	
	public void attachment()
	{
		// attachFolderPath is set only by run_procFinished, and the open button is shown only when
		// the loaded attachment path is non-empty, so this runs after a message has been loaded.
		currentFolderId = attachFolderPath;
		currentFolderId = currentFolderId.replaceFirst("/SHAREFILE/", "/SHAREFOLDER/");
		attachmentFileName = extraFileName;
		// Lists the attachment's folder from the first page; run_procServerReadFinished then
		// searches it for attachmentFileName.
		fillList(true, true);
	}
	
	/**
	 * Read the list of files, generate lists, the results displayed
	 * 
	 * @param isNewPageDao
	 *            : if true Read from the first page each time when new folder
	 *            opened
	 * @param isInFromFolder
	 */
	private void fillList(boolean isNewPageDao, boolean isInFromFolder)
	{
		this.isNewPageDao = isNewPageDao;
		// Nothing is listed when the user id is empty, so no thread starts and no dialog appears.
		if (!"".equals(AppCommon.getUserId()))
		{
			// No new dialog is made if one is already showing or the folder is local, since local
			// listings read from device storage.
			if (!(m_dlgProg != null || currentFolderId.startsWith("/LOCALFOLDER")))
			{
				m_dlgProg = new ProgressDialog(ChatEditActivity.this);
				m_dlgProg.setMessage(getString(R.string.proc_net));
				m_dlgProg.setIndeterminate(false);
				m_dlgProg.setCancelable(true);
				m_dlgProg.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling raises the shared server cancel flag and ends the polling
						// loop in ServerFolderReadThread. It also restores the previous listing,
						// because the thread replaces items before it fetches.
						CommCoreSubUser.isCancelFlg = true;
						isListCanceled = true;
						m_dlgProg = null;
						items = oldItems;
					}
				});
				
				m_dlgProg.setButton(getString(ResouceValue.btnComCancel()), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int i)
					{
						dialog.cancel();
					}
				}
				);
				
				m_dlgProg.show();
			}
			
			new ServerFolderReadThread().start();
		}
	}
	
	private void createFilelist(List<CommFolderStatusHDP> netList)
	{
		PictureFolderStatus f;
		
		// Add parent folder
		f = new PictureFolderStatus();
		// Index 0 of items is always this parent entry, so listing positions count it; an entry at
		// index 120 falls on page 3 with 50 entries a page.
		f.setName(PARENT_FOLDER);
		f.setFolderType(PictureFolderStatus.FolderType.PARENT_FOLDER);
		items.add(f);
		
		for (CommFolderStatusHDP tmpFile : netList)
		{
			f = new PictureFolderStatus();
			if (tmpFile.isFolder())
			{
				f.setFolderValues(getApplicationContext(), tmpFile);
				// Only at the share root does each folder keep its own read-only flag; elsewhere
				// every entry takes the current folder's flag.
				if ("/SHAREFOLDER/".equals(currentFolderId))
				{
					f.setReadOnlyUser(tmpFile.isReadOnlyUser());
				}
				else
				{
					f.setReadOnlyUser(isReadOnlyUser);
				}
				items.add(f);
			}
			else
			{
				// Not display .SyncCtrl file
				if (currentFolderId.startsWith("/FOLDER/BackupFolder") && ".SyncCtrl".equals(tmpFile.getName()))
				{
					continue;
				}
				f.setFileValues(tmpFile, currentFolderId);
				f.setReadOnlyUser(isReadOnlyUser);
				items.add(f);
			}
		}
		
	}
	
	/**
	 * Processing folder when double click
	 * 
	 * @param selectItem
	 */
	protected void viewFolderList(PictureFolderStatus selectItem)
	{
		if (CommShowDialog.isNetworkConnected(ChatEditActivity.this) || currentFolderId.startsWith("/LOCALFOLDER") || ("/LOCALFOLDER".equals(selectItem.getFolderId())))
		{
			mIsParentFolder = selectItem.isParentFolder();
			
			// Choosing the parent entry with an empty stack changes nothing but refreshes the same
			// folder. Coming back up to the folder the screen started from in mode 3 closes the
			// screen.
			if (mIsParentFolder && !(folderLayer.isEmpty()))
			{
				if (fromListId == ConstUtils.FOLDER_LIST_ID)
				{
					openMode = 0;
				}
				else if (openMode == 3)
				{
					if (fromFolderId.equals(currentFolderId))
					{
						ActivityManager.finishActivty(mClassName, ChatEditActivity.this);
						return;
					}
				}
				currentFolderId = folderLayer.pop();
				
				if ("/SHAREFOLDER/".equals(currentFolderId))
				{
					isReadOnlyUser = false;
				}
				// Remembered read-only flags override the share-root reset when returning to a
				// folder.
				if (hmReadOnly.containsKey(currentFolderId))
				{
					isReadOnlyUser = hmReadOnly.get(currentFolderId);
				}
			}
			else if (selectItem.isFolder())
			{
				folderLayer.push(currentFolderId);
				
				currentFolderId = selectItem.getFolderId();
				
				// Offline folders are read from under /LOCALFOLDER
				if (selectItem.isOffLineMode() && !currentFolderId.startsWith("/LOCALFOLDER"))
				{
					currentFolderId = "/LOCALFOLDER" + currentFolderId;
				}
				
				if (currentFolderId.startsWith("/SHAREFOLDER/"))
				{
					isReadOnlyUser = selectItem.isReadOnlyUser();
				}
				
			}
			
			// Personal folders under /FOLDER/ are never read-only.
			if (currentFolderId.startsWith("/FOLDER/"))
			{
				isReadOnlyUser = false;
			}
			
			fillList(true, true);
			
		}
		else
		{
			CommShowDialog.netWorkDialog(ChatEditActivity.this);
		}
	}
	
	/**
	 * Processing file when double click
	 */
	private void viewFile(PictureFolderStatus selectItem, int actionId)
	{
		
		if (selectItem.isCopyDstFile())
		{
			
		}
		else if (CommShowDialog.isNetworkConnected(ChatEditActivity.this) || currentFolderId.startsWith("/LOCALFOLDER"))
		{
			// get file_name from pictureFolderStatus
			String fileName = selectItem.getName();
			
			// if file is shortcut, change file_name
			if (FileTypeAnalyzer.isShortCut(selectItem.getName()))
			{
				// A shortcut's ".fvrt" suffix is removed so the picture check sees the real file's
				// extension.
				fileName = fileName.replace(".fvrt", "");
			}
			
			if (FileTypeAnalyzer.isPicture(fileName))
			{
				FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
				// The album shows currentList, the page set by run_procServerReadFinished, and
				// position is the picture's place in that page.
				int position = albumWrapper.setAlbumDataList(currentList, fileName);
				
				Intent intent;
				if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM)
				{
					intent = new Intent(ChatEditActivity.this, AlbumPageView_api4.class);
				}
				else
				{
					intent = new Intent(ChatEditActivity.this, AlbumPageView.class);
				}
				
				intent.putExtra("POSITION", position);
				intent.putExtra("FROM_LIST_ID", ConstUtils.FOLDER_LIST_ID);
				intent.putExtra("ACTION_ID", actionId);
				intent.putExtra("ALBUM_DATALIST", (FileInfoListWrapper) albumWrapper);
				
				int requestCode = 4;
				// actionId 12 uses request code 5 instead of 4.
				if (actionId == 12)
				{
					requestCode = 5;
				}
				startActivityForResult(intent, requestCode);
			}
			else
			{
				displayFile(selectItem, actionId);
			}
			
		}
		else
		{
			CommShowDialog.netWorkDialog(ChatEditActivity.this);
		}
	}
	
	public void displayFile(PictureFolderStatus selectItem, final int actionId)
	{
		if (CommShowDialog.isNetworkConnected(ChatEditActivity.this) || currentFolderId.startsWith("/LOCALFOLDER"))
		{
			FilesDownLoadThread fileDownLoad = new FilesDownLoadThread(this, bean);
			
			// if shortcut file, use another get file from server
			if (selectItem.getName().endsWith(".fvrt"))
			{
				fileDownLoad.commShortCutDownLoad(selectItem, actionId);
			}
			else
			{
				fileDownLoad.commFileDownLoad(selectItem, actionId);
			}
			
			fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener()
			{
				@Override
				public void onThreadEndListener(CommResultInfo resultInfo)
				{
					// Result code 8 with action 12, or code 18, 404 or 409, reloads the listing
					// without resetting the page; code 0 builds an item from the first returned
					// file info and the shortcut's full path, then downloads that.
					if (resultInfo.getResCode() == 8 && actionId == 12)
					{
						fillList(false, false);
					}
					else if ((resultInfo.getResCode() == 18) || (resultInfo.getResCode() == 404) || (resultInfo.getResCode() == 409))
					{
						fillList(false, false);
					}
					else if (resultInfo.getResCode() == 0)
					{
						PictureFolderStatus item = new PictureFolderStatus();
						item.setFileValues(resultInfo.getFileInfoList().get(0), resultInfo.getShortCutFileInfo().getFullPath());
						item.setReadOnlyUser(resultInfo.isReadOnlyUser());
						
						fileDownLoad.commFileDownLoad(item, actionId);
						
					}
				}
				
				@Override
				public void onThreadEndListener(int result, String filePath)
				{
					
				}

				
			});
		}
		else
		{
			CommShowDialog.netWorkDialog(ChatEditActivity.this);
		}
	}
	
	/**
	 * Synchronized so only one listing thread can claim the flag; the caller that gets true must
	 * see that one of the server-read Runnables later raises it again.
	 */
	private synchronized boolean claimServerThread()
	{
		if (!isServerThreadEnd)
		{
			return false;
		}
		isServerThreadEnd = false;
		return true;
	}
	
	private class ServerFolderReadThread extends Thread
	{
		@Override
		public void run()
		{
			isListCanceled = false;
			// Polls once a second while another listing holds the flag, until the claim succeeds
			// or the progress dialog is cancelled.
			while (!isListCanceled)
			{
				if (!claimServerThread())
				{
					try
					{
						sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					CommCoreSubUser.isCancelFlg = false;
					
					oldItems = new ArrayList<PictureFolderStatus>();
					oldItems = items;
					items = new ArrayList<PictureFolderStatus>();
					
					List<CommFolderStatusHDP> netList;
					// Local folders are listed from device storage; others are fetched from the
					// server, where 0 and 404 both count as a usable, possibly empty, listing.
					if (currentFolderId.startsWith("/LOCALFOLDER"))
					{
						netList = OfflineService.getFolderLocal(currentFolderId);
					}
					else
					{
						// Call getFolderXML() in term of net connection status
						CommResultInfo resultInfo = netSubUser.getFolderXML(currentFolderId, 2);
						
						// On any other result, display an error message.
						if (resultInfo.getResCode() == 404 || resultInfo.getResCode() == 0)
						{
							netList = resultInfo.getFileInfoList();
						}
						else
						{
							// The code is stored in a field so the error Runnable on the UI thread
							// can choose its message; returning here leaves the flag for that
							// Runnable to raise.
							result = resultInfo.getResCode();
							m_notify_handler.post(run_procServerReadError);
							return;
						}
					}
					
					createFilelist(netList);
					// pageDao is rebuilt only for a new listing; fillList(false, false) keeps the
					// existing pager and its page.
					if (isNewPageDao)
					{
						pageDao = new PageDaoImpl(items, 50);
					}
					currentList = new ArrayList<PictureFolderStatus>();
					currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
					
					m_notify_handler.post(run_procServerReadFinished);
					break;
				}
			}
		}
	}
	
	final Runnable run_procServerReadFinished = new Runnable()
	{
		public void run()
		{
			// The whole folder listing is searched, not only the current page. Every entry whose
			// name matches is opened.
			List<PictureFolderStatus> allItems = items;
			for (int i = 0; allItems != null && i < allItems.size(); i++)
			{
				PictureFolderStatus currentItem = allItems.get(i);
				if (currentItem.getName().equals(attachmentFileName))
				{
					// The album gets the page that holds the entry, so a picture opens at itself.
					pageDao.gotoPage(i / 50 + 1);
					currentList = (List<PictureFolderStatus>) pageDao.getCurrentList();
					viewFile(currentItem, 0);
				}
			}
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// Raised on the UI thread after the matches are opened, which lets a waiting
			// ServerFolderReadThread claim the flag.
			isServerThreadEnd = true;
		}
	};
	
	final Runnable run_procServerReadError = new Runnable()
	{
		public void run()
		{
			if (m_dlgProg != null)
			{
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// The flag is raised before any message so a later listing is not blocked; code 8
			// shows nothing, while 404 and 410 have their own toasts and other codes go to the
			// shared error toast.
			isServerThreadEnd = true;
			if (result == 8)
			{
				// Do nothing
			}
			else if (result == 404)
			{
				Toast.makeText(ChatEditActivity.this, R.string.folder_not_found, Toast.LENGTH_LONG).show();
			}
			else if (result == 410)
			{
				Toast.makeText(ChatEditActivity.this, R.string.conf_sharefolder_gone, Toast.LENGTH_LONG).show();
			}
			else
			{
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
			}
		}
	};
	
}
