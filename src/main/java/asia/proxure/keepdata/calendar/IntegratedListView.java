/*
 * Shows a mixed history list in a ListView and acts on taps: file and folder operations, schedule,
 * phone book and group edits, and incoming and outgoing calls. setList wraps the given list in an
 * IntegratedAdapter, which fills three text lines and an icon per row. It also installs a click
 * handler that offers a dial dialog, opens pictures in AlbumPageView, or downloads other files
 * through one shared FilesDownLoadThread. The fromPbView flag passed to setList decides both what
 * each row shows and which MyPanelSwitcher flick flag blocks taps, and getView clears that flag
 * whenever it binds a row.
 */
package asia.proxure.keepdata.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.AlbumPageView;
import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.FileInfoListWrapper;
import asia.proxure.keepdata.FilesDownLoadThread;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommLogStatus;
import asia.proxure.shareserver.CommResultInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

/**
 *   <pre>
 * ログ（処理履歴・通話履歴）一覧表示ListViewビュークラス
 *   </pre>
 */
public class IntegratedListView extends ListView {

    /**
     * Receives the number and title chosen in the dial dialog built by startCall; it is assigned
     * only through setCallListener.
     */
    private OnCallListener mCallListener;
    private Context mContext;

	/**
	 * Shared download worker: one instance runs both the shortcut lookup and the follow-up file
	 * download, and its end listener is replaced on every file tap.
	 */
	private FilesDownLoadThread fileDownLoad = null;
    /**
     * The list from the last setList call, kept so a picture tap can build the album from every
     * log entry, not only the tapped one.
     */
    private List<CommLogStatus> mLogList = null;

    /**
     * 【introduction】リストデータ表示のアダプタ。setList で設定する。
     */
    private IntegratedAdapter logAdapter = null;
    /**
     * Application object, cast from the context; the constructor assumes the application class is
     * AppBean, otherwise the cast throws ClassCastException.
     */
    private AppBean bean;

    /** 【introduction】コンストラクタ。listViewパラメータ設定を行う */
    public IntegratedListView(Context context, AttributeSet attr) {

        super(context, attr);

        mContext = context;

        // Lets focusable child views inside rows take focus.
        setItemsCanFocus(true);
        // An empty footer view is added after the rows.
        addFooterView(new View(context));

        bean = (AppBean)mContext.getApplicationContext();

        // The field initializer has just set fileDownLoad to null, so this branch always runs and
        // the thread is always created here.
        if (fileDownLoad == null) {
        	fileDownLoad = new FilesDownLoadThread(context, bean);
        }
    }

    public void setCallListener(OnCallListener listener) {
        mCallListener = listener;
    }

