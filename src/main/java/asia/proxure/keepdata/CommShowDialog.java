/*
 * Builds and shows the app's alert dialogs, progress dialogs and toasts from one context, and
 * reports the user's choices back through two listener fields that callers set beforehand. Plain
 * message dialogs need no listener. Confirmation dialogs such as dispose, delete, sign-out and
 * read-only report a button ID through OnDialogClickListener. The name-input and list dialogs
 * report through one of the three OnDialogConfListener overloads. Those dialogs are shown first
 * and their buttons rewired afterwards, so an invalid entry leaves the dialog open. Server result
 * codes are turned into a toast, a dialog or a forced sign-out by the comErrorToast,
 * pdfDownloadDialog and uploadErrorToast methods.
 */
package asia.proxure.keepdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommCoreSubUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;

/**
 * Holds no dialog state between calls except mADialog; every show method builds a fresh builder.
 */
public class CommShowDialog {
	/**
	 * Used by every instance method for builders, inflaters, string lookups and preferences; the
	 * static methods take their own context instead.
	 */
	private Context mContext;

	/**
	 * Set only by signoutConfirm and read only by dismissSignoutConfirm; each sign-out
	 * confirmation replaces the previous reference.
	 */
	private AlertDialog mADialog = null;
	/**
	 * Receives one of BUTTON_OK_0, BUTTON_OK_1 or BUTTON_CANCEL, depending on which button of a
	 * confirmation dialog was pressed.
	 */
	public interface OnDialogClickListener
	{
		abstract void OnClickListener(int buttonID);
	}
	/**
	 * Read when a button is clicked, not when the dialog is built, so a listener set after show
	 * but before the click is still called; while it is null, clicks only close the dialog.
	 */
	private OnDialogClickListener OnDialogClickListener = null;
	public void setOnDialogClickListener(OnDialogClickListener listener)
	{
		this.OnDialogClickListener = listener;
	}
	/**
	 * Each overload serves one dialog: the name overload is called by showInputDialog, the
	 * position/checked overload by selectAppDialog, and the dialog/count overload by
	 * clearDefaultDialog.
	 */
	public interface OnDialogConfListener
	{
		void OnClickListener(String dirName, boolean isCorrectName, TextView tvErrMsg);
		void OnClickListener(int which, boolean checked);
		void OnClickListener(AlertDialog alertDialog, int listCheckedCount);
	}	
	/**
	 * Like OnDialogClickListener, this is checked for null at click time and is shared by all
	 * three dialogs that use it.
	 */
	private OnDialogConfListener OnDialogConfListener = null;
	public void setOnDialogConfListener(OnDialogConfListener listener)
	{
		this.OnDialogConfListener = listener;
	}	
	
	/**
	 * Button IDs handed to OnDialogClickListener; BUTTON_OK_1 comes only from the neutral button
	 * that deleteDialog adds for VIEW_TO_TRASH_FILE.
	 */
	public static final int BUTTON_OK_0     = 0;
	public static final int BUTTON_OK_1     = 1;
	public static final int BUTTON_CANCEL   = 2;

	/**
	 * Kind codes that disposeDialog and deleteDialog use to pick their strings; each method
	 * handles only some of them, and any other value gets an empty type name in the formatted
	 * text.
	 */
	public static final int VIEW_AUDIO     	= 0;
	public static final int VIEW_MEMO      	= 1;
	public static final int VIEW_IMAGE     	= 2;
	public static final int VIEW_PBOOK     	= 3;
	public static final int VIEW_PBGROUP    = 4;
	public static final int VIEW_SCHEDULE   = 5;
	public static final int VIEW_REPORT    	= 6;
	public static final int VIEW_UPLOAD    	= 7;
	public static final int VIEW_FILE      	= 8;
	public static final int VIEW_BINDER     = 9;
	public static final int VIEW_BINDER_MEMO= 10;
	public static final int VIEW_CHAT       = 11;
	public static final int VIEW_TO_TRASH_FILE		= 12;
	public static final int VIEW_TO_TRASH_FOLDER	= 13;
	public static final int VIEW_DEL_TRASH			= 14;

	/**
	 * Selects the title, icon and detail text in showInputDialog and is passed on to the file-name
	 * check; SAVE_EXSIT_SLIDE has no branch there, so its dialog gets no title and keeps the
	 * layout's detail text.
	 */
	public enum AlertShowId {
		/** 新規メモ */
		NEW_MEMO,
		/** 新規フォルダ */
		NEW_FOLDER,
		/** 新規バインダー */
		NEW_BINDER,
		/** ファイル名変更 */
		FILE_RENAME,
		/** フォルダ名変更  */
		FOLDER_RENAME,
		/** バインダー変更 */
		BINDER_RENAME,
		/** スライドレポートのファイル名(新規作成) */
		NEW_SLIDE,
		/** スライドレポートのファイル名(名前をつけて保存) */
		SAVE_AS_SLIDE,
		/** スライドレポートのファイル名(上書き保存) */
		SAVE_EXSIT_SLIDE
	}

/**
 * コンストラクタ.
 * @param context Context
 */
	public CommShowDialog(Context context){
		// Stored as given; a dialog can only be shown when this context is able to host windows.
		this.mContext = context;
	}

	/**
	 * Upper bound on a name's length, extension included, enforced both by the input filter and by
	 * the truncation in showInputDialog.
	 */
	private static final int MAX_LENGTH = 200;

/**
 * ダイアログ画面サイズの設定.
 *
 * @param AlertDialog
 */
	public void setAlertDialogSize(AlertDialog AlertDialog) {
		// ダイアログ画面サイズの設定
		WindowManager.LayoutParams lp = AlertDialog.getWindow().getAttributes();
		// The dimension resource is capped at the shorter of the screen sides stored in
		// preferences, so the dialog fits in either orientation; for example, 600 px against a
		// 480×800 screen gives 480.
		int dlgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_width);
		CommPreferences sharePrefs =
				new CommPreferences(mContext);
		int minWidth = Math.min(sharePrefs.getTerminalWidth(),
				sharePrefs.getTerminalHeight());
		if (dlgWidth > minWidth) {
			dlgWidth = minWidth;
		}

