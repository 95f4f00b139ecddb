/*
 * Binds a list of PictureFolderStatus entries to recycled list_com_row views, filling each row's
 * name, date, size or progress line, owner and permission icon, path line, checkbox, drop-down
 * menu and type icon. getView reuses a ViewHolder kept in the row's tag and sends row clicks, long
 * clicks and menu taps to the registered OnClickListener, and checkbox taps to the
 * OnCheckedClickListener. For pictures it asks the shared AsyncCloudImageLoader for a thumbnail
 * and matches a late result back to its row through the icon's path tag. The display flags are
 * read on every getView call, so they take effect on the next redraw, and changeData swaps the
 * list and restarts thumbnail loading only when told that processing has ended.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.db.UploadThread;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.shareserver.CommFolderStatusHDP;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

/**
 * フォルダ＋ファイル一覧のアダプター
 *
 */
public class ShareFolderAdapter extends BaseAdapter {
	
	/**
	 * The caller's list is held by reference, so edits the caller makes to it show up on the next
	 * getView; changeData replaces it as a whole.
	 */
	private List<PictureFolderStatus> listItems;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Used only to find a row's icon by its tag when a thumbnail arrives after the row was bound.
	 */
	private ListView mListView;
	private AsyncCloudImageLoader asyncImageLoader;
	/**
	 * The row click and long click handlers call this without a null check, so it has to be set
	 * before rows can be tapped; only the menu handler checks for null.
	 */
	private OnClickListener mClickListener;
	private OnCheckedClickListener mCheckedClickListener;

	/**
	 * GONE by default, so rows show no checkbox until setCheckBoxStatus is called.
	 */
	private CheckBoxStatus checkBoxStatus = CheckBoxStatus.GONE;
	private boolean isDispFullPath = false;
	private boolean isShareFolder = false;
	
	public enum CheckBoxStatus {
		GONE,	//非表示
		INVISIBLE,	//非表示（領域は確保）
		VISIBLE	//表示（フォルダは領域のみ確保）
	}
	
	public ShareFolderAdapter(Context context,List<PictureFolderStatus> fileList,
			ListView listView){
		mContext = context;
		listItems = fileList;
		mListView = listView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncCloudImageLoader(context,context.getResources().getDimensionPixelSize(R.dimen.thumnail_width));
		// Thumbnail loading for the initial list starts as soon as the adapter is built.
		asyncImageLoader.loadAllData(fileList);
	}
	
	
	/**
	 * CheckBoxを表示のセットをする
	 * @param checkBoxStatus
	 */
	public void setCheckBoxStatus(CheckBoxStatus checkBoxStatus) {
		this.checkBoxStatus = checkBoxStatus;
	}
	
	
	/**
	 * ファイル位置をフルパスで表示するかを設定する
	 * @param isDispFullPath
	 */
	public void setDispFullPath(boolean isDispFullPath) {
		this.isDispFullPath = isDispFullPath;
	}
	
	
	public void setShareFolder(boolean isShareFolder) {
		this.isShareFolder = isShareFolder;
	}
	
