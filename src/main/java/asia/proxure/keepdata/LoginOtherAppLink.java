/*
 * Static helpers for files handed over by other apps. setComponentEnabled switches this activity
 * component on or off in the package manager. getPathByUri resolves an incoming VIEW or SEND
 * intent to a local file path. getCopyFileByOtherApp takes that path, refuses files inside the
 * app's own data directory except its cache folder, copies the file into the upload folder and
 * registers it with FilesCopyThread. An empty path from getPathByUri makes the copy step do
 * nothing.
 */
package asia.proxure.keepdata;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ログインからのアプリ連携
 */
public class LoginOtherAppLink extends SplashActivity {
    
    /**
     * 起動Activityの設定・変更
     */
    public static void setComponentEnabled(Context mContext,
            boolean fromOtherAppLink) {
        PackageManager pm = mContext.getPackageManager();
        
        // DONT_KILL_APP keeps the running process alive while the component state changes. The
        // component is enabled when launched from another app and disabled otherwise.
        if (fromOtherAppLink) {
            pm.setComponentEnabledSetting(
                    new ComponentName(mContext, LoginOtherAppLink.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                    );
        } else {
            pm.setComponentEnabledSetting(
                    new ComponentName(mContext, LoginOtherAppLink.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                    );
        }
        
    }
    
    /**
     * URIからのファイルパスの取得
     */
    public static String getPathByUri(Intent mIntent, ContentResolver contentResolver,
            boolean linkOtherApp) {
        Uri fileUri = null;
        String fileName = "";
        
        String action = mIntent.getAction();
        
        // Only VIEW, which carries the data URI, and SEND, which carries EXTRA_STREAM, supply a
        // file; any other action leaves fileUri null, so "" is returned.
        if (Intent.ACTION_VIEW.equals(action)) {
            fileUri = mIntent.getData();
        } else if (Intent.ACTION_SEND.equals(action)) {
            fileUri = (Uri) mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        
        try {
            if (fileUri != null) {
                String tmpUri = fileUri.toString();
                // A file-scheme URI gives its path directly, and a content-scheme URI is resolved
                // through the MediaStore DATA column. Any other scheme leaves the result as "".
                if (tmpUri.startsWith("file")) {
                    fileName = fileUri.getPath();
                } else if (tmpUri.startsWith("content")) {
                    Cursor cursor = contentResolver.query(fileUri, null, null, null, null);
                    try {
                        // Only the first row is read; an empty cursor leaves the name as "".
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the query or the column read throws, for example on a null cursor, the fallback
            // is the URI path with its first "/root" removed, so "/root/sdcard/a.txt" becomes
            // "/sdcard/a.txt".
            fileName = fileUri.getPath().replaceFirst("/root", "");;
        }

        return fileName;
    }
    
    /**
     * 他アプリからのファイルコピー
     */
    public static void getCopyFileByOtherApp(final Context context,
                            String otherDataPath,
                            final AppBean mAppBean) {
        
        if (!"".equals(otherDataPath)) {
           
            try {

                // The canonical form resolves ".." segments and symbolic links, so the
                // private-area check compares real locations and not just the spelling of the
                // path.
                String srcPath = new File(otherDataPath).getCanonicalPath();
                // Files inside the app's own data area are silently skipped: nothing is copied or
                // queued.
                if (isAppPrivatePath(context, srcPath, mAppBean.getPathCacheFile())) {
                    return;
                }

                // The default target name is the last path segment; for "/sdcard/x/a.txt" that is
                // "a.txt".
                String fileName = otherDataPath.substring(
                                otherDataPath.lastIndexOf("/") + 1);
                
                // キャッシュファイルパスの場合はDBより元ファイル名を取得
                if (otherDataPath.startsWith(mAppBean.getPathCacheFile())) {
                    
                    DataBaseConfig dbConfig = new DataBaseConfig(context);
                    // Cached files are stored under a different name, so the original name is
                    // looked up by the raw path. An empty lookup result falls back to the last
                    // segment.
                    fileName = dbConfig.getCacheFileName(otherDataPath);
                    if ("".equals(fileName)) {
                        fileName = otherDataPath.substring(
                                otherDataPath.lastIndexOf("/") + 1);
                    }
                }
                String dstFolderPath = mAppBean.getPathUpload();
                Utility.copyTransfer(srcPath, dstFolderPath + "/" + fileName);
                // ファイル転送情報登録
                List<PictureFolderStatus> copyList = new ArrayList<PictureFolderStatus>();
                PictureFolderStatus copyData = new PictureFolderStatus();
                copyData.setFullPath(dstFolderPath + "/" + fileName);
                copyData.setName(fileName);
                copyData.setLocal(true);
                copyList.add(copyData);
                // A single local entry for the copied file is registered against FOLDER_LIST_ID
                // for transfer.
                FilesCopyThread.setCopyInfo(copyList, ConstUtils.FOLDER_LIST_ID, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        
    }

    /**
     * アプリ専用領域(キャッシュフォルダを除く)のパスか判定
     */
    private static boolean isAppPrivatePath(Context context, String canonicalPath,
            String cachePath) throws IOException {
        // The cache folder is the exception: anything strictly inside it is allowed even though it
        // lies under the data directory. Appending the separator stops "/x/cache2" from matching
        // "/x/cache".
        if (cachePath != null && !"".equals(cachePath)) {
            String cacheDir = new File(cachePath).getCanonicalPath();
            if (canonicalPath.startsWith(cacheDir + File.separator)) {
                return false;
            }
        }
        // The result is true for the data directory itself or anything below it. With dataDir
        // "/d/app", "/d/app/f" matches but "/d/app2/f" does not, thanks to the separator.
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        return canonicalPath.equals(dataDir)
                || canonicalPath.startsWith(dataDir + File.separator);
    }
    
}