	    // Only the width is changed; the height and other attributes stay as the window already
	    // has them. showInputDialog calls this after show().
	    lp.width  = dlgWidth;
		AlertDialog.getWindow().setAttributes(lp);
	}

/**
 * エラー画面を生成.
 * @param title int
 * @param msgId int
 * @return void
 */
	public void showDialog(int title, int msgId) {
		// Resolves the message resource to a string and then reuses the string overload.
		String msgValue = mContext.getString(msgId);
		showDialog(title, msgValue);
	}

/**
 * エラー画面を生成（単独）.
 * @param resid int
 * @param msgString String
 * @return void
 */
	public void showDialog(int resid, String msgString) {
		// The OK button has a null listener, so it only closes the dialog and the caller is told
		// nothing.
		AlertDialog.Builder dlgBld =
				new AlertDialog.Builder(mContext);
		dlgBld.setTitle(resid);//title
		dlgBld.setMessage(msgString);//msg
		dlgBld.setPositiveButton(R.string.btn_com_ok, null);
		AlertDialog dialog = dlgBld.create();
		dialog.show();
	}

/**
 * ファイルサイズ超過メッセージを表示.
 * @return void
 */
	public void showOversizeDialog() {
		String actName = mContext.getString(R.string.action_copy);
		// The storage_oversize format receives the localized copy-action name as its argument, and
		// the copy menu text serves as the title.
		showDialog(R.string.popMenu_copy, mContext.getString(R.string.storage_oversize, actName));
	}

/**
 * ネットワークに接続を確認.
 * @param context Context
 * @return boolean
 */
	public static boolean isNetworkConnected(Context context) {
		// No active network makes getActiveNetworkInfo return null, which gives false; otherwise
		// the result is whether that network is connected right now.
		boolean hasConnectivity = false;
		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo actNetInfo = conManager.getActiveNetworkInfo();
		if (actNetInfo != null) {
			hasConnectivity = actNetInfo.isConnected();
		}
		return hasConnectivity;
	}

	/**
	 * Same check as isNetworkConnected, but using the stored context instead of a passed one.
	 */
	public boolean isNetConnected() {
		boolean hasConnectivity = false;
		ConnectivityManager conManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo actNetInfo = conManager.getActiveNetworkInfo();
		if (actNetInfo != null) {
			hasConnectivity = actNetInfo.isConnected();
		}
		return hasConnectivity;
	}

/**
 * ネットワークエラー画面を生成.
 * @param context Context
 * @return void
 */
	public static void netWorkDialog(Context context) {
			// Static so it can be used without an instance; it has only an OK button and no
			// callback.
			AlertDialog.Builder dlgBld =
					new AlertDialog.Builder(context);
			dlgBld.setTitle(R.string.network_errtitle);//title
			dlgBld.setMessage(R.string.network_errmsg);//msg
			dlgBld.setPositiveButton(R.string.btn_com_ok, null);
			AlertDialog dialog = dlgBld.create();
			dialog.show();
	}

	public static boolean isFuncDisable(String fuction)
	{
		// Only the exact string "1" means disabled; null, empty or any other value returns false.
		// Calling equals on the literal avoids a null dereference.
		return "1".equals(fuction);
	}

	public static void funcLimiterDialog(Context context) {
		// Shows only the limiter message with OK and no title or callback.
		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(context);
		dialogBuilder.setMessage(R.string.fuction_limiter);
		dialogBuilder.setPositiveButton(R.string.btn_com_ok,
				null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

/**
 * 端末にSDカードが存在しない場合のダイアログ表示.
 * @return void
 */
	public void noSDCardDialog() {
		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(R.string.app_name);
		dialogBuilder.setMessage(R.string.no_sdcard_msg);
		// OK is the only way to close this dialog because it is not cancelable, so the listener
		// always gets BUTTON_OK_0 once the user leaves it.
		dialogBuilder.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != OnDialogClickListener) {
					OnDialogClickListener.OnClickListener(BUTTON_OK_0);
				}
			}});
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	public static void confirmGpsDialog(final Context context) {
        // Not cancelable, so one of the two buttons must be chosen; the "understand" button only
        // closes, while the other stores false through saveConfirmGps.
        new AlertDialog.Builder(context)
        .setTitle(R.string.warning_title)
        .setMessage(R.string.confirm_gps_msg)
        .setPositiveButton(R.string.btn_com_understand, null)
        .setNegativeButton(R.string.btn_com_not_display, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                (new CommPreferences(context)).saveConfirmGps(false);
            }
        })
        .setCancelable(false)
        .show();
    }

