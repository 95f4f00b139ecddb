/*
 * A list adapter that draws rows of PictureFolderStatus items, both folders and files. Each row
 * shows the name, and optionally the date and size, the parent path, the share owner and an
 * edit-status icon, plus a type icon or picture thumbnail. The constructor hands the whole list to
 * an AsyncCloudImageLoader. getView asks that loader for picture thumbnails, and the loader's
 * callback finds the row again through the ListView by a string tag. Callers set the check box
 * mode, the full-path and share-folder flags and the click listener before rows are drawn. Offline
 * folder icons are derived from the static OfflineService item lists, and a modified state takes
 * precedence over a deleted one.
 */
package asia.proxure.keepdata.memo;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.AsyncCloudImageLoader;
import asia.proxure.keepdata.AsyncImageLoader;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.OfflineFolderItem;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;
import asia.proxure.keepdata.ViewCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

/**
 * Folder list adapter
 */
public class BinderMemoShareFolderAdapter extends BaseAdapter {
    /** Check box status (choice folder) */
    public enum CheckBoxStatus {
        /**
         * Within this adapter only GONE versus anything else matters, and it matters only when a
         * row layout is inflated.
         */
        GONE, INVISIBLE, VISIBLE
    }
    public interface OnCheckedClickListener {
        void onCheckedClickListener(boolean isChecked);
    }

    /** Click listener */
    public interface OnClickListener {
        /**
         * Positions passed to these callbacks are adapter indexes into the current item list.
         */
        void onClickListener(int position);
        void onLongClickListener(int position);
        /**
         * Receives the drop-down menu view so the handler can anchor a menu to it.
         */
        void onMenuClickListener(View view, int position);
    }

    // Unsent folder
    private static final String UNSENT_FOLDER_ID = "-1";

    /**
     * Replaced wholesale by changeData, and the source of both getCount and getItem.
     */
    private List<PictureFolderStatus> listItems;
    /**
     * Read only when a new row view is inflated, so recycled rows keep whatever layout they were
     * created with.
     */
    private CheckBoxStatus checkBoxStatus = CheckBoxStatus.GONE;
    private Context mContext;
    private boolean isDispFullPath = false;

    private LayoutInflater inflater;
    private AsyncCloudImageLoader asyncImageLoader;
    /**
     * Used by the thumbnail callback to find the row image by its tag after loading finishes.
     */
    private ListView mListView;

    // Whether the other user of a share folder is displayed
    private boolean isShareFolder = false;

    /**
     * Constructor
     * @param context    Context
     * @param fileList   Items to display
     * @param listView   List view
     */
    public BinderMemoShareFolderAdapter(Context context, List<PictureFolderStatus> fileList, ListView listView) {
        mContext = context;
        listItems = fileList;
        mListView = listView;
        // Loaded once here and used for every row inflation.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int dispWidth = context.getResources().getDimensionPixelSize(R.dimen.thumnail_width);
        // The thumbnail width comes from a dimension resource and is passed to the loader as its
        // display width.
        asyncImageLoader = new AsyncCloudImageLoader(context, dispWidth);
        // The loader is given the whole list up front rather than row by row.
        asyncImageLoader.loadAllData(fileList);
        mListView = listView;
    }

    // Presence or absence of display of check box
    public void setCheckBoxStatus(CheckBoxStatus checkBoxStatus) {
        this.checkBoxStatus = checkBoxStatus;
    }

    // Presence or absence of display of full path
    public void setDispFullPath(boolean isDispFullPath) {
        this.isDispFullPath = isDispFullPath;
    }

    // Presence or absence of display of a share folder
    public void setShareFolder(boolean isShareFolder) {
        this.isShareFolder = isShareFolder;
    }
    
    /** Click listener */
    private OnClickListener mClickListener;