    /**
     * 【introduction】 logItem項目内容をListViewに表示する<br>
     *
     * @param <li>logList<br>
     *            表示する日志データリスト
     * @param <li>fromPbView<br>
     *            PhoneBookViewからの表示かどうか
     */
    public void setList(List<CommLogStatus> logList, final boolean fromPbView) {

        // Null is treated as an empty list, so getCount returns 0 instead of throwing.
        if (logList == null) {
            logList = new ArrayList<CommLogStatus>();
        }
        mLogList = logList;
        // A new adapter is built on each call; the click handler below reads items from this
        // adapter, so earlier data is fully replaced.
        logAdapter = new IntegratedAdapter(mContext, logList);
        logAdapter.setFromPbView(fromPbView);

        setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The click position is used directly as the index into the adapter's list.
				CommLogStatus logItem = logAdapter.getItem(position);

				// A tap is ignored while the panel switcher reports a flick for this context. In
				// the phone book view CALLIN rows check incoming-flick and all other rows check
				// call-flick; elsewhere log-flick is checked. getView resets these flags when it
				// binds rows.
				if (fromPbView) {		// PhoneBookViewからのアクセス
					if (logItem.getLogType() == CommLogStatus.Type.CALLIN) {
						if (MyPanelSwitcher.isIncomingFlick()) {
							return;
						}
					} else {
						if (MyPanelSwitcher.isCallFlick()) {
							return;
						}
					}

				} else {				// Folder or Favorite ... からのアクセス
					if (MyPanelSwitcher.isLogFlick()) {
						return;
					}
				}

				// Call rows and phone book rows open the dial dialog, phone book rows using the
				// display name and first phone number. Control then reaches the FILE check below,
				// which does nothing for these types.
				if (logItem.getLogType() == CommLogStatus.Type.CALLIN || logItem.getLogType() == CommLogStatus.Type.CALLOUT) {
					startCall(logItem.getTelName(), logItem.getTelNumber());

				} else if (logItem.getLogType() == CommLogStatus.Type.PHONEBOOK) {
					startCall(logItem.getDispMiddName(), logItem.getPhoneNumber1());

				} else if (logItem.getLogType() == CommLogStatus.Type.FILE) {
                    // Deleted or moved file entries end the tap here without opening anything.
                    if ("del".equals(logItem.getAct()) || "move".equals(logItem.getAct())) {
						return;
					}
				}

				if (logItem.getLogType() == CommLogStatus.Type.FILE) {
					String fileName = logItem.getName();
					if (FileTypeAnalyzer.isShortCutFolder(fileName)) {
						// ショートカット フォルダの場合は何もしない
						return;
					} else if (FileTypeAnalyzer.isShortCut(fileName)) {
						// ショートカット ファイルの場合は元のファイル名を得るためにファイル名を修正する
						fileName = fileName.replace(".fvrt", "");
					}
					// Pictures open in AlbumPageView: setLogAlbumDatas builds the album from
					// mLogList and returns the index of fileName, which is passed as POSITION,
					// with SDCARD set to false.
					if (FileTypeAnalyzer.isPicture(fileName)) {
						FileInfoListWrapper albumWrapper = new FileInfoListWrapper();
						int pos = albumWrapper.setLogAlbumDatas(mLogList, fileName);
						Intent intent = new Intent(mContext, AlbumPageView.class);
						intent.putExtra("POSITION", pos);
						intent.putExtra("SDCARD", false);
						intent.putExtra("ALBUM_DATALIST", albumWrapper);
						mContext.startActivity(intent);
					} else {
						// Other files are requested read-only, using the log's name, its resource
						// name as folder id, its size and its timestamp. The name here is the
						// untrimmed one, so a shortcut keeps its ".fvrt" suffix and takes the
						// shortcut branch below.
						PictureFolderStatus selectItem = new PictureFolderStatus();
						selectItem.setName(logItem.getName());
						selectItem.setFolderId(logItem.getResourceName());
						selectItem.setFileSize4Req(logItem.getSize());
						selectItem.setTimeStamp(logItem.getTimeStamp());
						selectItem.setReadOnlyUser(true);
						if (fileDownLoad == null) {
							fileDownLoad = new FilesDownLoadThread(mContext, bean);
						}
						// ショートカットの場合はリンク先情報を取得し、取得成功後にファイルをダウンロードする
	                    if (logItem.getName().endsWith(".fvrt")) {
		            		fileDownLoad.commShortCutDownLoad(selectItem, 5);
	                    } else {
		            		fileDownLoad.commFileDownLoad(selectItem, 5);
	                    }
	            		// On result code 0 the listener builds a new item from the first returned
	            		// file info and the shortcut's full path, then starts the real download on
	            		// the same thread object.
	            		fileDownLoad.setThreadEndListener(new FilesDownLoadThread.OnThreadEndListener() {
							@Override
							public void onThreadEndListener(CommResultInfo resultInfo) {
								// Any non-zero result code ends the chain silently here.
								if (resultInfo.getResCode() == 0) {
									PictureFolderStatus item = new PictureFolderStatus();
									item.setFileValues(resultInfo.getFileInfoList().get(0), resultInfo.getScFileInfo().getFullPath());
									item.setReadOnlyUser(true);
					        		fileDownLoad.commFileDownLoad(item, 5);
								}
							}
	            		});
					}
				}
			}
		});

        // 连接显示LIST到适配器（Adapter）
        setAdapter(logAdapter);
    }

    private void startCall(String title, final String phoneNumber) {
        // Only the empty string counts as having no number; in that case a message dialog with a
        // single OK button is shown instead of the list.
        if(!"".equals(phoneNumber)){
            // The number is the only item in the dialog list; picking it hands number and title to
            // mCallListener, while the negative button just closes the dialog.
            final String[] str_items = {phoneNumber};
            final String tmp = title;
            new AlertDialog.Builder(mContext)
        .setTitle(tmp)
        .setItems(str_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mCallListener.onCallListener(phoneNumber, tmp);
            }
        })
        .setNegativeButton(ResouceValue.btnComTorikesi(),null)
        .show();
        }else{
            new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setMessage(ResouceValue.noPbNumber())
        .setPositiveButton(ResouceValue.btnComOK(), null)
        .show();

        }
    }

    /**
     * 外部からの呼び出しイベント
     *
     */
    public interface OnCallListener {
        /**
         * Called with the phone number and title the user picked in the dial dialog.
         */
        void onCallListener(final String phoneNumber ,final String title);
    }

    /**
     * 【introduction】 ListViewのAdapterを提供し、ListViewにListデータに表示させる<br>
     *
     * @param <li>logList<br>
     *            ListViewへ表示すべきリストデータ
     */
    public class IntegratedAdapter extends BaseAdapter {

        private Context context;
        private List<CommLogStatus> logList;
        private LayoutInflater inflater;
        /**
         * Set by setList; decides whether rows show call data (date, name, number) or log data
         * (name, time, action).
         */
        private boolean fromPbView = false;

        /** 【introduction】 initialization Adapter Data */
        public IntegratedAdapter(Context context, List<CommLogStatus> logList) {
            this.context = context;
            this.logList = logList;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setFromPbView(boolean fromPbView) {
            this.fromPbView = fromPbView;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused; each branch below sets all three text lines and the icon
            // again, so old content never shows through.
            if (view == null) {
                view = inflater.inflate(R.layout.list_com_row, null);
            }

            CommLogStatus item = getItem(position);
            if (item != null) {
                TextView tv = (TextView) view.findViewById(R.id.toptext);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                // 1行目 左: 実行者名、ファイル／フォルダー名
                if (fromPbView) {
                    // In the phone book view the first line is the call date, converted with an
                    // empty format string.
                    tv.setText(Utility.convDate(item.getTelDate(), ""));
                } else {
                	tv.setText(item.getDispMiddName());
                	// Prepending "/" makes this match a name of exactly ".Favorite.". Shortcut
                	// names lose ".fvrt" and their last extension, so "report.pdf.fvrt" becomes
                	// "report.pdf" and then "report".
                	if ("/.Favorite.".equals("/" + item.getName())) {
                		// 「/.Favorite.」は「最近利用したフォルダ」と表示する
                		tv.setText(ResouceValue.rootFavorite(context));
                	} else if (FileTypeAnalyzer.isShortCut(item.getName())) {
	                    String fileName = item.getName().replace(".fvrt", "");
	                    // 拡張子を削除する
	                    int pos = fileName.lastIndexOf(".");
	                    // A name with no dot is kept whole.
	                    if(pos != -1) {
	                    	fileName = fileName.substring(0, pos);
	                    }
	                	tv.setText(fileName);
                	}
                }

                // 2行目 右: 実行日時
                tv = (TextView) view.findViewById(R.id.middletext);
                tv.setVisibility(View.VISIBLE);
                if (fromPbView) {		// PhoneBookViewからのアクセス
                    tv.setText(item.getTelName());
                } else {
                    // Action time formatted with the timestamp_calendar_log pattern; it is the
                    // whole second line unless the share upload case below adds a name.
                    String strActTime = Utility.convDate(item.getActTime(), mContext.getString(R.string.timestamp_calendar_log));
                	// 共有ファイルのアップロードログはユーザー名を表示する。
                	if (item.getResourceName().startsWith("/SHAREFILE") &&
                		item.getLogType() == CommLogStatus.Type.FILE && "upload".equals(item.getAct())) {

						// Upload logs under /SHAREFILE add the uploader after a space: a fixed
						// "me" string when the owner ID equals the current user ID, otherwise the
						// author name.
						if (AppCommon.getUserId().equals(item.getOwnerID())) {
		                	// 自分の場合は自分のユーザー名を表示する
	                    	tv.setText(String.format("%s %s", strActTime, mContext.getString(R.string.upload_sharefile_me)));
	
						} else {
		                    // 作成者のユーザー名を表示する。
	                    	tv.setText(String.format("%s %s", strActTime, item.getAuthorName()));
						}

                	} else {
                    	tv.setText(strActTime);
                	}
                }

                // 3行目 左: 処理種別、事項、期間、対応者名
                tv = (TextView) view.findViewById(R.id.bottomtext);
                if (fromPbView) {
                    tv.setText(item.getTelNumber());
                } else {
                    // getActName gives the base label; schedule rows add the position and phone
                    // book rows add the first phone number, each after a space.
                    String actionName = getActName(item.getLogType(), item.getAct());
                    if (item.getLogType() == CommLogStatus.Type.SCHEDULE) {
                    	actionName += " " + item.getPosition();
                    } else if (item.getLogType() == CommLogStatus.Type.PHONEBOOK) {
                    	actionName += " " + item.getPhoneNumber1();
                	} else if (item.getResourceName().startsWith("/SHAREFILE") &&
                    	item.getLogType() == CommLogStatus.Type.FILE && "upload".equals(item.getAct())) {
						// 共有ファイルのアップロードログはフォルダー名を表示する
						String[] folderNames = item.getFullPath().split("/");
						// フォルダー名は2番目の要素のため、2要素以上の場合は表示する。
						if (folderNames.length > 1) {
	                    	// For a full path "/Team/doc.txt", split gives ["", "Team",
	                    	// "doc.txt"], so "Team" is formatted into log_upload_sharefile and
	                    	// replaces the whole label. A path with no slash gives a single
	                    	// element and keeps the generic label.
	                    	actionName = String.format(mContext.getString(R.string.log_upload_sharefile), folderNames[1]);
						}
					}
                	tv.setText(actionName);
                }

                // Iconイメージ
                FrameLayout flIcon = (FrameLayout) view.findViewById(R.id.flIcon);
                flIcon.setVisibility(View.VISIBLE);
                ImageView iv = (ImageView) view.findViewById(R.id.ivFileIcon);
                // setLogIcon picks the drawable from the log type alone.
                setLogIcon(iv, item);
            }

            // Binding a row clears the flick flag for this context so the next tap is handled. In
            // the phone book view CALLOUT rows clear call-flick and every other type clears
            // incoming-flick.
            if (fromPbView) {		// PhoneBookViewからのアクセス
                if (item.getLogType() == CommLogStatus.Type.CALLOUT) {
                    MyPanelSwitcher.setCallFlick(false);
                } else {
                	MyPanelSwitcher.setIncomingFlick(false);
                }
            } else {				// Folder or Favorite ... からのアクセス
            	MyPanelSwitcher.setLogFlick(false);
            }

            return view;
        }

        @Override
        public int getCount() {
            // Counts the list handed to the constructor; the adapter keeps that reference, so this
            // count follows any change made to the list.
            return logList.size();
        }

        @Override
        public CommLogStatus getItem(int position) {
            return logList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        /**
         * 处理アイコン設定
         * 【introduction】
         *
         * @param <p>
         *            iv ImageView
         */
        private void setLogIcon(ImageView iv, CommLogStatus item) {

        	// Each known type has its own drawable; any other type falls back to icon_unknown.
        	if (item.getLogType() == CommLogStatus.Type.SCHEDULE) {
                iv.setImageResource(R.drawable.icon_schedule);
            } else if (item.getLogType() == CommLogStatus.Type.PHONEBOOK) {
                iv.setImageResource(R.drawable.icon_phonebook);
            } else if (item.getLogType() == CommLogStatus.Type.PBGROUP) {
                iv.setImageResource(R.drawable.icon_pbgroup);
            } else if (item.getLogType() == CommLogStatus.Type.CALLOUT) {
                iv.setImageResource(R.drawable.icon_call);
            } else if (item.getLogType() == CommLogStatus.Type.CALLIN) {
                iv.setImageResource(R.drawable.icon_incoming);
            } else if (item.getLogType() == CommLogStatus.Type.FOLDER) {
                iv.setImageResource(R.drawable.icon_folder_log);
            } else if (item.getLogType() == CommLogStatus.Type.FILE) {
            	iv.setImageResource(R.drawable.icon_file_log);
            } else {
            	iv.setImageResource(R.drawable.icon_unknown);
            }
        }

    	/**
    	 * 【introduction】 処理種別とアクション種別によりアクション名を得る
    	 * @param <u>logType</u><p>
    	 * 処理種別 folder, file, schedule phonebook
    	 * @param <u>act</u><p>
    	 * アクション種別
    	 */
		private String getActName(CommLogStatus.Type logType, String act) {

			// Types are checked in order. An act not matched inside its type's block falls through
			// to the final else, so for example FOLDER with "copy" returns log_unknown.
			if (logType == CommLogStatus.Type.FILE) {
				if ("upload".equals(act)) {
					return context.getString(R.string.log_upload);
				} else if ("webupload".equals(act)) {
					return context.getString(R.string.log_webupload);
				} else if ("mod".equals(act)) {
					return context.getString(R.string.log_modify);
				} else if ("download".equals(act)) {
					return context.getString(R.string.log_download);
				} else if ("webdownload".equals(act)) {
					return context.getString(R.string.log_webdownload);
				} else if ("del".equals(act)) {
					return context.getString(R.string.log_delete);
				} else if ("rename".equals(act)) {
					return context.getString(R.string.log_rename);
				} else if ("copy".equals(act)) {
					return context.getString(R.string.log_copy);
				} else if ("move".equals(act) || "restore".equals(act)) {
					// "restore" uses the same move label as "move", for files and for folders
					// alike.
					return context.getString(R.string.log_move);
				} else if ("trash".equals(act)) {
					return context.getString(R.string.log_mv_trash);
				} else if ("mode".equals(act)) {
					return context.getString(R.string.log_change_permission);
				} else if ("weblink".equals(act)) {
					return context.getString(R.string.log_share_link);
				} else if ("lock".equals(act)) {
					return context.getString(R.string.log_lock);
				} else if ("unlock".equals(act)) {
					return context.getString(R.string.log_unlock);
				} else if ("netprint".equals(act)) {
					return context.getString(R.string.log_netprint);
				}
			}

			if (logType == CommLogStatus.Type.FOLDER) {
				if ("add".equals(act)) {
					return context.getString(R.string.log_create);
				} else if ("del".equals(act)) {
					return context.getString(R.string.log_delete);
				} else if ("rename".equals(act)) {
					return context.getString(R.string.log_rename);
				} else if ("move".equals(act) || "restore".equals(act)) {
					return context.getString(R.string.log_move);
				} else if ("trash".equals(act)) {
					return context.getString(R.string.log_mv_trash);
				} else if ("webuplink".equals(act)) {
					return context.getString(R.string.log_webuplink);
				}
			}

			if (logType == CommLogStatus.Type.SCHEDULE) {
				if ("add".equals(act)) {
					return context.getString(R.string.log_add_event);
				} else if ("mod".equals(act)) {
					return context.getString(R.string.log_mod_event);
				} else if ("del".equals(act)) {
					return context.getString(R.string.log_del_event);
				}
			}

			if (logType == CommLogStatus.Type.PHONEBOOK) {
				if ("add".equals(act)) {
					return context.getString(R.string.log_add_card);
				} else if ("mod".equals(act)) {
					return context.getString(R.string.log_mod_card);
				} else if ("del".equals(act)) {
					return context.getString(R.string.log_del_card);
				}
			}

			if (logType == CommLogStatus.Type.PBGROUP) {
				if ("add".equals(act)) {
					return context.getString(R.string.log_add_group);
				} else if ("mod".equals(act)) {
					return context.getString(R.string.log_mod_group);
				} else if ("del".equals(act)) {
					return context.getString(R.string.log_del_group);
				}
			}

			// Call types ignore act and always return the outgoing or incoming label.
			if (logType == CommLogStatus.Type.CALLOUT) {
				return context.getString(R.string.log_outgoing_call);
			} else if (logType == CommLogStatus.Type.CALLIN) {
				return context.getString(R.string.log_incoming_call);
			} else {
				return context.getString(R.string.log_unknown);
			}
		}

    }
}