/**
 * ライセンスチェック共通エラーメッセージ表示.
 * @param result int
 * @return void
 */
	public void licenceNGDialog(int result) {
		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(mContext);

		// Picks the title and message pair by code. -1 and 99 share the plain network pair, 98
		// uses the network title with a different message, and any unlisted code, 0 included,
		// falls to the licence error pair; for example 12 gives the storage pair.
		if (result == -1 || result == 99) {
			dialogBuilder.setTitle(R.string.network_errtitle);
			dialogBuilder.setMessage(R.string.network_errmsg);
		} else if (result == 10) {
			dialogBuilder.setTitle(R.string.input_error_title);
			dialogBuilder.setMessage(R.string.input_error_multibyte_char);
		} else if (result == 11) {
			dialogBuilder.setTitle(R.string.authserver_error_title);
			dialogBuilder.setMessage(R.string.authserver_error_message);
		} else if (result == 12) { // strage error
			dialogBuilder.setTitle(R.string.storage_errtitle);
			dialogBuilder.setMessage(R.string.storage_errmsg);
		} else if (result == 98) { // network error
			dialogBuilder.setTitle(R.string.network_errtitle);
			dialogBuilder.setMessage(R.string.network_error_ex_css);
		} else if (result == 19) {
			dialogBuilder.setTitle(R.string.lisence_error_title);
			dialogBuilder.setMessage(R.string.password_has_expired);
		} else {
			dialogBuilder.setTitle(R.string.lisence_error_title);
			dialogBuilder.setMessage(R.string.lisence_error_message);
		}
		dialogBuilder.setPositiveButton(R.string.btn_com_ok,
				null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

/**
 * 他アプリから起動のチェックされたエラーメッセージ表示.
 * @param msgId int
 * @return void
 */
	public void fromOtherAppLinkDialog(int msgId, String fullPath) {
		// A null or empty path shows nothing and leaves the app running.
		if(fullPath == null || "".equals(fullPath))return;

		AlertDialog.Builder dialogBuilder =
				new AlertDialog.Builder(mContext);
		// Only no_login_msg gets the warning title; every other message is shown without a title.
		if (msgId == R.string.no_login_msg) {
			dialogBuilder.setTitle(R.string.warning_title);
		}
		dialogBuilder.setMessage(msgId);
		dialogBuilder.setPositiveButton(R.string.btn_com_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On OK, only the first pending copy entry has its file deleted before the list is
				// cleared; then the tracked activities are cleared and the process exits with -1.
				// The dialog is not cancelable, so OK is the only way out.
				if (FilesCopyThread.getCopyList() != null && FilesCopyThread.getCopyList().size() > 0) {
					Utility.deleteFile(FilesCopyThread.getCopyList().get(0).getFullPath());
					FilesCopyThread.getCopyList().clear();
				}
				ActivityManager.clearActivty();
				System.exit(-1);
			}});
		dialogBuilder.setCancelable(false);
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

/**
 * 共通readOnly共同コメントダイアログの表示.
 * @param msg String
 * @return void
 */
	public void readOnlyConfirm(String msg) {

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
		// The caller's text comes first and the read-only-open suffix is appended directly, with
		// no separator.
		dBuilder.setMessage(msg + ResouceValue.readonlyOpen(mContext));

		// Open reports BUTTON_OK_0 and cancel reports BUTTON_CANCEL; the dialog stays cancelable
		// by default, so closing it with back reports nothing.
		dBuilder.setPositiveButton(ResouceValue.btnComOpen(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null != OnDialogClickListener) {
							OnDialogClickListener.OnClickListener(BUTTON_OK_0);
						}
					}});
		dBuilder.setNegativeButton(ResouceValue.btnComCancel(),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != OnDialogClickListener) {
					OnDialogClickListener.OnClickListener(BUTTON_CANCEL);
				}
			}});

		AlertDialog aDialog = dBuilder.create();
		aDialog.show();
	}

/**
 * リンク数超過ダイアログ表示.
 * @return void
 */
	public void webLinkOverCountDialog() {
		// Builder.show() creates and shows the dialog in one step; it has no callback.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(R.string.warning_title);
		dialogBuilder.setMessage(R.string.weblink_maxCount_msg);
		dialogBuilder.setPositiveButton(R.string.btn_com_ok, null);
		dialogBuilder.show();
	}

/**
 * リンクファイルサイズ超過ダイアログ表示.
 * @param maxSize long
 * @param fileNames String
 * @return void
 */
	public void webLinkOverSizeDialog(long maxSize, String fileNames) {
		// The byte limit is wrapped in a BigDecimal for Utility.sizeString, and the caller's file
		// names are appended to the formatted message exactly as given.
		String strMaxSize = Utility.sizeString(new BigDecimal(maxSize));
		String strMessage;
		{
			strMessage =  mContext.getString(R.string.weblink_oversize_msg, strMaxSize);
			strMessage += fileNames;
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setMessage(strMessage);
		dialogBuilder.setPositiveButton(R.string.btn_com_ok, null);
		dialogBuilder.show();
	}

/**
 * 共通処分ダイアロ表示.
 * @param disposeId int
 * @return void
 */
	public void disposeDialog(int disposeId) {
		// Stays empty for kinds without a branch, such as VIEW_UPLOAD or VIEW_FILE, so the formats
		// below then get an empty argument.
		String strParam = "";
		if (disposeId == VIEW_AUDIO) {
			strParam = mContext.getString(R.string.topapp_audio);
		} else if (disposeId == VIEW_MEMO) {
			strParam = mContext.getString(R.string.editing_memo);
		} else if (disposeId == VIEW_PBGROUP) {
			strParam = mContext.getString(R.string.editing_pbgroup);
		} else if (disposeId == VIEW_PBOOK) {
			strParam = mContext.getString(R.string.topapp_phonebook);
		} else if (disposeId == VIEW_SCHEDULE) {
			strParam = mContext.getString(R.string.editing_schedule);
		} else if (disposeId == VIEW_REPORT) {
			strParam = mContext.getString(R.string.editing_report);
		} else if (disposeId == VIEW_IMAGE) {
			strParam = mContext.getString(R.string.disp_image_title);
		} else if (disposeId == VIEW_CHAT){
			strParam = mContext.getString(R.string.top_chat);
		}
		// Title and message are formatted from the same type name. VIEW_BINDER_MEMO then replaces
		// both, and VIEW_CHAT replaces only the message, keeping the chat-named title.
		String dispTitle   = mContext.getString(R.string.editing_dispose_title, strParam);
		String dispMessage = mContext.getString(R.string.editing_dispose_msg,   strParam);
		if (disposeId == VIEW_BINDER_MEMO){
			dispTitle   = mContext.getString(R.string.warning_title);
			dispMessage = mContext.getString(R.string.binder_note_discard_edits);
		} else if (disposeId == VIEW_CHAT){
			dispMessage = mContext.getString(R.string.chat_discard_edits);
		}

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
		dlgBuilder.setTitle  (dispTitle);
		dlgBuilder.setMessage(dispMessage);

		// Only the dispose button notifies the listener; cancel and back both just close the
		// dialog.
		dlgBuilder.setPositiveButton(R.string.btn_com_dispose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != OnDialogClickListener) {
					OnDialogClickListener.OnClickListener(BUTTON_OK_0);
				}
			}});

		dlgBuilder.setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 何もしない
			}});

		dlgBuilder.setCancelable(true);
		AlertDialog alertDialog = dlgBuilder.create();
		alertDialog.show();
	}

