/*
 * Holds the offline settings and the last My Folder fetch time as a Serializable object, stored in
 * the offline.config file under the offline path of the OfflineService bean. loadConfigFromDisk
 * reads that object. It returns a new default object when the file is missing or unreadable, and
 * null only when there is no bean. Each setter writes only on a real change and then calls
 * syncSaveConfig, which saves on a new thread under a lock on the class and skips the save after
 * logout. Load and save both fill in a missing offline path from the app root, and the app root
 * itself defaults to a folder under the SD card path.
 */
package asia.proxure.keepdata;

import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * オフラインの設定ファイル。<br>
 *
 *
 * ①オフラインのON/OFF<br>
 * ②各フォルダ（マイフォルダ/共有フォルダ）のON/OFF　でオフラインの部分のON/OFF<br>
 * ③キャッシュ保持期限切れID初期化するかのON/OFF（ON ときマイフォルダ取得日付を初期化する）<br>
 * ④最後にマイフォルダ取得した日付<br>
 *
 */
public class OfflineConfig implements Serializable {

	// Serial
	private static final long serialVersionUID = 1L;
	// 設定ファイルファイル名
	private static final String OFFLINE_CONFIG_FILE_NAME = "/offline.config";


	// マイフォルダ取得時の最新日付
	private long myfoldertime = 0;


	// キャッシュ保持期限切れIDが初期化されたか　（画面向きが変更する等の）
	// 不要時は０とする
	private int disableUsecacheExpire = 0;

	// オフラインして良いか
	private boolean disableOffline = false;

	// マイフォルダはオフラインして良いか
	private boolean disableOfflineMyFolder = false;

	// 共有フォルダは
	private boolean disableOfflineShareFolder = false;

	/**
	 * 「更新チェックしてください」　の点表示フラグ<br>
	 * true:ダイアログを表示する<br>
	 * false：表示しない
	 */
	private boolean isShowCheckOverDialog = true;


	/**
	 * ロケール言語のオフライン機能のON/OFF件
	 *
	 * @return　On / Off
	 */
	public boolean isDisableOffline() {
		return disableOffline;
	}

	public void setDisableOffline(boolean isDisableoffline) {
		if (disableOffline != isDisableoffline) {
			disableOffline = isDisableoffline;
			syncSaveConfig();
		}
	}

	/**
	 * マイフォルダのON/OFF件
	 *
	 * @return
	 */
	public boolean isOfflineMyFolderAllowed() {
		return disableOfflineMyFolder;
	}

	public void setOfflineMyFolderAllowed(boolean offlineMyFolderAllowed) {
		if (disableOfflineMyFolder != offlineMyFolderAllowed) {
			disableOfflineMyFolder = offlineMyFolderAllowed;
			syncSaveConfig();
		}
	}

	/**
	 * 共有フォルダのON/OFF件
	 *
	 * @return
	 */
	public boolean isOfflineShareFolderAllowed() {
		return disableOfflineShareFolder;
	}

	public void setOfflineShareFolderAllowed(
			boolean offlineShareFolderAllowed) {
		if (disableOfflineShareFolder != offlineShareFolderAllowed) {
			disableOfflineShareFolder = offlineShareFolderAllowed;
			syncSaveConfig();
		}
	}

	/**
	 * キャッシュ保持期限切れID初期化するかのON/OFF（IT ときマイフォルダ取得日付を初期化する）
	 *
	 * @return
	 */
	public int getDisableUsecacheExpire() {
		return disableUsecacheExpire;
	}

	public void setDisableUsecacheExpire(int disableUsecacheExpire) {
		// A change also passes 0 to Utility.setMyFolderTimeToCurrentTime, on the calling thread,
		// before the save thread starts.
		if (this.disableUsecacheExpire != disableUsecacheExpire) {
			this.disableUsecacheExpire = disableUsecacheExpire;
			Utility.setMyFolderTimeToCurrentTime(0);
			syncSaveConfig();
		}
	}

	/**
	 * 最後にマイフォルダ取得した日付
	 *
	 * @return
	 */
	public long getMyfoldertime() {
		return myfoldertime;
	}

	/**
	 * 1分以内再処理しない。one minutes (60 * 1000)ms
	 *
	 * @param _myfoldertime
	 */
	public void setMyfoldertime(long _myfoldertime) {
		// The field is always updated in memory, but the file is written only when the new time is
		// more than 60000 ms past OfflineService.savedMyfolderTime. That shared value then moves
		// forward. Example: with 100000 saved, 150000 is 50000 later, so nothing is written;
		// 170000 is 70000 later, so it is written and 170000 becomes the saved value.
		myfoldertime = _myfoldertime;
		if (myfoldertime - OfflineService.savedMyfolderTime > 1000 * 60) {
			OfflineService.savedMyfolderTime = myfoldertime;
			syncSaveConfig();
		}
	}

