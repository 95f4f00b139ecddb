/*
 * Builds the ordered entries of two popup menus: the action menu for a selected file or folder,
 * and the menu of ways to place a call. loadDialogList picks one of three branches (item in the
 * trash, folder, file) and appends entries in display order. It asks canSpecified, isEditable,
 * isLockOpen and canAddSlide whether each action is allowed, and calls the two getDialogItem
 * overloads to make each entry and its label. loadCallList builds call entries from the stored
 * call-type preferences, and each entry carries a URI template. Each call creates new beans, so
 * callers get a fresh list with no shared state.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.graphics.drawable.Drawable;

import asia.proxure.keepdata.db.PrefsCallType;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

public class DialogItemBean {
	
	/**
	 * Action or call-type code that the caller switches on. Labels can repeat: 7 and 23 share the
	 * delete label, so only this code tells them apart.
	 */
	private int index = 0;
	private Drawable itemIcon = null;
	private String itemName = "";
	private String itemDetail = "";
	private String appUri = "";
	/**
	 * Set from a companion preference key for some call types. It defaults to false.
	 */
	private boolean dispError = false;
	private boolean isChecked = false;
	private boolean isEnabled = true;

	public void  setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public Drawable getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(Drawable itemIcon) {
		this.itemIcon = itemIcon;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getItemName() {
		return this.itemName;
	}
	
	
	public String getItemDetail() {
		return itemDetail;
	}

	public void setItemDetail(String itemDetail) {
		this.itemDetail = itemDetail;
	}
	
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public void setChecked(boolean isChecked){
		this.isChecked = isChecked;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public void setEnabled(boolean isEnabled){
		this.isEnabled = isEnabled;
	}

	public String getAppUri() {
		return appUri;
	}

	public void setAppUri(String appUri) {
		this.appUri = appUri;
	}

	public boolean isDispError() {
		return dispError;
	}

	public void setDispError(boolean dispError) {
		this.dispError = dispError;
	}
	

	 /**
	 * ポップアップメニュー用データ取得
	 * @param fileItem 選択ファイルのデータ
	 * @return　the List<DialogItemBean>  取得データ
	 */
    public static List<DialogItemBean> loadDialogList(Context mContext,PictureFolderStatus fileItem){
    	     	
    	//共通設定情報
		final CommPreferences sharePrefs = new CommPreferences(mContext);

		//resultList
		List<DialogItemBean> dlgList = new ArrayList<DialogItemBean>();
				
		// A path containing "/.Trash." is checked before the folder/file split, so folders and
		// files in the trash both get this reduced menu.
		if(AppCommon.dispTrash() && fileItem.getParentFolderId().contains("/.Trash.")){
			//[ごみ箱復元用]
			if(sharePrefs.hasRestApi2_6()){
				//復元
				dlgList.add(getDialogItem(mContext,24));//復元
			}
			//パスをコピー
			dlgList.add(getDialogItem(mContext,22));
			//切り取り
			if(!fileItem.isReadOnlyUser()){
				// Read-only users get no cut entry in the trash. Delete (7) is offered only for
				// files, never for folders.
				dlgList.add(getDialogItem(mContext,9));
			}
			if(!fileItem.isFolder()){
				dlgList.add(getDialogItem(mContext,7));								
			}
		}else if(fileItem.isFolder()){
			
			//[フォルダ用]
			boolean canDeleted = canSpecified(fileItem, 23);
			
			//名前の変更
			if(canDeleted){
				// Rename, cut and trash are all gated by the result of canSpecified(fileItem, 23),
				// so any rule that blocks trashing a folder also hides rename and cut.
				dlgList.add(getDialogItem(mContext,6));//名前の変更
			}
			//お気に入り
			if(canSpecified(fileItem,15)){
				// Favorite (15) is the only action canSpecified lets through in offline mode.
				dlgList.add(getDialogItem(mContext,15));//お気に入り
			}
			//親フォルダーを開く
			if(canSpecified(fileItem, 21)){
				dlgList.add(getDialogItem(mContext,21));//親フォルダーを開く
			}
			//パスのコピー
			if(canSpecified(fileItem, 22)){
				dlgList.add(getDialogItem(mContext,22));//パスのコピー
			}
			// Entry 9 is labelled "cut" by getDialogItem even though this branch's comment calls
			// it a move.
			if(canDeleted){
				//移動
				dlgList.add(getDialogItem(mContext,9));
				//ごみ箱へ
				if(AppCommon.dispTrash()){
					dlgList.add(getDialogItem(mContext,23));
				}
			}
		
		}else {
						
			//[ファイル用]
			
			boolean isSupportFile = FileTypeAnalyzer.isSupportFile(fileItem.getName(), "", sharePrefs.hasRestApi2_7());
			// Only supported file types get the view entry. It is built with the file-aware
			// overload, so its label depends on the file type (edit, play or display).
			if(isSupportFile){
				//表示
				dlgList.add(getDialogItem(mContext,5,fileItem));
				//スライドに登録
				if(canAddSlide(fileItem,sharePrefs)){
					// Add-to-slide is only considered for supported files, and canAddSlide adds
					// further server and type checks.
					dlgList.add(getDialogItem(mContext,25));
				}
			}
			
			// Most write actions sit inside isEditable. An editable file that the user does not
			// own still gets the share-folder lock entries, but no rename, delete or cut.
			if(isEditable(fileItem)){
				//自分ドキュメントフォルダ内
				if(fileItem.isOwner()){
					dlgList.add(getDialogItem(mContext,6));//名前の変更
					if(AppCommon.dispTrash()){
						dlgList.add(getDialogItem(mContext,23));//ごみ箱へ
					}else{
						dlgList.add(getDialogItem(mContext,7));//削除
					}
				}							
				// Share, lock and unlock apply only to paths starting with "/SHAREFILE". Sharing
				// is further limited to the owner.
				if(fileItem.getFolderId().startsWith("/SHAREFILE")){
					//共有ドキュメント内
					if(fileItem.isOwner()){
						//共有送信
						dlgList.add(getDialogItem(mContext,11,fileItem));//共有
					}
					//ロック
					if(!fileItem.isLocking() || fileItem.isOwnerLocking()){
						dlgList.add(getDialogItem(mContext,17,fileItem));//ロック
					}
					
				   // isLockOpen is called with true, so only its editable, not-locked and
				   // "/SHAREFILE" checks matter here. Shortcut-folder names are also excluded.
				   if(isLockOpen(fileItem,true) && !FileTypeAnalyzer.isShortCutFolder(fileItem.getName())){
					   //ロック解除
					   dlgList.add(getDialogItem(mContext,19,fileItem));//ロック解除
					}
				}
			   // Cut is owner-only, even when isEditable passed because of edit permission.
			   if(fileItem.isOwner()){
				   dlgList.add(getDialogItem(mContext,9));//切り取り
			   }
			}
			
			// Copy and copy-path need online mode. In offline mode they are left out here.
			if(!fileItem.isOffLineMode()){
				//権限があればコピー可能
				dlgList.add(getDialogItem(mContext,8));//コピー
				//パスをコピー
				dlgList.add(getDialogItem(mContext,22));
			}
					
			// Shortcut files get a separate set of entries. Offline rename/delete is only offered
			// here, because the isEditable block above never runs offline.
			if(FileTypeAnalyzer.isShortCut(fileItem.getName())){
				//ショートカット
				if(fileItem.isOffLineMode()){
					dlgList.add(getDialogItem(mContext,6));//名前の変更
					dlgList.add(getDialogItem(mContext,7));//削除
				}
				if(!FileTypeAnalyzer.isShortCutFolder(fileItem.getName())){
					dlgList.add(getDialogItem(mContext,16));//移動
				}
				// Open-in-other-app needs the preference and a name that is not a shortcut folder.
				if(sharePrefs.toLinkOtherApp() && !FileTypeAnalyzer.isShortCutFolder(fileItem.getName())){
					dlgList.add(getDialogItem(mContext,20));//他アプリで開く
				}
				
			}else{
				//[SHORT-CUTファイル以外]
				if(!FileTypeAnalyzer.isMySlide(fileItem.getName())){
					
					// Web transfer, mail and net print each also depend on a preference or an
					// app-wide switch. Net print also requires a printable file name.
					if(!fileItem.isOffLineMode()){
						//オフライン以外
						if(sharePrefs.isWebDownload()){
							dlgList.add(getDialogItem(mContext,13));//Webへ転送
						}
						if(sharePrefs.sendMail()){
							dlgList.add(getDialogItem(mContext,12));//メール添付
						}
						if(AppCommon.dispNetPrint() && FileTypeAnalyzer.isPrintable(fileItem.getName())){
							dlgList.add(getDialogItem(mContext,14));//ﾈｯﾄﾌﾟﾘﾝﾄ
						}
					}
					
					// Favorite is added whether online or offline, but only for names that are
					// neither shortcuts nor "MySlide" files.
					dlgList.add(getDialogItem(mContext,15));//お気に入り欄登録
					
					if(sharePrefs.toLinkOtherApp()){
						dlgList.add(getDialogItem(mContext,20));//他アプリで開く
					}
				}
			}
			
		}
			    	
    	return dlgList;
    }
    
    /**
     * Builds an entry whose label depends on the file. Index 11 uses the edit permission, and 17
     * uses the current lock state. Any other index gets an edit/display/play label chosen by file
     * type.
     */
    private static DialogItemBean getDialogItem(Context mContext, int index, PictureFolderStatus fileItem){
    	
    	DialogItemBean dialogItem = new DialogItemBean();
    	dialogItem.setIndex(index);
    	
    	// Example: index 17 on a file that is locked passes isLocking() == true to popMenuLock, so
    	// the label reflects the current state.
    	if(index == 11){
    		// 共有送信
    		dialogItem.setItemName(ResouceValue.popMenuPermission(mContext, fileItem.isEditPermission()));
        }else  if(index == 17){
        	//ロック
        	dialogItem.setItemName(ResouceValue.popMenuLock(mContext, fileItem.isLocking()));
                
        }else{
        	
        	String menuName = "";
        	boolean param = false;
			// The flag passed to the label helpers is true only for unlock (19). Index 5 and any
			// other index pass false.
			if(index == 19){
				//ロック解除
				param = true;
			}
        	
			// Text files get the edit label only when isEditable passes, and otherwise the display
			// label. Audio and video get the play label, and all other types get the display
			// label.
			if(FileTypeAnalyzer.isText(fileItem.getName())){
				if(isEditable(fileItem)){
					//テキスト編集
					menuName = ResouceValue.popMenuEdit(mContext, param);
				}else{
					//テキスト表示
					menuName = ResouceValue.popMenuDisplay(mContext, param);
				}
				
			}else if(FileTypeAnalyzer.isAudio(fileItem.getName()) || 
					FileTypeAnalyzer.isVideo(fileItem.getName())){
				//ビデオ再生
				menuName = ResouceValue.popMenuPlay(mContext, param);
			}else{
				//表示
				menuName = ResouceValue.popMenuDisplay(mContext, param);
			}
			
			dialogItem.setItemName(menuName);
			
		}
    	
   	    return dialogItem;
       
    }
    
    /**
     * ポップアップメニューアイテム取得
     * @param index 表示メニュー
     * @return DialogItemBean
     */
    private static DialogItemBean getDialogItem(Context mContext,int index){
    	
    	// Entry without file context. The label comes only from the index.
    	DialogItemBean dialogItem = new DialogItemBean();
    	dialogItem.setIndex(index);
    	

        // An index not listed here, such as 5, 11 or 17, returns a bean whose name stays the empty
        // default.
        switch (index){
        case 6://名前の変更
        	dialogItem.setItemName(ResouceValue.popMenuRename(mContext));
            return dialogItem;
        case 9://切り取り
        	dialogItem.setItemName(ResouceValue.popMenuCut(mContext));
            return dialogItem;
        case 8://コピー
        	dialogItem.setItemName(ResouceValue.popMenuCopy(mContext));
            return dialogItem;
        case 7://削除
        	dialogItem.setItemName(ResouceValue.popMenuDelete(mContext));
            return dialogItem;
        case 16://移動
        	dialogItem.setItemName(ResouceValue.popMenuPosition(mContext));
            return dialogItem;
        case 13://Webへ転送
        	dialogItem.setItemName(ResouceValue.popMenuWeblink(mContext));
            return dialogItem;
        case 12://メール添付
        	dialogItem.setItemName(ResouceValue.popMenuMail(mContext,false));
            return dialogItem;
        case 14://ネットプリント
        	dialogItem.setItemName(ResouceValue.popMenuNetprint(mContext));
            return dialogItem;
        case 15://お気に入り欄登録
        	dialogItem.setItemName(ResouceValue.popMenuFavorite(mContext));
            return dialogItem;
        case 20://他アプリで開く
        	dialogItem.setItemName(ResouceValue.popMenuOpenIn(mContext));
            return dialogItem;
        case 21://親フォルダを開く
        	dialogItem.setItemName(ResouceValue.popMenuUpFolder(mContext));
        	return dialogItem;
        case 22://パスをコピー
        	dialogItem.setItemName(ResouceValue.popMenuCopyPath(mContext));
        	return dialogItem;
        // Trash reuses the delete label, so the visible text matches delete (7). The index is what
        // tells them apart.
        case 23://ごみ箱へ
        	dialogItem.setItemName(ResouceValue.popMenuDelete(mContext));
        	return dialogItem;
        case 24://復元
        	dialogItem.setItemName(ResouceValue.popMenuRestore(mContext));
        	return dialogItem;
        case 25://スライドに登録
        	dialogItem.setItemName(ResouceValue.popMenuAddSlide(mContext));
        	return dialogItem;
        }   
        
        return dialogItem;
    }
	
	/**
	 * スライドに登録可能か
	 * @param fileItem 選択ﾌｧｲﾙ
	 * @param sharePrefs 共通設定
	 * @return true:可能 false:不可能
	 */
	private static boolean canAddSlide(PictureFolderStatus fileItem, CommPreferences sharePrefs){
			
		// Needs the server feature flag and online mode. PDFs also need the PDF-viewer preference,
		// while pictures need nothing more. Any other type returns false.
		boolean result = false;
		
		if(sharePrefs.hasRestApi2_7() && !fileItem.isOffLineMode()){	
			if(FileTypeAnalyzer.isPdf(fileItem.getName()) && sharePrefs.usePdfViewer()){
				result = true;
			}else if(FileTypeAnalyzer.isPicture(fileItem.getName())){
				result = true;
			}
		}
		
		return result;
	}
					
	/**
	 * 編集可能判定
	 * @param fileItem ﾌｧｲﾙﾃﾞｰﾀ
	 * @return true:可能 false:不可能
	 */
	public static boolean isEditable(PictureFolderStatus fileItem){
		
		// True only when all of these hold: online, not read-only, not a backup folder, not a copy
		// source or destination, and either unlocked or locked by this user. The user must also be
		// the owner or hold edit permission.
		boolean result = false;
		
		if(!fileItem.isOffLineMode()){
			
			if(!fileItem.isReadOnlyUser() && 
					!fileItem.isBackUpFolder() &&
					!fileItem.isCopySrcFile() &&
					!fileItem.isCopyDstFile()){
				
				if(!fileItem.isLocking() || fileItem.isOwnerLocking()){
			
					if(fileItem.isOwner()){
						result = true;
					}else if(fileItem.isEditPermission()){
						result = true;
					}
				}	
			}
		}

		return result;
	}
	
		
	/**
	 * ロック解除可能判定
	 * @param fileItem ﾌｧｲﾙﾃﾞｰﾀ
	 * @param autoLockSetting アプリからのロック設定
	 * @return true:可能 false:不可能
	 */
	public static boolean isLockOpen(PictureFolderStatus fileItem,boolean autoLockSetting){
				
		// Returns false when the file is locked, so it yields true only for unlocked, editable
		// items under "/SHAREFILE". The autoLockSetting argument must also be true.
		boolean result = false;
				
		if(autoLockSetting && isEditable(fileItem) && !fileItem.isLocking()){
			if(fileItem.getFolderId().startsWith("/SHAREFILE")){
				result = true;
			}	
		}
				
		return result;
	}
			
	
	 /**
	 * 指定された操作が可能か
	 * @param folderItem 選択フォルダ
	 * @param actionId　操作メニュー
	 * @return boolean 可能な場合：true 不可能な場合：false
	 */
	private static boolean canSpecified(PictureFolderStatus folderItem,int actionId){
	   
		//オフライン
		if(folderItem.isOffLineMode()){
			// Offline, every action except favorite (15) is refused at once.
			if(actionId != 15){
				return false;
			}
		}
			
		//自分ドキュメント欄
		if(folderItem.getFolderId().equals("/FOLDER")){
			// The exact "/FOLDER" root allows only open-parent (21). Example: action 23 on
			// "/FOLDER" returns false here.
			if(actionId != 21){
				return false;
			}
		}
		
		//権限
		if(actionId == 21 || actionId == 23){
			//自分のドキュメント/BackupFolderまで
			//読み取り専用
			if(folderItem.getFolderId().startsWith("/FOLDER/BackupFolder") || 
					folderItem.isReadOnlyUser()){
				// Open-parent and trash are refused anywhere under "/FOLDER/BackupFolder" and for
				// read-only users.
				return false;
			}
		}
		
		//お気に入り
		if(actionId == 21 || actionId == 15){
			// A prefix check, so both the favorites root and everything below it are refused for
			// 21 and 15.
			if(folderItem.getFolderId().startsWith("/FOLDER/.Favorite.")){
				return false;
			}
		}	
		
		//ごみ箱へ
		if(actionId == 23){
			
			// Trash is refused for direct children of "/SHAREFOLDER" and for items whose
			// confidential value is "1".
			if(folderItem.getParentFolderId().equals("/SHAREFOLDER") ||
					"1".equals(folderItem.getConfidential())){
			    return false;
			}
			
		    //初期フォルダ
			if("".equals(folderItem.getParentFolderId())){
				
				// With an empty parent id, the three named starter folders cannot be trashed. The
				// same paths with a non-empty parent are not matched.
				if(folderItem.getFolderId().equals("/FOLDER/Photos") ||
						folderItem.getFolderId().equals("/FOLDER/Recorder") ||
						folderItem.getFolderId().equals("/FOLDER/Memo")){
					return false;
				}
			}
		}
		
		//コピー
		if(actionId != 22){
		    //ごみ箱
		    if("/.Trash.".equals("/" + folderItem.getName())){
			    // For every action except copy-path (22), these checks refuse the trash folder by
			    // its name and the favorites and slide roots by exact path.
			    return false;
		   }
		   //お気に入り
		   if(folderItem.getFolderId().equals("/FOLDER/.Favorite.")){
			   return false;
		   }
		   //スライド設定
		   if(folderItem.getFolderId().equals("/FOLDER/.MySlide.")){
			   return false;
		   }
		}
		
		// Reached only when no rule refused the action.
		return true;
	}
    
    
    
   /**
    * ポップアップメニュー(通話)用データ取得
  	*
  	*/
    public static List<DialogItemBean> loadCallList(Context context){
    	
    	// Entries are added in code order (codes 0, 7, 1, 2, 3, 4, 8, then the entry with no
    	// explicit code, then 5), not in code order. Each one needs its preference key to exist
    	// and be true.
    	List<DialogItemBean> callList = new ArrayList<DialogItemBean>();
    	    	    	
    	//通話先情報
		final PrefsCallType ctPrefs = new PrefsCallType(context);
		
		//[0.標準電話]
		if(ctPrefs.contains("01")){
			if(ctPrefs.getCallItem("01")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("0"));
				callItem.setItemName(context.getString(R.string.call_with_sandard));
				// App URIs contain a %s format placeholder. Some add a fixed prefix around it
				// through concat.
				callItem.setAppUri("tel:%s");
				callItem.setEnabled(true);
				callItem.setDispError(false);
				callList.add(callItem);
				
			}
		}
		
		//共通設定情報
		final CommPreferences sharePrefs = new CommPreferences(context);
		
		//[7.IP電話]
		if(ctPrefs.contains("07")){
			// IP phone also needs the shared IP-PBX setting. Its URI is empty.
			if(ctPrefs.getCallItem("07") && sharePrefs.getIppbxEnabled()){
				DialogItemBean callItem = new DialogItemBean();
			    callItem.setIndex(Integer.valueOf("7"));
			    callItem.setItemName(context.getString(R.string.call_with_ip_phone));
			    callItem.setAppUri("");
			    callItem.setEnabled(true);
			    callItem.setDispError(false);
			    callList.add(callItem);
				
			}
		}
		
		//[1.＋ 050phone]
		if(ctPrefs.contains("02")){
			if(ctPrefs.getCallItem("02")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("1"));
				callItem.setItemName(context.getString(R.string.call_with_050plus));
				callItem.setAppUri("com050voipbiz://keypad?%s");
				callItem.setEnabled(true);
				// The error flag comes from a companion key made by appending "1" to the entry's
				// key ("021" here, and likewise "051", "061", "091").
				callItem.setDispError(ctPrefs.getCallItem("021"));
				callList.add(callItem);
			}
		}
		
		//[2.携帯+（auショーとで）]
		if(ctPrefs.contains("03")){
			if(ctPrefs.getCallItem("03")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("2"));
				callItem.setItemName(context.getString(R.string.call_with_mobile_choice));
				callItem.setAppUri("tel:003766".concat("%s"));
				callItem.setEnabled(true);
				callItem.setDispError(false);
				callList.add(callItem);
			}
		}
		
		//[3.携帯+（050で）]
		if(ctPrefs.contains("04")){
			if(ctPrefs.getCallItem("04")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("3"));
				callItem.setItemName(context.getString(R.string.call_with_mobile_choice_050));
				callItem.setAppUri("tel:003767".concat("%s"));
				callItem.setEnabled(true);
				callItem.setDispError(false);
				callList.add(callItem);
			}
		}
				
		//[4.スマトー]
		if(ctPrefs.contains("05")){
			if(ctPrefs.getCallItem("05")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("4"));;
				callItem.setItemName(context.getString(R.string.call_with_smartalk));
				callItem.setAppUri("smartalk://%s");
				callItem.setEnabled(true);
				callItem.setDispError(ctPrefs.getCallItem("051"));
				callList.add(callItem);
				
			}
		}
		
		//[8.通話録音付き]
		if(ctPrefs.contains("08")){
			if(ctPrefs.getCallItem("08")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("8"));
				callItem.setItemName(context.getString(R.string.call_with_call_recording));
				callItem.setAppUri("tel:0037690".concat("%s"));
				callItem.setEnabled(true);
				callItem.setDispError(false);
				callList.add(callItem);
			}
		}
				
		//[エイジフォン]
		if(ctPrefs.contains("06")){
			if(ctPrefs.getCallItem("06")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setItemName(context.getString(R.string.call_with_agephone_business));
				callItem.setAppUri("sip://%s");
				callItem.setEnabled(true);
				callItem.setDispError(ctPrefs.getCallItem("061"));
				callList.add(callItem);
			}
		}
		
		//[5.BizららTel]
		if(ctPrefs.contains("09")){
			if(ctPrefs.getCallItem("09")){
				DialogItemBean callItem = new DialogItemBean();
				callItem.setIndex(Integer.valueOf("5"));
				callItem.setItemName(context.getString(R.string.call_with_biz_lala_call));
				callItem.setAppUri("businesslalacall://keypad?tel=%s");
				callItem.setEnabled(true);
				callItem.setDispError(ctPrefs.getCallItem("091"));
				callList.add(callItem);
			}
		}
		
    	// If no key is present or enabled, an empty list is returned.
    	return callList;
    }

}