/**
 * 共通削除のダイアロ表示.
 * @param fileName String
 * @param deleteId int
 * @return void
 */
	public void deleteDialog(String fileName, final int deleteId) {
		// Default title for the special kinds handled first; the general branch below replaces it
		// with a type-specific delete title.
		String  delTitle   = mContext.getString(R.string.confrim_title);
		String  delMessage = "";

		// Only VIEW_UPLOAD and the general branch use fileName; the binder-memo, chat and trash
		// kinds ignore it.
		if (deleteId == VIEW_UPLOAD) {
			delMessage = mContext.getString(R.string.file_discard_message, fileName);
		} else if (deleteId == VIEW_BINDER_MEMO){
			delMessage = mContext.getString(R.string.bindermemo_memo_delete);
		} else if (deleteId == VIEW_CHAT){
			delMessage = mContext.getString(R.string.delete_message, mContext.getString(R.string.log_im_name));
		} else if (deleteId == VIEW_TO_TRASH_FILE || deleteId == VIEW_TO_TRASH_FOLDER){
			delMessage = mContext.getString(R.string.message_move_to_trash);
		} else if (deleteId == VIEW_DEL_TRASH){
			delMessage = mContext.getString(R.string.message_permanently_delete);
		} else {
			// Remains empty for kinds not listed here, such as VIEW_AUDIO, giving a delete title
			// with no type name.
			String delType = "";
			if (deleteId == VIEW_PBGROUP) {
				delType = mContext.getString(R.string.editing_pbgroup);
			} else if (deleteId == VIEW_PBOOK) {
				delType = mContext.getString(R.string.topapp_phonebook);
			} else if (deleteId == VIEW_SCHEDULE) {
				delType = mContext.getString(R.string.editing_schedule);
			} else if (deleteId == VIEW_REPORT){
				delType = mContext.getString(R.string.editing_report);
			} else if (deleteId == VIEW_BINDER){
				delType = mContext.getString(R.string.bindermemo_binder);
			} else if (deleteId == VIEW_FILE){
				delType = mContext.getString(R.string.type_file);
			}
			delTitle   = mContext.getString(R.string.delete_title, delType);
			// A null name switches to deletes_message, which takes no argument, so callers can
			// confirm a deletion without naming a single item.
			if (fileName == null) {
				delMessage = mContext.getString(R.string.deletes_message);
			} else {
				delMessage = mContext.getString(R.string.delete_message, fileName);
			}
		}

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
		dlgBuilder.setTitle  (delTitle);
		dlgBuilder.setMessage(delMessage);

		// Only VIEW_TO_TRASH_FILE relabels OK as "move" and gets the extra delete button.
		// VIEW_TO_TRASH_FOLDER shares its message but keeps the plain OK and has no third button.
		int textId = R.string.btn_com_ok;
		if (deleteId == VIEW_TO_TRASH_FILE) {
			textId = R.string.btn_com_move;
		}
		dlgBuilder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != OnDialogClickListener) {
					OnDialogClickListener.OnClickListener(BUTTON_OK_0);
				}
			}});

		if (deleteId == VIEW_TO_TRASH_FILE) {
			// Lets the user pick permanent deletion instead of moving to trash; the caller tells
			// the two apart by BUTTON_OK_1 against BUTTON_OK_0.
			dlgBuilder.setNeutralButton(R.string.action_del, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != OnDialogClickListener) {
						OnDialogClickListener.OnClickListener(BUTTON_OK_1);
					}
				}});
		}

		dlgBuilder.setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 何もしない
			}});

		dlgBuilder.setCancelable(true);
		AlertDialog alertDialog = dlgBuilder.create();
		alertDialog.show();
	}

/**
 * 共通ログアウト確認ダイアロ表示.
 * @return void
 */
	public void signoutConfirm() {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
		dBuilder.setTitle(mContext.getString(R.string.warning_title));
		dBuilder.setMessage(mContext.getString(R.string.remind_sign_out));

		// Logout reports BUTTON_OK_0 and cancel reports BUTTON_CANCEL; closing with back reports
		// neither.
		dBuilder.setPositiveButton(R.string.btn_logout,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null != OnDialogClickListener) {
							OnDialogClickListener.OnClickListener(BUTTON_OK_0);
						}
					}});
		dBuilder.setNegativeButton(ResouceValue.btnComCancel(),  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null != OnDialogClickListener) {
					OnDialogClickListener.OnClickListener(BUTTON_CANCEL);
				}
			}});

		// Kept in the field so dismissSignoutConfirm can close it later; only the most recent
		// sign-out dialog can be closed that way.
		mADialog = dBuilder.create();
		mADialog.show();
	}

