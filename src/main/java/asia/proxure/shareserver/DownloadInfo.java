/*
 * Writes downloaded bytes to files, either through an instance holding one open stream or through
 * one-shot static helpers. The context constructor and writePrivateFile first delete every
 * app-private file, then write one private file. The path constructor and writeSdFile create
 * missing parent folders and may start the file with an 8-byte write-time stamp. An instance is
 * used by constructing it, calling writeFile any number of times, then closeFile.
 */
package asia.proxure.shareserver;

import android.content.Context;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.io.FileOutputStream;

/** 文件输出类 */
public class DownloadInfo
{
    /**
     * Open stream shared by writeFile and closeFile; null when the constructor could not open it.
     */
    private FileOutputStream    mOutStream = null;    

    /**
     * 私有特写文件写入
     * @param context
     * @param fileName
     */
    public DownloadInfo(Context context , String fileName)
    {
        try {
            // Every existing private file is removed first, so afterwards only fileName remains in
            // that directory.
            String[] filesName = context.fileList(); 
            for (int i = 0; i < filesName.length; i++) {
                context.deleteFile(filesName[i]);
            }
            mOutStream = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
        } catch (Exception e) {
            mOutStream = null;
        } 
    }
    
    /**
     * Offline File Info
     */
    public DownloadInfo(String filePath, boolean isAppend)
    {
        // Depends on the static CommCore.mContext having been set.
        AppBean appBean = (AppBean) CommCore.mContext.getApplicationContext();
        boolean isOfflineFile = Utility.isOfflineFile(appBean, filePath);
        boolean isCacheFile = filePath.startsWith(appBean.getPathCacheFile()); 
        
        try {
            // The parent folder is everything before the last "/", e.g. "/data/x/a.bin" gives
            // "/data/x". A path without "/" makes substring throw and leaves the stream null.
            String folder = filePath.substring(0, filePath.lastIndexOf("/"));
            File outDir = new File(folder);
            if(!outDir.exists()){
                outDir.mkdirs();
            }
            mOutStream = new FileOutputStream(filePath, isAppend);
            // record write file time
            if ((isOfflineFile || isCacheFile) && (!isAppend)) {
                byte[] time = new byte[8];
                Utility.long2Byte(time, System.currentTimeMillis());
                mOutStream.write(time);
            }
        } catch (Exception e) {
            // Closes a stream that opened but failed on the stamp write before clearing the field.
            if (mOutStream != null) {
                closeFile();
            }
            mOutStream = null;
        }
    }
    
    /**
     * 实际写入文件
     * @param writeData
     */
    public int writeFile(byte[] writeData)
    {
        // Returns 0 on success and 14 when there is no SD card, in which case nothing is written.
        // A write failure gives -1 while the card is present; if the card is gone by then, the
        // result stays 14.
        int returnCode = 14;
        
        if (Utility.hasSDCard()) {
            try {
                mOutStream.write(writeData);
                returnCode = 0;
            } catch (Exception e) {
                // The stream is closed on any failure, so later writes on this object fail too.
                closeFile();
                
                if (Utility.hasSDCard()) {
                    // 储存空间が足りない
                    returnCode =  -1;
                }
            }
        }

        return returnCode;
    }

    /**
     * 关闭文件
     */
    public void closeFile()
    {
        try {
            mOutStream.close();
        } catch (Exception e) {
               e.printStackTrace();
        }
    }
    
    /**
     * SDカードにダウンロード
     * @param path 保存路径
     * @param content 文件内容
     * @return 0:处理结果成功
     *        其它: 处理结果エラー
     */
    public static int writeSdFile(String path, byte[] content)
    {
        int returnCode = 0;

        // A null or empty path returns -1 without touching the disk; otherwise the file is
        // overwritten, not appended.
        if (path != null && !"".equals(path)) {

            AppBean appBean = (AppBean) CommCore.mContext.getApplicationContext();
            boolean isOfflineFile = Utility.isOfflineFile(appBean, path);

            try {
                String folder = path.substring(0, path.lastIndexOf("/"));
                File outDir = new File(folder);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }

                FileOutputStream outStream = new FileOutputStream(path, false);
                try {
                    // record write file time
                    if (isOfflineFile) {
                        byte[] time = new byte[8];
                        Utility.long2Byte(time, System.currentTimeMillis());
                        outStream.write(time);
                    }
                    outStream.write(content);
                } finally {
                    // Closed even when a write throws; that exception then reaches the outer catch
                    // and gives -1.
                    outStream.close();
                }
            }
            catch (Exception e)
            {
                returnCode = -1;
            }
        }
        else
        {
            returnCode = -1;
        }

        return returnCode;
    }

    /**
     * 私有特写文件写入
     * @param mContext
     * @param fileName
     * @param content
     */
    public static int writePrivateFile(Context mContext, String fileName, byte[] content)
    {
        int returnCode = 0;
        
        if(fileName != null && !"".equals(fileName))
        {
            try {
                //メッセージ情報保存
                String[] filesName = mContext.fileList(); 
                for (int i = 0; i < filesName.length; i++) {
                    mContext.deleteFile(filesName[i]);
                }
                FileOutputStream outStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE); 
                try {
                    outStream.write(content);
                } finally {
                    outStream.close();
                }
            }
            catch (Exception e)
            {
                returnCode = -1;
            }
        }
        else
        {
            returnCode = -1;
        }
        return returnCode;
    }
}