    /**
     * Set up click listener
     * 
     * @param listener
     */
    public void setClickListener(OnClickListener listener) {
        // Row click and long-click handlers call this listener directly, while the drop-down menu
        // handler checks it for null first, so it should be set before rows can be touched.
        mClickListener = listener;
    }

    public View getView(final int position, View v, ViewGroup parent) {
        final ViewCache cache;
        
        // The layout is chosen only for a fresh view. A view recycled by the ListView reuses its
        // ViewCache from the tag.
        if (v == null) {
            if (checkBoxStatus == CheckBoxStatus.GONE) {
                v = inflater.inflate(R.layout.list_lefticon_row, null);
            } else {
                v = inflater.inflate(R.layout.list_midicon_row, null);
            }
            cache = new ViewCache(v, R.id.ivFolderIcon);
            v.setTag(cache);
        } else {
            cache = (ViewCache) v.getTag();
        }
        v.setFocusable(true);
        
        // Property
        final PictureFolderStatus item = getItem(position);
        // New handlers are attached on every bind, so a recycled row reports the position it
        // currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Folders open at once. A file click reaches the listener only when
                // Utility.isClickEvent(1000L) allows it.
                if (item.isFolder() || Utility.isClickEvent(1000L)) {
                    mClickListener.onClickListener(position);
                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mClickListener.onLongClickListener(position);
                return true;
            }
        });
        
        // Check box
        CheckBox cbFile = (CheckBox) v.findViewById(R.id.cbFileSelect);
        // The check box is hidden whatever checkBoxStatus is; that setting only picks the row
        // layout.
        cbFile.setVisibility(View.GONE);
        
        // Top text: update date and file size
        TextView tv = (TextView) v.findViewById(R.id.toptext);
        // Folders show no date or size line.
        if (item.isFolder()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_color));
            // Date and size are joined by three spaces into a single line.
            tv.setText(item.getUpdateDate() + "   " + item.getFileSize());
        }
        // File name
        TextView tvwFileName = (TextView) v.findViewById(R.id.bottomtext);
        tvwFileName.setTypeface(Typeface.DEFAULT_BOLD);
        tvwFileName.setTextSize(16);
        tvwFileName.setText(item.getDispName(mContext));
        
        // Full path
        tv = (TextView) v.findViewById(R.id.fullpath);
        if (isDispFullPath) {
            tv.setVisibility(View.VISIBLE);
            // The text is cut at the last slash to show the parent, so "/FOLDER/a/b.txt" shows as
            // "/FOLDER/a". replaceFirst takes a regex, so the dots in ".Favorite." match any
            // character, and the first match is replaced by the localized favorite root name.
            int pos = item.getFullPath().lastIndexOf("/");
            String strFavorite = mContext.getString(R.string.root_favorite);
            if (pos != -1) {
                tv.setText(item.getFullPath().substring(0, pos).replaceFirst(".Favorite.", strFavorite));                
            } else {
                // A path with no slash is shown whole, after the same favorite replacement.
                tv.setText(item.getFullPath().replaceFirst(".Favorite.", strFavorite));
            }
        } else {
            tv.setVisibility(View.GONE);
        }
        
        // Other people name of share folder
        tv = (TextView) v.findViewById(R.id.middletext);
        // Edit status icon
        ImageView image = (ImageView) v.findViewById(R.id.canEdit);
        // The owner name and status icon appear only for files, and only when the adapter is in
        // share-folder mode.
        if (isShareFolder && !item.isFolder()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(mContext.getString(R.string.input_otheruser) + item.getOwnerName());
            image.setVisibility(View.VISIBLE);
            image.setImageResource(fileStatusIcon(item));
        } else {
            tv.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        }

        // Drop-down menu
        LinearLayout llDropMenu = (LinearLayout) v.findViewById(R.id.llDropMenu);
        ImageView ivDropMenu = (ImageView) v.findViewById(R.id.ivDropMenu);
        ivDropMenu.setVisibility(View.GONE);

        // canLongClick also decides whether the drop-down menu area is offered for this item.
        if (canLongClick(item)) {
            llDropMenu.setVisibility(View.VISIBLE);
            llDropMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onMenuClickListener(v, position);
                    }
                }
            });
        } else {
            llDropMenu.setVisibility(View.INVISIBLE);
        }
        llDropMenu.setVisibility(View.GONE);

        // File type icon, and thumbnail
        ImageView ivFileType = (ImageView) v.findViewById(R.id.ivFolderIcon);
        
        // This key is the folder id for cloud items and the full path for local ones. The same
        // string tags the image view and is handed to the loader.
        String pathName = item.getFolderId();

        if (item.isLocal()) {
            pathName = item.getFullPath();
        }

        ImageView imageView = cache.getImageView();
        // The tag is set on every bind. The callback looks for the view carrying the string it
        // receives, so a row since recycled for another item no longer matches and is left alone.
        imageView.setTag(pathName);
        
        // Folder
        if (item.isFolder()) {
            // Checks run in a fixed order: folder, offline-deleted, offline-modified, shortcut,
            // then general file. Only the general-file branch can load a thumbnail.
            displayFolderIcon(ivFileType, item);
        } else if (item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED) {
            // Offline deletion flag
            ivFileType.setImageResource(ResouceValue.getFileIcon(item.getName(), ResouceValue.IconType.DELETED));
        } else if (item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY) {
            // Offline file update flag
            ivFileType.setImageResource(ResouceValue.getFileIcon(item.getName(), ResouceValue.IconType.UPDATED));
        } else if (FileTypeAnalyzer.isShortCut(item.getName())) {
            // Shortcut
            ivFileType.setImageResource(ResouceValue.getFavFileIcon(mContext.getResources(), item.getName(),
                    item.getParentFolderId().startsWith("/LOCALFOLDER/.Favorite.")));
        } else {
            // General file
            ivFileType.setImageResource(ResouceValue.getFileIcon(item.getName(), ResouceValue.IconType.NOMAL));
            // Only picture files ask the loader for a thumbnail; other files keep the plain type
            // icon.
            if (FileTypeAnalyzer.isPicture(item.getName())) {
                // Image of bitmap photograph thumbnail
                Drawable cachedImage = asyncImageLoader.loadDrawable(pathName, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        ImageView ivByTag = (ImageView) mListView.findViewWithTag(imageUrl);
                        if (ivByTag != null && imageDrawable != null) {
                            ivByTag.setImageDrawable(imageDrawable);
                            ivByTag.invalidate();
                        }
                    }
                });
                // A drawable already in the cache is shown straight away. Otherwise a generic
                // image icon stands in until the callback supplies one.
                if (cachedImage != null) {
                    imageView.setImageDrawable(cachedImage);
                } else {
                    ivFileType.setImageResource(R.drawable.icon_image);
                }
            }
        }
        
        return v;
    }

    public int getCount() {
        return listItems.size();
    }

    public PictureFolderStatus getItem(int position) {
        return listItems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changeData.
        return position;
    }
    
    /**
     * Share status icon of a file
     * 
     * @param item
     * @return Icon ID
     */
    private int fileStatusIcon(PictureFolderStatus item) {
        // ic_red is the default and stays for read-only users and offline mode, whose branch is
        // empty. Items under the local favorite root get 0, which setImageResource treats as no
        // image. Owners get a green pair, yellow if editable and red if not. Other users get
        // yellow only with edit permission, and each case has a lock variant. For example, an
        // owner with edit permission on a locked file gets ic_green_yellow_lock.
        int iconResId = R.drawable.ic_red;
        if (item.getParentFolderId().startsWith("/LOCALFOLDER/.Favorite.")) {
            iconResId = 0;
        } else if (item.isReadOnlyUser() || item.isOffLineMode()) {
            
        } else if (item.isOwner()) {
            if (item.isLocking()) {
                iconResId = (item.isEditPermission()) ? R.drawable.ic_green_yellow_lock : R.drawable.ic_green_red_lock;
            } else {
                iconResId = (item.isEditPermission()) ? R.drawable.ic_green_yellow : R.drawable.ic_green_red;
            }
        } else if (item.isEditPermission()) {
            iconResId = (item.isLocking()) ? R.drawable.ic_yellow_lock : R.drawable.ic_yellow;
        }
        return iconResId;
    }
    
    /**
     * Folder icon (off-line display, favorite display)
     * 
     * @param ivFileType Image view
     * @param item Target
     */
    public static void displayFolderIcon(ImageView ivFileType, PictureFolderStatus item) {
        // Offline mode is checked before the root favorite folder, so an offline favorite root
        // takes the local icon path.
        if (item.isOffLineMode()) {
            ivFileType.setImageResource(getLocalFolderResId(item));
        } else if(item.isRootFavFolder()) {
            ivFileType.setImageResource(R.drawable.icon_folder_favorite);
        } else {
            ivFileType.setImageResource(ResouceValue.getFolderIcon(item.getFolderId(), item.isReadOnlyUser()));
        }
    }
    
    /**
     * Change local display icon
     * 
     * @param item
     * @return Icon ID
     */
    private static int getLocalFolderResId(PictureFolderStatus item) {
        // The favorite root and the folder's own deleted or modified status come first. Otherwise
        // the icon starts as plain local, and the three aggregate roots scan the offline item
        // lists. There, any nonzero result overwrites the icon and a modified result stops the
        // scan. For example, items yielding deleted, 0, modified end as modified, while deleted, 0
        // ends as deleted.
        int resId;

        if (item.getFolderId().equals("/LOCALFOLDER/.Favorite.")) {
            resId = R.drawable.icon_folder_local_favorite;
        } else if (item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED) {
            resId = R.drawable.icon_folder_local_del;
        } else if (item.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY) {
            resId = R.drawable.icon_folder_local_mod;
        } else {
            resId = R.drawable.icon_folder_local;
            if (item.getFolderId().equals("/LOCALFOLDER")) {
                // For "/LOCALFOLDER" both the own and the share lists are scanned, so a later
                // share item can overwrite a deleted icon found in the own list.
                for (OfflineFolderItem myfolderItem : OfflineService.offlineItems) {
                    int tmpId = getOfflineFolderIc(myfolderItem);
                    if(tmpId != 0) {
                        resId = tmpId;
                    }
                    if(resId == R.drawable.icon_folder_local_mod) {
                        // Returning here skips the share list entirely, since modified is the
                        // strongest state.
                        return resId;
                    }
                }
                for (OfflineFolderItem sharefolderItem : OfflineService.offlineShareItems) {
                    int tmpId = getOfflineFolderIc(sharefolderItem);
                    if(tmpId != 0) {
                        resId = tmpId;
                    }
                    if(resId == R.drawable.icon_folder_local_mod) {
                        break;
                    }
                }
            } else if (item.getFolderId().equals("/LOCALFOLDER/FOLDER")) {
                // "/LOCALFOLDER/FOLDER" considers only the user's own offline items.
                for (OfflineFolderItem myfolderItem : OfflineService.offlineItems) {
                    int tmpId = getOfflineFolderIc(myfolderItem);
                    if(tmpId != 0) {
                        resId = tmpId;
                    }
                    if(resId == R.drawable.icon_folder_local_mod) {
                        break;
                    }
                }
            } else if (item.getFolderId().equals("/LOCALFOLDER/SHAREFOLDER")) {
                // "/LOCALFOLDER/SHAREFOLDER" considers only the shared offline items.
                for (OfflineFolderItem sharefolderItem : OfflineService.offlineShareItems) {
                    int tmpId = getOfflineFolderIc(sharefolderItem);
                    if(tmpId != 0) {
                        resId = tmpId;
                    }
                    if(resId == R.drawable.icon_folder_local_mod) {
                        break;
                    }
                }
            }
        }

        return resId;
    }
    
    /**
     * Get icon (Off-line folder)
     * 
     * @param offItem Off-line folder item
     * @return Resource
     */
    private static int getOfflineFolderIc(OfflineFolderItem offItem) {
        // Returns 0 when the item is not offline or nothing in it changed, and callers treat 0 as
        // leaving their icon as it is. The item's own status wins; otherwise the first modified or
        // deleted entry in doneList decides. For example, entries unchanged, DELETED, MODIFY give
        // the deleted icon.
        int resId = 0;
        // コンテンツからアップデートチェック
        if (offItem.isOffline()) {
            if(offItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY){
                resId = R.drawable.icon_folder_local_mod;
            } else if(offItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED) {
                resId = R.drawable.icon_folder_local_del;
            } else {
                // The loop walks a copy, so changes made to doneList elsewhere while it runs do
                // not disturb the iteration.
                List<CommFolderStatusHDP> doneListOther = new ArrayList<CommFolderStatusHDP>(offItem.doneList);
                for (CommFolderStatusHDP doneItem : doneListOther) {
                    if (doneItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.MODIFY) {
                        resId = R.drawable.icon_folder_local_mod;
                        break;
                    }
                    if (doneItem.getOfflineStatus() == CommFolderStatusHDP.OfflineStatusType.DELETED) {
                        resId = R.drawable.icon_folder_local_del;
                        break;
                    }
                }
            }
        }
        return resId;
    }

    /**
     * Stops the thumbnail loading thread
     */
    public void treminateThumbnailThread() {
        // Pairs with changeData, which calls reStart before loading a new list.
        asyncImageLoader.halt();
    }

    /**
     * The list is always swapped, but the loader is restarted and fed the new items only when
     * isProcessEnd is true. No notifyDataSetChanged happens here, so the view updates only once
     * that is triggered by the caller.
     */
    public void changeData(List<PictureFolderStatus> items, boolean isProcessEnd) {
        listItems = items;
        if(isProcessEnd){
            asyncImageLoader.reStart();
            asyncImageLoader.loadAllData(items);
        }
    }

    /**
     * Whether long click is enabled.
     * 
     * @param curItem
     *        The item
     */
    public boolean canLongClick(PictureFolderStatus curItem) {
        // Returns false for the unsent folder id "-1", parent and upload entries, and local
        // folders. It also returns false for the fixed share and local roots and favorite roots,
        // copy destinations, and offline shortcuts outside the local favorite root. For example,
        // an offline shortcut whose parent is "/LOCALFOLDER/.Favorite." still returns true.
        if (UNSENT_FOLDER_ID.equals(curItem.getFolderId())) {
            return false;
        } else if (curItem.isParentFolder()) {
            return false;
        } else if (curItem.isUploadFolder()) {
            return false;
        } else if (curItem.isLocalFolder()) {
            return false;
        } else if (curItem.isFolder() 
                && ("/SHAREFOLDER/".equals(curItem.getFolderId())
                        || "/LOCALFOLDER".equals(curItem.getFolderId()) 
                        || "/LOCALFOLDER/FOLDER".equals(curItem.getFolderId()) 
                        || "/LOCALFOLDER/SHAREFOLDER".equals(curItem.getFolderId()) 
                        || "/LOCALFOLDER/.Favorite.".equals(curItem.getFolderId()) 
                        || curItem.getFolderId().startsWith("/FOLDER/.Favorite.")
                        || curItem.isRootFavFolder())){
            return false;
        } else if (curItem.isCopyDstFile()) {
            return false;
        } else if (curItem.isOffLineMode() && FileTypeAnalyzer.isShortCut(curItem.getName()) 
                && !"/LOCALFOLDER/.Favorite.".equals(curItem.getParentFolderId())) {
            return false;
        } else {
            return true;
        }
    }
}