/**
 * 共通ログアウト確認ダイアロ解除.
 * @return void
 */
	public void dismissSignoutConfirm() {
		// If signoutConfirm never ran, mADialog is null and the resulting exception is caught, so
		// the call does nothing; any exception from dismiss is ignored the same way.
		try {
			mADialog.dismiss();
		} catch(Exception e){
		}
	}

/**
 * 進捗レベルの表示.
 * @param context Context
 * @return ProgressDialog
 */
	public static ProgressDialog showProgDialog(final Context context)
	{
		// Indeterminate, not cancelable and without a cancel button; the caller must keep the
		// returned dialog and dismiss it itself.
		ProgressDialog dlgProg =
				ProgressDialog.show(context, null, context.getString(R.string.proc_net), true, false);
		return dlgProg;
	}
	public ProgressDialog showProgDialog(int style, boolean isLocalFile) {

		ProgressDialog dlgProg =
				new ProgressDialog(mContext);
		// The message tells local loading (true) apart from network processing (false).
		if (isLocalFile == true) {
			dlgProg.setMessage(mContext.getString(R.string.proc_load));
		} else {
			dlgProg.setMessage(mContext.getString(R.string.proc_net));
		}
		// Only STYLE_HORIZONTAL gets a determinate bar from 0 to 100, so callers report progress
		// as a percentage. Any other value leaves the default spinner style and makes it
		// indeterminate.
		if (style == ProgressDialog.STYLE_HORIZONTAL) {
			dlgProg.setProgressStyle(style);
			dlgProg.setIndeterminate(false);
			dlgProg.setMax(100);
			dlgProg.setProgress(0);
		} else {
			dlgProg.setIndeterminate(true);
		}

		// Back cannot close it. The cancel button sets the static CommCoreSubUser.isCancelFlg to
		// true before cancelling the dialog, and this method never resets that flag.
		dlgProg.setCancelable(false);
		dlgProg.setButton(mContext.getString(R.string.btn_com_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommCoreSubUser.isCancelFlg = true;
				dialog.cancel();
			}
		});
		dlgProg.show();

		return dlgProg;
	}

/**
 * convert server result to message.
 * @param result int
 * @return void
 */
	public void comErrorToast(int result) {
		// Passes -1 as the action ID, which is what ResouceValue.serverError receives for any
		// unhandled code.
		comErrorToast(result, -1);
	}
	public void comErrorToast(int result, int actionId) {
		// 0 is silent, 401 forces sign-out with argument 2, 98 and 400 show their own toasts, and
		// any other code shows the action-specific server error; for example, 500 with actionId 3
		// shows serverError(3).
		if (result == 0) {
			// 現時点でなにもすることない
		} else if (result == 401) { // Request has been rejected by the server
			LoginView.doSignOut(mContext, 2);
		} else if (result == 98) { // network error
			Toast.makeText(mContext, R.string.network_error_ex_css, Toast.LENGTH_LONG).show();
		} else if (result == 400) { // bad request
			Toast.makeText(mContext, R.string.error_bad_requst_400, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, ResouceValue.serverError(actionId), Toast.LENGTH_LONG).show();
		}
	}

/**
 * pdf download error message display.
 * @param result int
 * @param isToast boolean
 * @return void
 */
	public void pdfDownloadDialog(int result, boolean isToast) {
		// 401 signs out without any message. Unlisted codes keep pdf_server_error, and 409 picks a
		// different text for toast and dialog; for example, 404 with isToast false shows
		// pdf_file_deleted in an OK dialog.
		if(result == 401) {
			LoginView.doSignOut(mContext, 2);
		} else {
			int msgId = R.string.pdf_server_error;
			if (result == 400) {
				msgId = R.string.error_bad_requst_400;
			} else if (result == 404) {
				msgId = R.string.pdf_file_deleted;
			} else if (result == 409) {
				msgId = isToast ? R.string.pdf_file_changed
								: R.string.pdf_file_changed_while_viewing;
			} else if (result == 98) {
				msgId = R.string.network_error_ex_css;
			}
			//Toastあるいはダイアログに表示します
			if (isToast) {
				Toast.makeText(mContext, msgId, Toast.LENGTH_LONG).show();
			} else {
				new AlertDialog.Builder(mContext)
					.setMessage(msgId)
					.setPositiveButton(R.string.btn_com_ok, null)
					.show();
			}
		}
	}

/**
 * convert upload error to message.
 * @param result int
 * @return void
 */
	public void uploadErrorToast(int result) {
		// 403 は 401 と同じ扱い
		if (result == 403) {
			// Rewriting 403 to 401 sends it into the sign-out branch below.
			result = 401;
		}

		// 507 shows the upload-oversize text and 98 the network text; every other code except 401
		// shows the licence error message.
		if (result == 507) { // strage error
			Toast.makeText(mContext, ResouceValue.uploadOversize(mContext), Toast.LENGTH_LONG).show();
		} else if (result == 401) {
			LoginView.doSignOut(mContext, 2);
		} else if (result == 98) { // network error
			Toast.makeText(mContext, R.string.network_error_ex_css, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, R.string.lisence_error_message, Toast.LENGTH_LONG).show();
		}
	}