	/**
	 * リスナーの設定
	 */
	public void setClickListener(OnClickListener listener){
		mClickListener = listener;
	}
	
	
	/**
	 * チェックボックス押下時のリスナーを設定する
	 * @param listener
	 */
	public void setCheckedClickListener(OnCheckedClickListener listener) {
		mCheckedClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public PictureFolderStatus getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when changeData reorders
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder vHolder;

		// A new row is inflated only when no recycled view is given; init stores the holder as the
		// row's tag, so recycled rows skip the findViewById lookups.
		if(view==null){
			
			view = inflater.inflate(R.layout.list_com_row,null);
			vHolder = new ViewHolder();
			vHolder.init(view, vHolder);
		}else{
			vHolder = (ViewHolder)view.getTag();
		}

		final PictureFolderStatus item = getItem(position);
		
		//クリックイベント設定
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(item.isFolder()){
					mClickListener.onClickListener(position);
				}else{
					if(Utility.isClickEvent(1000L)){//連続クリックを防ぐ
						mClickListener.onClickListener(position);
					}
				}
			}
		});
		//ロングクリックイベント設定
		view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				mClickListener.onLongClickListener(position);
				return true;
			}
		});
		
		//チェックボックス部の制御
		if(checkBoxStatus == CheckBoxStatus.GONE){
			vHolder.chkBox.setVisibility(View.GONE);
		}else if(checkBoxStatus == CheckBoxStatus.INVISIBLE){
			vHolder.chkBox.setVisibility(View.INVISIBLE);
		}else if(checkBoxStatus == CheckBoxStatus.VISIBLE){
			if(item.isFolder()){
				vHolder.chkBox.setVisibility(View.INVISIBLE);
			}else{
				vHolder.chkBox.setVisibility(View.VISIBLE);
			}
		}
		
        //チェックボックスの選択可否を設定
        vHolder.chkBox.setEnabled(item.isCheckBoxEnabled());
		
		/* チェックボックスのセット */
		vHolder.chkBox.setChecked(item.isChecked());
		//リスナーセット
		vHolder.chkBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox)v).isChecked();
				// The item is updated before the listener is told, so the listener already sees
				// the new check state in the list.
				item.setCheckStatus(isChecked);
				//チェック状態の変更を通知する
				if(mCheckedClickListener != null){
					mCheckedClickListener.onCheckedClickListener(isChecked);
				}
			}
		});
		
		/* ファイル名のセット */
		vHolder.tvTop.setTypeface(Typeface.DEFAULT_BOLD);
		vHolder.tvTop.setTextSize(16.0f);
		if(item.isFolder()){
			// Folder names get a trailing slash to set them apart from files.
			vHolder.tvTop.setText(item.getDispName(mContext)+"/");
		}else{
			vHolder.tvTop.setText(item.getDispName(mContext));
		}
		
		/* 更新日付のセット */
		if(item.isFolder()){
			vHolder.tvMiddle.setVisibility(View.GONE);
		}else{
			vHolder.tvMiddle.setVisibility(View.VISIBLE);
			// Items in "/FOLDER/-2" show size and upload percentage; only the item whose name
			// equals UploadThread.uploadingName gets the live value, for example 0.456 becomes
			// (int) 45.6 = 45%, and all others show 0%; the value changes only when the row is
			// bound again.
			if("/FOLDER/-2".equals(item.getFolderId())){
				vHolder.tvMiddle.setTextColor(mContext.getResources().getColor(R.color.text_color));
				if(item.getName().equals(UploadThread.uploadingName)){
					vHolder.tvMiddle.setText(item.getFileSize()+"   "+(int) (UploadThread.uploadedPercentage*100)+"%");
				}else{
					vHolder.tvMiddle.setText(item.getFileSize()+"   "+"0%");
				}
			}else{
				if (item.isCopyDstFile() == true){
					//コピー先ファイルはグレーで表示
					vHolder.tvMiddle.setTextColor(Color.GRAY);
					//コピーの進捗を表示
					vHolder.tvMiddle.setText(mContext.getString(R.string.copy_progress, item.getActionProgress()));
				}else{
					// The colour is set back to the normal text colour because a recycled row may
					// still be grey from a copy destination file.
					vHolder.tvMiddle.setTextColor(mContext.getResources().getColor(R.color.text_color));
					vHolder.tvMiddle.setText(item.getUpdateDate()+"   "+item.getFileSize());
				}
			}
		}
		
		/* 所有者と権限アイコンのセット */
		if(isShareFolder && !item.isFolder()) {
			vHolder.tvBottom.setVisibility(View.VISIBLE);
			vHolder.tvBottom.setText(mContext.getString(R.string.input_otheruser) + item.getOwnerName());
			vHolder.imgPermission.setVisibility(View.VISIBLE);
			vHolder.imgPermission.setImageResource(fileStatusIcon(item));
			
		}else{
			vHolder.tvBottom.setVisibility(View.GONE);
			vHolder.imgPermission.setVisibility(View.GONE);
		}
		
		// The path line drops the last segment, so "/A/B/file.txt" shows "/A/B"; a path without
		// any slash is shown whole, and "/file" becomes an empty string.
		if(isDispFullPath) {
			String fullPath = item.getDispFullPath(mContext);
			int lastIndex = fullPath.lastIndexOf("/");
			if(lastIndex != -1) {
				fullPath = fullPath.substring(0, lastIndex); 
			}
			vHolder.tvPath.setText(fullPath);
			vHolder.tvPath.setVisibility(View.VISIBLE);
		}else {
			vHolder.tvPath.setVisibility(View.GONE);
		}
		
		/* 縦3点リーダのセット */
		final LinearLayout llDropMenu = (LinearLayout)view.findViewById(R.id.llDropMenu);
		ImageView ivDropMenu = (ImageView)view.findViewById(R.id.ivDropMenu);
		ivDropMenu.setVisibility(View.VISIBLE);
		// The menu shows only when canLongClick allows it; when hidden it is INVISIBLE, so the row
		// keeps the same layout width.
		if(canLongClick(item)) {
			llDropMenu.setVisibility(View.VISIBLE);	
			//リスナーセット
			llDropMenu.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					if(mClickListener!=null){
						if(Utility.isClickEvent(1000L)){//連続クリックを防ぐ
							mClickListener.onMenuClickListener(view, position);
						}
					}
				}
			});
		}else {
			//非表示にしリスナーはセットしない
			llDropMenu.setVisibility(View.INVISIBLE);	
		}
				
		
		
		/* アイコン部分のセット */
		//アイコン領域を表示し、パスをタグに設定する
		FrameLayout flIcon = (FrameLayout)view.findViewById(R.id.flIcon);
		flIcon.setVisibility(View.VISIBLE);

		// Cloud items are keyed by folder id and local items by full path; this key is both the
		// thumbnail request key and the tag used to find the icon later.
		String pathName = item.getFolderId();
		if(item.isLocal()){
			pathName = item.getFullPath();
		}

		// Because the tag is set again on every bind, a thumbnail that arrives for a path this row
		// no longer shows is not applied to it.
		vHolder.imgView.setTag(pathName);
		
		// Icon precedence: folder, then deleted, then modified, then shortcut, then normal file
		// with an optional thumbnail.
		if(item.isFolder()){
			displayFolderIcon(vHolder.imgView, item);
		}else if(item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED){
			//削除されたファイルのアイコン表示
			vHolder.imgView.setImageResource(ResouceValue.getFileIcon(item.getName(),
					ResouceValue.IconType.DELETED));
		}else if(item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY){
			//更新されたファイルのアイコン表示
			vHolder.imgView.setImageResource(ResouceValue.getFileIcon(item.getName(),
					ResouceValue.IconType.UPDATED));
		}else{
			if(FileTypeAnalyzer.isShortCut(item.getName())){
				//ショートカットファイルのアイコン表示
				vHolder.imgView.setImageResource(ResouceValue.getFavFileIcon(mContext.getResources(),
						item.getName(),item.getParentFolderId().startsWith("/LOCALFOLDER/.Favorite.")));
			}else{
				//通常ファイルのアイコン表示共通処理
				vHolder.imgView.setImageResource(ResouceValue.getFileIcon(item.getName(),
						ResouceValue.IconType.NOMAL));
				// The generic file icon set above stays only for non-pictures; pictures switch to
				// either the returned drawable or icon_image.
				if(FileTypeAnalyzer.isPicture(item.getName())){
					Drawable tmp = asyncImageLoader.loadDrawable(pathName, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// The icon is looked up by tag through the ListView instead of using
							// the captured holder, since the holder's row may have been rebound by
							// then.
							ImageView ivByTag = (ImageView) mListView.findViewWithTag(imageUrl);
							if(ivByTag != null && imageDrawable != null)
							{
								ivByTag.setImageDrawable(imageDrawable);
								ivByTag.invalidate();
							}
						}
					});
					
					// A non-null return is shown at once; otherwise icon_image stands in until the
					// callback sets the image.
					if(tmp != null){
						vHolder.imgView.setImageDrawable(tmp);
					}else{
						vHolder.imgView.setImageResource(R.drawable.icon_image);
					}
				}
			}
		}

		return view;
	}
	/**
	 * 所有者・編集権限・ロック状態に応じた権限アイコンを返します。
	 * お気に入りフォルダ配下は0（アイコンなし）を返します。
	 *
	 * @param item
	 * @return R.drawable.?
	 */
	private int fileStatusIcon(PictureFolderStatus item) {
		//お気に入りフォルダ配下はアイコンなし
		int iconResId;
		// Checks run in order: under favourites no icon (0), read-only user or offline mode red,
		// owner by lock and edit right, and other users yellow only with edit right; for example
		// an owner with a locked file and no edit right gets ic_green_red_lock.
		if(item.getParentFolderId().startsWith("/LOCALFOLDER/.Favorite.")){
			iconResId = 0;
		}else if(item.isReadOnlyUser()){
			iconResId = R.drawable.ic_red;
		}else if(item.isOffLineMode()){
			iconResId = R.drawable.ic_red;
		}else{
			if(item.isOwner()){
				if(item.isLocking()){
					iconResId = item.isEditPermission()?R.drawable.ic_green_yellow_lock:R.drawable.ic_green_red_lock;
				}else{
					iconResId = item.isEditPermission()?R.drawable.ic_green_yellow:R.drawable.ic_green_red;
				}
			}else{
					if(item.isEditPermission()){
						iconResId = item.isLocking()?R.drawable.ic_yellow_lock:R.drawable.ic_yellow;
					}else{
						iconResId = R.drawable.ic_red;
					}
			}
		}
		return iconResId;
	}


	/**
	 * フォルダのアイコンを設定する
	 */
	public static void displayFolderIcon(ImageView ivFileType, PictureFolderStatus item){

		// Offline folders take the local folder icons; online ones get theirs from ResouceValue,
		// which is also given the read-only flag.
		if(item.isOffLineMode()){
			//オフライン時はローカルフォルダのアイコン
			ivFileType.setImageResource(getLocalFolderResId(item));
		}else{
			ivFileType.setImageResource(ResouceValue.getFolderIcon(item.getFolderId(), item.isReadOnlyUser()));
		}
	}


	/**
	 * ローカルフォルダのアイコンを取得。
	 * @return R.drawable.?
	 */
	private static int getLocalFolderResId(PictureFolderStatus item){
		// Default local folder icon, kept when no rule below gives a different one.
		int lfIcon = R.drawable.icon_folder_local;

		//お気に入りフォルダ
		if(item.getFolderId().equals("/LOCALFOLDER/.Favorite.")){
			lfIcon = R.drawable.icon_folder_local_favorite;
		}else if(item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED){
			lfIcon = R.drawable.icon_folder_local_del;
		}else if(item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY){
			lfIcon = R.drawable.icon_folder_local_mod;
		}else{
			//自分のファイル一覧とシェア先ファイル一覧のファイルステータスの状況で表示
			if(item.getFolderId().equals("/LOCALFOLDER")){
				for(OfflineFolderItem myfolderItem : OfflineService.offlineItems){
					int tmpIcon = getOfflineFolderIc(myfolderItem);
					if(tmpIcon != 0){
						lfIcon = tmpIcon;
					}
					// Returning here skips the share list, since nothing can outrank the modified
					// icon.
					if(lfIcon == R.drawable.icon_folder_local_mod){
						return lfIcon;
					}
				}

				for(OfflineFolderItem sharefolderItem : OfflineService.offlineShareItems){
					int tmpIcon = getOfflineFolderIc(sharefolderItem);
					if(tmpIcon != 0){
						lfIcon = tmpIcon;
					}
					if(lfIcon == R.drawable.icon_folder_local_mod){
						break;
					}
				}
			}else if(item.getFolderId().equals("/LOCALFOLDER/FOLDER")){
				// My files page checks only the user's own offline items, with the same overwrite
				// and stop rules.
				for(OfflineFolderItem myfolderItem : OfflineService.offlineItems){
					int tmpIcon = getOfflineFolderIc(myfolderItem);
					if(tmpIcon != 0){
						lfIcon = tmpIcon;
					}
					if(lfIcon == R.drawable.icon_folder_local_mod){
						break;
					}
				}
			}else if(item.getFolderId().equals("/LOCALFOLDER/SHAREFOLDER")){
				// Share page checks only shared offline items, with the same rules.
				for(OfflineFolderItem sharefolderItem : OfflineService.offlineShareItems){
					int tmpIcon = getOfflineFolderIc(sharefolderItem);
					if(tmpIcon != 0){
						lfIcon = tmpIcon;
					}
					if(lfIcon == R.drawable.icon_folder_local_mod){
						break;
					}
				}
			}
		}
		return lfIcon;
	}

	/**
	 * オフライン項目の状態に応じたフォルダアイコンを取得。変化がなければ0。
	 * @return R.drawable.?
	 */
	private static int getOfflineFolderIc(OfflineFolderItem offItem){
		int lfIcon = 0;
		// Only items marked offline count; the item's own status wins, otherwise the first entry
		// in doneList that is modified or deleted decides, and 0 means nothing changed.
		if(offItem.isOffline()){
			if(offItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY){
				lfIcon = R.drawable.icon_folder_local_mod;
			}else if(offItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED){
				lfIcon = R.drawable.icon_folder_local_del;
			}else{
				// The loop runs over a copy, so changes made to doneList while it runs do not
				// affect the iteration.
				List<CommFolderStatusHDP> doneListOther = new ArrayList<CommFolderStatusHDP>(offItem.doneList);
				for(CommFolderStatusHDP doneItem: doneListOther){
					if(doneItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY){
						lfIcon = R.drawable.icon_folder_local_mod;
						break;
					}
					if(doneItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED){
						lfIcon = R.drawable.icon_folder_local_del;
						break;
					}
				}
			}
		}
		return lfIcon;
	}
	
	static class ViewHolder {
		
		CheckBox chkBox;
		ImageView imgView;
		TextView tvTop;
		TextView tvMiddle;
		TextView tvBottom;
		TextView tvPath;
		ImageView imgPermission;

		/**
		 * Fields are written into the passed holder rather than this one; getView passes the same
		 * object, so both are the same here.
		 */
		public void init(View v, ViewHolder vHolder) {

			vHolder.chkBox = (CheckBox) v.findViewById(R.id.cbFileSelect);
			vHolder.imgView = (ImageView) v.findViewById(R.id.ivFileIcon);
			vHolder.tvTop = (TextView) v.findViewById(R.id.toptext);
			vHolder.tvMiddle = (TextView) v.findViewById(R.id.middletext);
			vHolder.tvBottom = (TextView) v.findViewById(R.id.bottomtext);
			vHolder.tvPath = (TextView) v.findViewById(R.id.fullpath);
			vHolder.imgPermission = (ImageView) v.findViewById(R.id.canEdit);
			v.setTag(vHolder);
		}
	}
	
	/**
	 * Stops the thumbnail loader; changeData restarts it only when called with isProcessEnd set to
	 * true.
	 */
	public void treminateThumbnailThread(){
		asyncImageLoader.halt();
	}
	
	
	/**
	 * No notifyDataSetChanged call happens here, so the ListView shows the new list only when the
	 * caller triggers a redraw.
	 */
	public void changeData(List<PictureFolderStatus> items,boolean isProcessEnd){
		listItems = items;
		// With false, the new list is shown but its thumbnails are not queued for loading.
		if(isProcessEnd){
			asyncImageLoader.reStart();
			asyncImageLoader.loadAllData(items);
		}
	}
	
	
	public interface OnClickListener {
		void onClickListener(int position);

		void onLongClickListener(int position);
		
		/**
		 * Receives the tapped menu view, so the caller can anchor a pop-up to it.
		 */
		void onMenuClickListener(View v, int position);
	}

	/**
	 * チェックボックスが押下された際のリスナーを作成
	 *
	 */
	public interface OnCheckedClickListener {
		void onCheckedClickListener(boolean isChecked);
	}
	
	
	
	/**
	 * ロングタッチメニューを出すか判定します
	 * @param curItem PictureFolderStatus
	 * @return boolean ロングタッチメニューを出すか
	 */
	public boolean canLongClick(PictureFolderStatus curItem) {
		
		// All conditions must hold: not in "/FOLDER/-2", not a parent, upload or local folder, no
		// special root, favourite or confidential folder (folders only), not a copy destination,
		// and an offline shortcut only directly under the favourites folder; the same result
		// decides whether the row's menu is shown.
		if(!"/FOLDER/-2".equals(curItem.getFolderId()) &&
			!curItem.isParentFolder()
			&&
			!curItem.isUploadFolder()
			&&
			!curItem.isLocalFolder()
			&& (
				!curItem.isFolder()
				||
				(!"/SHAREFOLDER".equals(curItem.getFolderId())
				&&
				!"/LOCALFOLDER".equals(curItem.getFolderId())
				&&
				 //自分のファイル一覧ページ
				!"/LOCALFOLDER/FOLDER".equals(curItem.getFolderId())
				&&
				 //シェアのファイル一覧ページ
				!"/LOCALFOLDER/SHAREFOLDER".equals(curItem.getFolderId())
				&&
				//お気に入りフォルダ
				!"/LOCALFOLDER/.Favorite.".equals(curItem.getFolderId())&&
				//お気に入り検索ページ
				!curItem.isRootFavFolder()
					&&
					!curItem.isRootSldFolder()
					&&
					//機密配布フォルダは除外
					!curItem.isConfidentialDistribution()
				)
			)
			&&
			//コピー先ファイルは除外
			!curItem.isCopyDstFile()
			&&
			(
				//オフライン時のショートカットはお気に入りフォルダ直下のみ操作可
				!curItem.isOffLineMode()
				||
				!FileTypeAnalyzer.isShortCut(curItem.getName())
				||
				"/LOCALFOLDER/.Favorite.".equals(curItem.getParentFolderId())
			)
		){
		return true;
		}
		return false;
	}
	
}
