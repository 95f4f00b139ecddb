/*
 * An Application subclass that, once the app starts, builds every working directory path from the
 * SD card root and sets the fixed subfolder names. It also loads the call-type preferences. The
 * getters return these strings, and only getPathUpload creates its directory on demand. The other
 * paths may not exist on disk.
 */
package asia.proxure.keepdata;

import android.app.Application;

import asia.proxure.keepdata.db.PrefsCallType;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;

import java.io.File;

public class AppBean extends Application {
	
	private final String LOG_TAG = "Applicationクラス";


	
	private String folderMemo;
	private String folderPicture;
	private String folderAudio;
	private String folderReport;
	

	@Override
    public void onCreate() {
		super.onCreate();

		Log.v(LOG_TAG, "--- onCreate() in ---");
        
        String root = Utility.getSDCardPath();

	    // The root is joined without a separator, e.g. "/sdcard/" gives "/sdcard/FendeLia".
	    pathAppRoot = root + "FendeLia";
	    // The subpaths are fixed once here, so a later setPathAppRoot does not move the report,
	    // upload, cache, send, temp or offline paths.
	    pathReport = pathAppRoot + "/Report";
	    pathUpload = pathAppRoot + "/Upload";
	    pathCacheFile = pathAppRoot + "/CacheFile";
	    pathSend = pathAppRoot + "/send";
	    pathTemp = pathAppRoot + "/temp";
	    pathOffline = pathAppRoot + "/Offline";
	    
	    folderMemo = "Memo";
	    folderPicture = "Photos";
	    folderAudio = "Recorder";
	    folderReport = "Report";
	    
	    PrefsCallType ctPrefs = new PrefsCallType(this);
	    // The call-type preferences are set up once, at app start.
	    ctPrefs.setCallItems();
	    
	 }

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		Log.v(LOG_TAG, "--- onTerminate() in ---");

    }
	
    /**
     * All of these paths stay null until onCreate has run.
     */
    private String pathAppRoot;
    private String pathUpload;
    private String pathCacheFile;
    private String pathSend;
    private String pathTemp;
    
    private String pathReport;
    private String pathOffline;
    
    public void setPathAppRoot(String path) {
		
		this.pathAppRoot = path;
    
    }

	public String getPathAppRoot() {
	
		return this.pathAppRoot;
	
	}
	
	public String getPathUpload() {
		
		// The result of mkdirs is not checked, and an exception is only logged, so the path is
		// returned whether or not the folder exists.
		try {
		
			File uploadFile = new File(this.pathUpload);
			
			if (!uploadFile.exists()) {
			
			 	uploadFile.mkdirs();
			
			}
		
		} catch (Exception ex) {
	
			Log.e(LOG_TAG, "フォルダ作成失敗：" + ex.getMessage());
	
		}
		
		return this.pathUpload;
	
	}

	public String getPathReport() {
	
		return this.pathReport;
	
	}
	
	public String getPathCacheFile() {
		
		return this.pathCacheFile;
	
	}
	
	public String getPathSend() {
	
		return this.pathSend;
	
	}	

	
	public String getPathTemp() {
	
		return this.pathTemp;
	
	}	
	
	
	/**
	 * getPathOfflineFav is built from this value, so changing it also moves the favorites path.
	 */
	public void setPathOffline(String path) {
		
		this.pathOffline = path;
	
	}	
	
	public String getPathOffline() {
		
		return this.pathOffline;
	
	}
	
	public String getPathOfflineFav() {
		// With the default paths this gives "/sdcard/FendeLia/Offline/.Favorite.".
		return this.pathOffline + "/" + ".Favorite."; 
	}
	
	
	/**
	 * These are bare folder names, not full paths.
	 */
	public String getFolderMemo() {
		return this.folderMemo;
	}
	
	public String getFolderPicture() {
		return this.folderPicture;
	}
	public String getFolderAudio() {
		return this.folderAudio;
	}
	public String getFolderReport() {
		return this.folderReport;
	}
}