/**
 * input画面を生成.
 * @param dispName String
 * @param showID AlertShowId
 * @return AlertDialog
 */
	public AlertDialog showInputDialog(String dispName, AlertShowId showID) {

		// The same string serves as the text shown in the field and as the name the extension is
		// taken from.
		return showInputDialog(dispName, dispName, showID);
	}
	public AlertDialog showInputDialog(String dispName, final String fileName, final AlertShowId showID) {
		// デフォルトのファイル名表示
		LayoutInflater inflater    = LayoutInflater.from(mContext);
		ViewGroup      nullRoot    = null;
		// Inflated with a null root, so the layout's root parameters are not applied until setView
		// attaches it to the dialog.
		View           cv          = inflater.inflate(R.layout.dialog_input_name, nullRoot);
		LinearLayout llInput      = (LinearLayout)cv.findViewById(R.id.llInput);

		llInput.setOrientation(LinearLayout.VERTICAL);
		final TextView   tvInputDetail = (TextView)cv.findViewById(R.id.tvInputDetail);
		tvInputDetail.setVisibility(View.VISIBLE);
		final TextView   tvErrMsg      = (TextView)cv.findViewById(R.id.tvErrMsg);
		tvErrMsg.setVisibility(View.VISIBLE);
		final EditText   etInput       = (EditText)cv.findViewById(R.id.etInput);
		etInput.setText(dispName);

		// A one-element array, so the final reference can be read inside the OK listener; only
		// element 0 is ever used.
		final String fileExpName[] = new String[1];
		fileExpName[0] = Utility.getFileExpName(fileName);
		InputFilter[] inputFilter = new InputFilter[1];
		// For shortcut files the field reserves room for the extension that OK appends; with a
		// 4-character extension, typing stops at 196. Other files allow the full 200 characters.
		if(FileTypeAnalyzer.isShortCut(fileName)) {
			inputFilter[0] = new InputFilter.LengthFilter(MAX_LENGTH - fileExpName[0].length());
		} else {
			inputFilter[0] = new InputFilter.LengthFilter(MAX_LENGTH);

		}
		etInput.setFilters(inputFilter);

		AlertDialog.Builder dlgBld =
				new AlertDialog.Builder(mContext);
		// FILE_RENAME and FOLDER_RENAME share one title and set no detail text, and only NEW_MEMO
		// and NEW_FOLDER set an icon.
		if (showID == AlertShowId.NEW_MEMO) {
			dlgBld.setIcon(   R.drawable.icon_txt);
			dlgBld.setTitle(  R.string.btn_com_new);
		} else if (showID == AlertShowId.NEW_FOLDER) {
			dlgBld.setIcon(   R.drawable.icon_folder);
			dlgBld.setTitle(mContext.getString(R.string.popMenu_create_folder));
			tvInputDetail.setText(mContext.getString(R.string.message_enter_folder_name));
		} else if (showID == AlertShowId.NEW_BINDER) {
			dlgBld.setTitle(R.string.binder_new_binder);
			tvInputDetail.setText(R.string.binder_new_binder_enter_name);
		} else if (showID == AlertShowId.FILE_RENAME
				|| showID == AlertShowId.FOLDER_RENAME) {
			dlgBld.setTitle(R.string.popMenu_rename);
		} else if (showID == AlertShowId.BINDER_RENAME) {
			dlgBld.setTitle(R.string.binder_title_rename_binder);
			tvInputDetail.setText(R.string.binder_rename_binder_enter_new_name);
		} else if (showID == AlertShowId.NEW_SLIDE) {
			dlgBld.setTitle(R.string.pdfpicker_menu_create_slidelist);
			tvInputDetail.setText(R.string.pdfpicker_msg_enter_slidelist_name);
		} else if (showID == AlertShowId.SAVE_AS_SLIDE) {
			dlgBld.setTitle(R.string.pdfpicker_cfm_save_as);
			tvInputDetail.setText(R.string.pdfpicker_msg_enter_slidelist_name);
		}
		dlgBld.setView(cv);
		//「OK」ボタンを無効化できないので、一旦イベントなしでshowし
		//show後に再度setする。
		//↓は自動dismissするのでイベントなしで都合いい
		dlgBld.setPositiveButton(R.string.btn_com_conf,   new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}});
		dlgBld.setNegativeButton(R.string.btn_com_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}});

		final AlertDialog retDialog = dlgBld.create();
		// Must be shown before getButton below, since the button views exist only after show.
		retDialog.show();

		// ダイアログ画面サイズの設定
		setAlertDialogSize(retDialog);

		// Setting the Button's own click listener replaces the dialog's handler and its automatic
		// dismiss, so an invalid name leaves the dialog open; the caller closes it through the
		// returned dialog.
		final Button btnOK = retDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newFileName = etInput.getText().toString();

				// The extension is appended unless the name already ends with it in all lower or
				// all upper case; "report" with ".pdf" becomes "report.pdf", and a mixed-case
				// ending such as ".Pdf" still gets ".pdf" appended. An empty extension matches
				// every name, so nothing is added.
				if (!newFileName.endsWith(fileExpName[0].toLowerCase(Locale.US))
						&& !newFileName.endsWith(fileExpName[0].toUpperCase(Locale.US))) {
					// An over-long name is cut so that the name plus extension is at most
					// MAX_LENGTH; 198 typed characters with a 4-character extension become 196
					// plus the extension, which is 200.
					int maxLength = MAX_LENGTH - fileExpName[0].length();
					if (newFileName.length() > maxLength) {
						newFileName = newFileName.substring(0, maxLength) + fileExpName[0];
					} else {
						newFileName += fileExpName[0];
					}
				}

				PrivateUtility pUtility = new PrivateUtility(mContext);
				// Receives the error text view and showID along with the name and returns whether
				// the name passes.
				boolean isFName = pUtility.checkFileName(newFileName, tvErrMsg, showID);

				// Only on file rename, the original file's type decides the rule: audio names must
				// start with "REC" and video names must not. Failing either writes the prefix
				// message and rejects the name.
				if(showID == AlertShowId.FILE_RENAME) {
					if(isFName && FileTypeAnalyzer.isAudio(fileName)) {
						if (!newFileName.startsWith("REC")) {
							tvErrMsg.setText(ResouceValue.fileNamePrefix(true));
							isFName = false;
						}
					} else if(isFName && FileTypeAnalyzer.isVideo(fileName)) {
						if (newFileName.startsWith("REC")) {
							tvErrMsg.setText(ResouceValue.fileNamePrefix(false));
							isFName = false;
						}
					}
				}

				// Called only for a name that passed, so isCorrectName always arrives as true; an
				// invalid name only updates the error text.
				if(isFName && OnDialogConfListener!=null) {
					OnDialogConfListener.OnClickListener(newFileName, isFName, tvErrMsg);
				}
			}});

		Button btnCancel = retDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the default negative handler with an explicit dismiss, so cancel still
				// closes the dialog.
				retDialog.dismiss();
			}});

		return retDialog;
	}

