/*
 * Prepares camera capture intents and tracks the file each capture will produce, then registers
 * that file for upload and removes extra media entries. All state is static and shared across
 * calls. initCameraManager must run first to set the activity and application bean.
 * getStartCameraIntent then fixes mFileSavePath and possibly imageFileUri, and seachSavedFile,
 * savePicture and delLocalFile rely on those values. Device-model checks choose between a
 * FileProvider output URI, an inserted MediaStore row, or no output target at all.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraManagerByIntent {

	// Logタグ
	private static final String LogTag = "CameraManager";

	// Activity
	private static Activity mActivity = null;
	/**
	 * Application object cast to AppBean; getStartCameraIntent reads the upload folder from it.
	 */
	private static AppBean mBean = null;

	// 画像ファイルpath
	private static String mFileSavePath = "";

	// imageFileUtri
	private static Uri imageFileUri = null;

	public static Uri getImageFileUri() {
		return imageFileUri;
	}
	
	public static String getFileSavePath() {
		return mFileSavePath;
	}
	
	// コンストラクタ
	public CameraManagerByIntent() {
	}

	/**
	 * An instance method that fills static fields, so one call affects every later static use in
	 * the process.
	 */
	public void initCameraManager(Activity acti) {
		mActivity = acti;
		mBean = (AppBean)acti.getApplication();
	}

	/*--------------------------------------------------------------------------------
	 * 【サブルーチン】 getStartCameraIntent
	 * デバイスで撮影。
	--------------------------------------------------------------------------------*/
	public static Intent getStartCameraIntent(String startAction) throws Exception {
		// The intent is pinned to a handler only when exactly one system or updated-system app
		// handles the action; with several or none, it is left unpinned.
		Intent intent = new Intent(startAction);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		int sysCameraCnt = 0;
		PackageInfo pInfo;
		ComponentName comName = null;
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);
			ActivityInfo atInfo = resolveInfo.activityInfo;
			try {
				// Applicationのフルスペック？PackageInfoを取得
				pInfo = pm.getPackageInfo(atInfo.packageName, 0);

				if (isSystemApp(pInfo) || isSystemUpdateApp(pInfo)) {
					sysCameraCnt++;
					// Remembers the first system handler found; the final count decides whether it
					// is used.
					if (sysCameraCnt == 1) {
						comName = new ComponentName(atInfo.packageName, atInfo.name);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (sysCameraCnt == 1 && comName != null) {
			intent.setComponent(comName);
		}
		
		// ファイルパス取得
		DataBaseConfig dbc;
		String fileName;
		String fileFolder = mBean.getPathUpload();
		
		// Reset so that a MediaStore row from an earlier capture is not reused.
		imageFileUri = null;
		if(MediaStore.ACTION_IMAGE_CAPTURE.equals(startAction)){
			dbc = new DataBaseConfig(mActivity);
			fileName = dbc.getJpgFileName(fileFolder);

			// For image capture the file name comes from DataBaseConfig for the upload folder. One
			// model gets no output target and another gets a freshly inserted MediaStore row. All
			// other models get a FileProvider URI for folder/name with read and write grants.
			if (!"SO-01B".equals(Build.MODEL)) {
				// ファイル生成　生成済の場合は上書き
				if(!"ISW13HT".equals(Build.MODEL)){
					File picFile = new File(fileFolder, fileName);
					Uri pictureUri = FileProvider.getUriForFile(mActivity.getApplicationContext(), mActivity.getPackageName() + ".provider", picFile);
					// The grants let the camera app write through the content URI from this app's
					// provider, whose authority is the package name plus ".provider".
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //Permission追加
					intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
				} 
				else{
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
					imageFileUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				}
			}
		} else {
			// 動画ファイル名の生成
			fileName = Utility.makeFileName("DSC", ".3gp");

			// 特定機種以外はEXTRA_OUTPUTで保存先を指定する
			if (!"SO-01B".equals(Build.MODEL) &&
				!Build.MODEL.startsWith("SC") &&
				!"ISW13HT".equals(Build.MODEL)) {
				// ファイル生成　生成済の場合は上書き
				File picFile = new File(fileFolder, fileName);
				// Video output is pointed at a FileProvider URI, except for the listed models and
				// any model whose name starts with SC, which get no EXTRA_OUTPUT.
				Uri pictureUri = FileProvider.getUriForFile(mActivity.getApplicationContext(), mActivity.getPackageName() + ".provider", picFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
			}
		}

		// ファイルパスの保存
		mFileSavePath = fileFolder + "/" + fileName;

		// mFileSavePath is set in every branch, including those where the camera got no
		// EXTRA_OUTPUT.
		return intent;
	}

	/*--------------------------------------------------------------------------------
	 * savePicture
	 * 写真を選択したらアップロードに追加
	--------------------------------------------------------------------------------*/
	public static String savePicture(String cloudPath) {
		// Registers mFileSavePath as a pending upload. The URL is the cloud folder followed
		// directly by the file name, e.g. "/photos/" and /up/IMG1.jpg give "/photos/IMG1.jpg".
		// getCloudPath(0) supplies the folder when none is given.
		String uploadUrl = "";
		File pictureFile;
		if("".equals(mFileSavePath)) return uploadUrl;

		pictureFile = new File(mFileSavePath);
		DataBaseConfig dbc = new DataBaseConfig(mActivity);
		if (cloudPath == null || "".equals(cloudPath)) {
			cloudPath = dbc.getCloudPath(0);
		}

		uploadUrl = cloudPath + pictureFile.getName();
		dbc.addUploadData(mFileSavePath, uploadUrl, "picture", "2", "0");
		dbc.dbClose();

		return uploadUrl;
	}


	/**
	 * When the photo sits somewhere other than mFileSavePath, it is copied there under the planned
	 * base name but with the source's extension. For example, a planned /up/a.jpg and a source
	 * /dcim/b.png give /up/a.png. The source and any tracked MediaStore row are then deleted.
	 */
	public static String savePicture(String cloudPath, String srcFileName, boolean isUpload) {
		String uploadUrl = "";
		int cnt;
		try{
			if(!mFileSavePath.equals(srcFileName)){
				// ファイルの拡張子の取得
				cnt = srcFileName.lastIndexOf(".");
				int cnt2 = mFileSavePath.lastIndexOf(".");

				mFileSavePath = mFileSavePath.substring(0,cnt2) + srcFileName.substring(cnt);

				Utility.copyTransfer(srcFileName, mFileSavePath);
				Log.v(LogTag,"copy OK    " + srcFileName);
				delLocalFile(srcFileName);
			}
			if(isUpload){
				uploadUrl = savePicture(cloudPath);
			}
		}catch(IOException e){
			// A failed copy still removes the source file and returns "" without registering an
			// upload.
			Log.e(LogTag,"copy error " + srcFileName);
			delLocalFile(srcFileName);
		}
		return uploadUrl;
	}


	/*--------------------------------------------------------------------------------
	 * delfile
	 * ファイル削除
	 * srcFileName 撮影したファイルパス
	--------------------------------------------------------------------------------*/
	public static void delLocalFile(String srcFileName) {
		
		//スマホのストレージの画像ファイル
		Utility.deleteFile(srcFileName);
		
		// 撮影ファイルのデリーと
		if (imageFileUri != null) {
			// When a MediaStore row is tracked it is deleted along with the file; the deleted-row
			// count is only logged.
			ContentResolver resolver = mActivity.getContentResolver();
			int fretunrs = resolver.delete(imageFileUri, null, null);
			Log.i(LogTag,"srcFile:" + fretunrs + srcFileName);
		}
	}


	/*--------------------------------------------------------------------------------
	 * seachSavedFile
	 * 撮影した写真保存場所の取得
	--------------------------------------------------------------------------------*/
	public static String seachSavedFile(int requestCode, Uri datauri) throws Exception {
		String returnsFileName = "";
		String[] selectionArg;

		if (datauri == null || datauri.toString().startsWith("file://")) {
			return returnsFileName;
		}

		imageFileUri = datauri;
		ContentResolver resolver = mActivity.getContentResolver();
		Cursor cursor;

		// Request code 3 reads the DATA column of the returned row directly.
		if(requestCode == 3) {
			// ビデオ保存名の取得
			cursor = resolver.query(datauri, new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.TITLE);
			if (cursor.moveToFirst()) {
				returnsFileName = cursor.getString(0);
			}
			delVideoThumbnail(resolver, cursor);
			cursor.close();
		} else {
			cursor = resolver.query(datauri, null, null, null, null);
			if (cursor.moveToFirst()) {
				// 撮影画像の隣のID（ISW13HTは前、他は次）のレコードを削除対象とする
				long selection = Long.valueOf(cursor.getString(0)) + 1L;
				if ("ISW13HT".equals(Build.MODEL)) {
					selection = Long.valueOf(cursor.getString(0)) - 1L;
				}

				// 撮影画像の保存パスの取得
				String capturedId = cursor.getString(0);
				cursor.close();
				// The path is looked up by id in the external images table rather than read from
				// the returned row.
				cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
						"_id=?", new String[] { capturedId }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				if (cursor.moveToFirst()) {
					returnsFileName = cursor.getString(0);
					Log.i(LogTag, "retFilePath:" + returnsFileName);
				}

				// 隣のIDの画像を削除
				cursor.close();
				selectionArg = new String[] { String.valueOf(selection) };
				cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.DATA },
						"_id=?", selectionArg, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				if (cursor.moveToFirst()) {
					// Deletes both the file and the MediaStore row of the neighbour id, only if
					// such a row exists.
					Utility.deleteFile(cursor.getString(0));
					int delCnt = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArg);
					Log.i(LogTag, "delFile2:" + delCnt + cursor.getString(0));
				}
				// The helper reassigns only its own parameter, so the cursor closed below is still
				// the neighbour query.
				delImageThumbnail(resolver, cursor);
			}
			cursor.close();
		}

		return returnsFileName;
	}


	/*--------------------------------------------------------------------------------
	 * delImageThumbnail
	 * 画像の場合、サムネイル画像を削除
	--------------------------------------------------------------------------------*/
	private static void delImageThumbnail(ContentResolver resolver, Cursor cursor) {
		try{
			// Queries every image thumbnail ordered by image id and deletes the file of the last
			// one, the highest image id; its MediaStore row is kept, an empty result deletes
			// nothing, and exceptions are only printed.
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails.DATA }, null, null,
						MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");
			if(cursor.moveToLast()){
				Utility.deleteFile(cursor.getString(0));
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/*--------------------------------------------------------------------------------
	 * delVideoThumbnail
	 * ビデオの場合（処理なし）
	--------------------------------------------------------------------------------*/
	private static void delVideoThumbnail(ContentResolver resolver, Cursor cursor) {
	}


	/*--------------------------------------------------------------------------------
	 * 【クラスローカル】 isSystemApp
	 * システムApplicationの判断
	--------------------------------------------------------------------------------*/
    private static boolean isSystemApp(PackageInfo pInfo) {
        // True when the package carries the system flag, meaning it is installed as part of the
        // system image.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


	/*--------------------------------------------------------------------------------
	 * 【クラスローカル】 isSystemUpdateApp
	 * アップデートApplicationの判断
	--------------------------------------------------------------------------------*/
    private static boolean isSystemUpdateApp(PackageInfo pInfo) {
        // True for a system app that has since been updated; getStartCameraIntent counts either
        // kind as a system camera.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
}