	/**
	 * 別スレッドで設定ファイルを保存する
	 */
	public void syncSaveConfig() {

		// The thread writes the fields as they are when it runs. A change made before then is
		// included in that write.
		Thread savecongig = new Thread() {
			public void run() {
				// The lock on the class makes saves from several threads run one at a time, so two
				// writes never mix in the file. The logout check is made inside the lock, just
				// before writing.
				synchronized (OfflineConfig.class) {
					if (!OfflineService.isLogout()) {
						saveConfigToDisk();
					}
				}
			}
		};
		savecongig.start();
	}

	/**
	 * 設定ファイルを読み込む
	 *
	 * @return	読み込んだ結果
	 */
	public static OfflineConfig loadConfigFromDisk() {

		OfflineConfig reConfig = null;

		// With no bean, no path can be found. This is the only case that returns null.
		if (OfflineService.getBean() == null) {
			return reConfig;
		}

		if (OfflineService.getBean().getPathOffline() == null
				|| "".equals(OfflineService.getBean().getPathOffline())) {

			if (OfflineService.getBean().getPathAppRoot() == null
					|| "".equals(OfflineService.getBean().getPathAppRoot())) {
				String rootPath = Utility.getSDCardPath() + "FendeLia";
				OfflineService.getBean().setPathAppRoot(rootPath);
			}
			// The derived paths are stored back in the bean, so later loads, saves and deletes all
			// use the same folder.
			OfflineService.getBean().setPathOffline(
					OfflineService.getBean().getPathAppRoot() + "/Offline");
		}

		String filePath = OfflineService.getBean().getPathOffline()+ OFFLINE_CONFIG_FILE_NAME;

		FileInputStream fileInputstream = null;
		ObjectInputStream inputObj = null;

		try {

			File file = new File(filePath);
			if (!file.exists()) {
				// A missing file gives fresh defaults without reading the disk.
				return new OfflineConfig();
			}

			fileInputstream = new FileInputStream(file);
			inputObj = new ObjectInputStream(fileInputstream);
			// The cast needs the stream to hold an OfflineConfig with the same serialVersionUID.
			// Otherwise the exception is printed, and defaults are returned below.
			reConfig = (OfflineConfig) inputObj.readObject();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inputObj != null) {
					// Closing the object stream also closes the file stream beneath it, so one
					// close is enough.
					inputObj.close();
				} else if (fileInputstream != null) {
					fileInputstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		if (reConfig == null) {
			reConfig = new OfflineConfig();
		}
		return reConfig;
	}

	/**
	 * 設定ファイルを保存する
	 */
	private void saveConfigToDisk() {

		if (OfflineService.getBean() == null) {
			return;
		}

		// With no SD card nothing is written, and the values in memory stay as they are.
		if (!Utility.hasSDCard()) {
			return;
		}

		if (OfflineService.getBean().getPathOffline() == null
				|| "".equals(OfflineService.getBean().getPathOffline())) {

			if (OfflineService.getBean().getPathAppRoot() == null
					|| "".equals(OfflineService.getBean().getPathAppRoot())) {
				String rootPath = Utility.getSDCardPath() + "FendeLia";
				OfflineService.getBean().setPathAppRoot(rootPath);
			}
			OfflineService.getBean().setPathOffline(
					OfflineService.getBean().getPathAppRoot() + "/Offline");
		}

		String filePath = OfflineService.getBean().getPathOffline()
				+ OFFLINE_CONFIG_FILE_NAME;

		String folderPath = OfflineService.getBean().getPathOffline();
		FileOutputStream fileOutputstream = null;
		ObjectOutputStream outObj = null;

		try {
			File folder = new File(folderPath);
			if (!folder.exists()) {
				// A folder that can't be created shows up below as an exception when the file is
				// opened, and that exception is printed.
				folder.mkdirs();
			}

			File file=new File(filePath);
			if(!file.exists()){
				// 無ければ作る
				file.createNewFile();
			}

			// FileOutputStream truncates an existing file, so each save replaces the whole
			// content.
			fileOutputstream = new FileOutputStream(file);
			outObj = new ObjectOutputStream(fileOutputstream);

			outObj.writeObject(this);
			outObj.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				if (outObj != null) {
					outObj.close();
				} else if (fileOutputstream != null) {
					fileOutputstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ファイル内容をすべてクリアする
	 *
	 */
	public void deleteFileConfigToDisk() {
		// Unlike load and save, delete does not fill in a missing path. It just returns.
		if (OfflineService.getBean() == null
				|| OfflineService.getBean().getPathOffline() == null
				|| "".equals(OfflineService.getBean().getPathOffline())) {
			return;
		}

		String filePath = OfflineService.getBean().getPathOffline()
				+ OFFLINE_CONFIG_FILE_NAME;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				// Only the file is removed. This object keeps its values, and the next setter
				// change writes them again.
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


	public boolean isShowCheckOverDialog() {
		return isShowCheckOverDialog;
	}

	public void setShowCheckOverDialog(boolean isShowCheckOverDialog) {
		if (this.isShowCheckOverDialog != isShowCheckOverDialog) {
			this.isShowCheckOverDialog = isShowCheckOverDialog;
			syncSaveConfig();
		}
	}

}