/**
 * 他アプリからコピーのアプリ選択画面を生成.
 * @param appList List<DialogItemBean>
 * @return AlertDialog
 */
	public AlertDialog selectAppDialog(List<DialogItemBean> appList) {
		//ListViewに表示するデータ作成
		View view = LayoutInflater.from(mContext).inflate(R.layout.app_dialog_list, null);

		// The caller's list is handed to the adapter directly, with its text colour set to white.
		DialogAdapter listAdapter = new DialogAdapter(mContext, appList);

		listAdapter.setTextColor(Color.WHITE);

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
		dBuilder.setIcon(R.drawable.ic_dialog_generic);
		dBuilder.setTitle(ResouceValue.selectAppTitle(mContext, false));
		dBuilder.setView(view);
		AlertDialog retDialog = dBuilder.create();

		retDialog.show();

	    // The "remember" checkbox is shown, and its description stays visible only while the box
	    // is checked.
	    final CheckBox checkApp = (CheckBox)view.findViewById(R.id.checkApp);
	    checkApp.setVisibility(View.VISIBLE);

	    final TextView ckDescription = (TextView)view.findViewById(R.id.checkDescription);
	    ckDescription.setTextColor(Color.LTGRAY);

	    checkApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				if (isChecked) {
		    	    ckDescription.setVisibility(View.VISIBLE);
		    	} else {
		    	    ckDescription.setVisibility(View.GONE);
		    	}
			}
	    });

	    //アプリ名、アイコンの表示
		ListView appListView = (ListView)view.findViewById(R.id.applist);
		appListView.setAdapter(listAdapter);
		// A row tap reports its position and the checkbox state but does not close the dialog; the
		// caller dismisses the returned dialog.
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		                if (null != OnDialogConfListener) {
		                	OnDialogConfListener.OnClickListener(position, checkApp.isChecked());
		        		}
		            }
		        });
		return retDialog;
	}

/**
 * 他アプリからコピーな既定値クリアダイアロ表示.
 * @param isDispDetail boolean
 * @param defaultList List<DialogItemBean>
 * @param dlgTitle String
 * @return void
 */
	public void clearDefaultDialog(final boolean isDispDetail, final List<DialogItemBean> defaultList, final String dlgTitle) {
		// Reuses the app-list layout, adding the select-all row, per-row checkboxes and OK/cancel,
		// and reports the checked count on OK.
		final View vAppSel = LayoutInflater.from(mContext).inflate(R.layout.app_dialog_list, null);

		FrameLayout flAllSelect = (FrameLayout)vAppSel.findViewById(R.id.flAllSelect);
		flAllSelect.setVisibility(View.VISIBLE);

		final CheckBox cbAllSelect = (CheckBox)vAppSel.findViewById(R.id.cbAllSelect);
		// Sets every list item and every visible row to the select-all box's new state through
		// setListCheckStatus.
		cbAllSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox clickCheckBox = (CheckBox)v;
				setListCheckStatus(clickCheckBox.isChecked(), vAppSel, defaultList);
			}
		});

		DialogAdapter listAdapter = new DialogAdapter(mContext, defaultList);
		listAdapter.setCheckBoxStatus(DialogAdapter.CheckBoxStatus.VISIBLE);
		listAdapter.setDispDetail(isDispDetail);
		// After each row click the items are recounted and the select-all box follows: 3 of 3
		// checked shows all_select_off and checks the box, while 2 of 3 shows all_select_on and
		// clears it. An empty list counts as all checked.
		listAdapter.setClickListener(new DialogAdapter.OnClickListener() {

			@Override
			public void onClickListener() {
				int checkedCnt = getListCheckCount(defaultList);
				TextView txtAllSelect = (TextView)vAppSel.findViewById(R.id.txtAllSelect);
				if (checkedCnt == defaultList.size()) {
					txtAllSelect.setText(R.string.all_select_off);
					cbAllSelect.setChecked(true);
				} else {
					txtAllSelect.setText(R.string.all_select_on);
					cbAllSelect.setChecked(false);
				}
			}
		});

	    //アプリ名、アイコンの表示
		ListView listView = (ListView)vAppSel.findViewById(R.id.applist);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(listAdapter);

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
		dBuilder.setIcon(R.drawable.ic_dialog_generic);
		dBuilder.setTitle(dlgTitle);
		dBuilder.setView(vAppSel);

		//positiveButton登録
		dBuilder.setPositiveButton(ResouceValue.btnComOK(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Cancel has a null listener, so it only closes the dialog and reports nothing.
		dBuilder.setNegativeButton(ResouceValue.btnComCancel(), null);

		final AlertDialog alertDlg = dBuilder.create();
		alertDlg.show();
		//positiveButton(OKボタン)のイベントリスナーセット

		Button buttonOK = alertDlg.getButton(DialogInterface.BUTTON_POSITIVE);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OnDialogConfListener != null) {
					OnDialogConfListener.OnClickListener(alertDlg, getListCheckCount(defaultList));
				}
			}
		});
	}

/**
 * リストチェック件数.
 * @param defaultList List<DialogItemBean>
 * @return int
 */
	private int getListCheckCount(List<DialogItemBean> defaultList) {
		// Counts items whose checked flag is set; it returns 0 for an empty list and reads only
		// the model, not the row views.
		int checkedCnt = 0;
		for (int i = 0 ; i < defaultList.size(); i++) {
			if (defaultList.get(i).isChecked()) {
				checkedCnt++;
			}
		}
		return checkedCnt;
	}

/**
 * リストアイテム表示設定.
 * @param isChecked boolean
 * @param view View
 * @param defaultList List<DialogItemBean>
 * @return void
 */
	private void setListCheckStatus(boolean isChecked, View view, List<DialogItemBean> defaultList) {
		// Updates the model first and then only the rows currently attached to the ListView; rows
		// outside the visible range are covered only by the model update.
		for (int i = 0 ; i < defaultList.size(); i++) {
			defaultList.get(i).setChecked(isChecked);
		}

		ListView listView = (ListView)view.findViewById(R.id.applist);
		for (int i = 0 ; i < listView.getChildCount(); i++) {
			View v = listView.getChildAt(i);
			// Each attached row must contain a view with ID checkBox, or this call fails.
			CheckBox cb = (CheckBox)v.findViewById(R.id.checkBox);
			cb.setChecked(isChecked);
		}

		TextView txtAllSelect = (TextView)view.findViewById(R.id.txtAllSelect);
		// The label offers the opposite action: all_select_off when everything is checked, and
		// all_select_on otherwise.
		if (isChecked) {
			txtAllSelect.setText(R.string.all_select_off);
		} else {
			txtAllSelect.setText(R.string.all_select_on);
		}
	}

/**
 * ファイル一覧などの詳細ダイアログ.
 * @param fileItem PictureFolderStatus
 * @return void
 */
	public void displayFileDetail(PictureFolderStatus fileItem) {
		// Builds name/detail rows in display order: name, containing path, an optional original
		// location, then file-only rows.
		List<DialogItemBean> dialogList = new ArrayList<DialogItemBean>();
		DialogItemBean dialogItem = new DialogItemBean();
		if (fileItem.isFolder()) {
			dialogItem.setItemName(mContext.getString(R.string.detail_folder_name));
		} else {
			dialogItem.setItemName(mContext.getString(R.string.detail_file_name));
		}
		dialogItem.setItemDetail(fileItem.getDispName(mContext));
		dialogList.add(dialogItem);

		dialogItem = new DialogItemBean();
		dialogItem.setItemName(mContext.getString(R.string.detail_folder_path));
		String folderPath = fileItem.getDispFullPath(mContext);
		// The path shown is the text before the last slash: "/docs/a.txt" gives "/docs", "/a.txt"
		// keeps the single "/", and a path without a slash is shown whole.
		int pos = folderPath.lastIndexOf("/");
		if (pos == -1) {
			dialogItem.setItemDetail(folderPath);
		} else {
			if (pos == 0) {
				dialogItem.setItemDetail(folderPath.substring(0, pos+1));
			} else {
				dialogItem.setItemDetail(folderPath.substring(0, pos));
			}
		}
		dialogList.add(dialogItem);

		CommPreferences sharePrefs =
				new CommPreferences(mContext);

		// The original-location row needs all three conditions: trash display enabled,
		// hasRestApi2_6 true, and a parent ID containing "/.Trash.".
		if (AppCommon.dispTrash() && sharePrefs.hasRestApi2_6() && fileItem.getParentFolderId().contains("/.Trash.")) {
			DialogItemBean dialogItem1 = new DialogItemBean();
			dialogItem1.setItemName(mContext.getString(R.string.detail_original_location));

			String originalPath = fileItem.getDispOriginalPath(mContext);
			dialogItem1.setItemDetail(originalPath);
			dialogList.add(dialogItem1);
		}

		// Folders get only the name, path and optional original-location rows; files also get
		// dates, size, owner and last updater.
		if (!fileItem.isFolder()) {
			DialogItemBean dialogItem1 = new DialogItemBean();
			dialogItem1.setItemName(mContext.getString(R.string.detail_created_date));
			dialogItem1.setItemDetail(fileItem.getCreationDate());
			dialogList.add(dialogItem1);

			dialogItem = new DialogItemBean();
			// The same trash test, without the API check, switches the label to "deleted"; the
			// value is getUpdateDate either way.
			if (AppCommon.dispTrash() && (fileItem.getParentFolderId().contains("/.Trash."))) {
				dialogItem.setItemName(mContext.getString(R.string.detail_deleted_date));
			} else {
				dialogItem.setItemName(mContext.getString(R.string.detail_modified_date));
			}
			dialogItem.setItemDetail(fileItem.getUpdateDate());
			dialogList.add(dialogItem);

			DialogItemBean dialogItem2 = new DialogItemBean();
			dialogItem2.setItemName(mContext.getString(R.string.detail_file_size));
			dialogItem2.setItemDetail(fileItem.getFileSize());
			dialogList.add(dialogItem2);

			DialogItemBean dialogItem3 = new DialogItemBean();
			dialogItem3.setItemName(mContext.getString(R.string.detail_owner_name));
			dialogItem3.setItemDetail(fileItem.getOwnerName());
			dialogList.add(dialogItem3);

			dialogItem = new DialogItemBean();
			dialogItem.setItemName(mContext.getString(R.string.detail_last_modified_name));
			dialogItem.setItemDetail(fileItem.getUpdateName());
			dialogList.add(dialogItem);
		}

		DialogAdapter dlgAdapter = new DialogAdapter(mContext, dialogList);
		dlgAdapter.setDispDetail(true);

		AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
		dBuilder.setTitle(R.string.title_details);
		// Rows come from the adapter with details turned on; the dialog has no buttons.
		dBuilder.setAdapter(dlgAdapter, null);

		AlertDialog aDialog = dBuilder.create();
		aDialog.show();
	}

}
