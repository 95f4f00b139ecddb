/*
 * A full-screen activity that shows and edits the phonebook card image stored as pbImage.png in
 * the app's private files. The image can be rotated in 90-degree steps, replaced from an album
 * picker or the camera, or deleted. The back key either cancels when nothing changed, or saves a
 * scaled copy and then finishes with RESULT_OK or RESULT_CANCELED. Camera handling and saving run
 * on background threads that post back through m_notify_handler. Those threads share mImageBmp,
 * mImagePath, mResultCode, mResultData and mSaveFailed with the posted Runnables. m_dlgProg is
 * shown before each thread starts and is dismissed in that thread's Runnable.
 */
package asia.proxure.keepdata.phone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CameraManagerByIntent;
import asia.proxure.keepdata.SelectFolderView;
import asia.proxure.keepdata.util.Utility;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.fendelia.R;

public class PbImageActivity extends BaseActivity {

	/**
	 * The onCreate path, openFileOutput in ImageSaveThread and the delete button all refer to the
	 * same private file through this name.
	 */
	public static final String IMG_FILE_NAME = "pbImage.png";
	//Intent Code
	private static final int REQUEST_ALBUM_FROM_PB			= 1;
	private static final int REQUEST_CAMERA_FROM_PB 		= 2;

	private ImageView mImageView;
	private Bitmap mImageBmp;	
	/**
	 * Kept modulo 360 and checked by the back key. After four taps it returns to 0, so the back
	 * key does not save unless the image was also replaced.
	 */
	private float mRotatedDegrees = 0;
	private boolean mIsChanged = false;
	private ProgressDialog	m_dlgProg	 = null;
	final Handler			m_notify_handler = new Handler();
	private int				mResultCode = 0;
	private Intent			mResultData = null;
	private String 			mImagePath = "";
	private boolean			mSaveFailed = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.albumpageview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((LinearLayout) this.findViewById(R.id.titlePanel)).setVisibility(View.GONE);
		
		//開くモードを判定
		int iOpenMode = getIntent().getExtras().getInt("OPEN_MODE");
		// Mode 4 hides the button panel and skips loading the saved file, so only the default card
		// image appears.
		if(iOpenMode == 4){
			((LinearLayout) this.findViewById(R.id.BtnPanel)).setVisibility(View.GONE);
		}
		
		ImageButton btnRotate = (ImageButton) this.findViewById(R.id.btnAction1);
		btnRotate.setImageResource(R.drawable.pb_image_rotate);
		btnRotate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(mImageBmp != null){
					
					Matrix mat = new Matrix() ;  
					mat.postRotate(90) ;  
					// The rotation matrix produces a new bitmap with width and height swapped;
					// mImageBmp then points to that rotated copy.
					mImageBmp = Bitmap.createBitmap(mImageBmp, 0, 0, mImageBmp.getWidth(), mImageBmp.getHeight(), mat, false);
					
					mImageView.setImageBitmap(mImageBmp);
					mRotatedDegrees = mRotatedDegrees + 90;
					if(mRotatedDegrees == 360)
						mRotatedDegrees = 0;
				}
			}
		});
		
		ImageButton btnSelect = (ImageButton) this.findViewById(R.id.btnAction2);
		btnSelect.setImageResource(R.drawable.pb_image_album);
        btnSelect.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!Utility.hasSDCard()) {
                    Toast.makeText(PbImageActivity.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(PbImageActivity.this, SelectFolderView.class);
                    // The picker hands back its choice in the FILE_PATH extra, which
                    // onActivityResult reads.
                    intent.putExtra("MODE", 2);
                    startActivityForResult(intent, REQUEST_ALBUM_FROM_PB);
                }
            }
        });

		ImageButton btnCamera = (ImageButton) this.findViewById(R.id.btnAction3);
		btnCamera.setImageResource(R.drawable.pb_image_camera);
		btnCamera.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
                if (!Utility.hasSDCard()) {
                    Toast.makeText(PbImageActivity.this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
                }else{	
		            try{
		    			// Any exception while preparing the camera is only printed, and no camera
		    			// activity is started.
		    			CameraManagerByIntent cManager = new CameraManagerByIntent();
		    			cManager.initCameraManager(PbImageActivity.this);
		    			
		    			Intent cameraByIntent = CameraManagerByIntent.getStartCameraIntent(MediaStore.ACTION_IMAGE_CAPTURE);
		    			
		    			PbImageActivity.this.startActivityForResult(cameraByIntent, REQUEST_CAMERA_FROM_PB);
		            }catch(Exception e){
		            	e.printStackTrace();
		            }
                }
			}
		});

		ImageButton  btnDeleteImage = (ImageButton) this.findViewById(R.id.btnDeleteImage);
		btnDeleteImage.setVisibility(View.VISIBLE);
		
		btnDeleteImage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Deleting returns RESULT_OK without saving, so the caller sees a change even
				// though no image is kept.
				deleteFile(IMG_FILE_NAME);
				setResult(RESULT_OK);
				ActivityManager.finishActivty(getClass().getSimpleName(), PbImageActivity.this);
			
			}
		});

		mImageView = (ImageView) findViewById(R.id.ivDisplayImage);
		//画像をソフトウェアレイヤーで描画する
		mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null );
		
		try{
			if(iOpenMode != 4){
				// This is the same location ImageSaveThread writes to, through openFileOutput.
				String mImgPath = this.getFilesDir().getPath()+ "/" + IMG_FILE_NAME;
				Point point = Utility.getDisplaySize(this);
				mImageBmp = displayPbImage(mImgPath, point.x, point.y);
			}
			// A missing or unreadable file decodes to null, so the bundled default card image is
			// shown instead.
			if(mImageBmp == null){
				mImageBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.pb_cardimage);
			}
			mImageView.setImageBitmap(mImageBmp);

		}catch(Exception e){
			// A decode failure ends the screen rather than showing a blank view.
			Toast.makeText(this, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show();
    		ActivityManager.finishActivty(getClass().getSimpleName(), this);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if ( requestCode == REQUEST_ALBUM_FROM_PB && resultCode == RESULT_OK) {

	            Bundle bundle = data.getExtras();
                mImagePath = bundle.getString("FILE_PATH");
	        	
                try{
                	Point point = Utility.getDisplaySize(this);
                	// If decoding throws, the exception is swallowed, the old bitmap stays and
                	// mIsChanged is not set.
                	mImageBmp = displayPbImage(mImagePath, point.x,point.y);
                	mImageView.setImageBitmap(mImageBmp);
                	mIsChanged = true;
                	
                }catch(Exception e){}
                
	    }else if(requestCode == REQUEST_CAMERA_FROM_PB){

	    	if(m_dlgProg==null){
		            m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_save), true, false);
	    	}
	    	
            mImagePath = "";
            // Stored in fields because the worker thread and the posted Runnable read them after
            // this method returns.
            mResultCode = resultCode;
            mResultData = data;
	    	new CameraFileSaveThread().start();
	    }
	}
	
	private class CameraFileSaveThread extends Thread {
		 @Override
		 public void run() {
			 		 
			// The URI prepared by the camera manager is preferred; the result intent's data is the
			// fallback.
			Uri targetUri = CameraManagerByIntent.getImageFileUri();
			if(targetUri == null){
				if(mResultData != null && mResultData.getData() != null){
					targetUri = mResultData.getData();
				}
			}
			
			try{
				//保存されたファイルパスを取得する
				mImagePath = CameraManagerByIntent.seachSavedFile(1, targetUri);

				// Both an empty search result and an exception fall back to the manager's own save
				// path.
				if("".equals(mImagePath)){
					mImagePath = CameraManagerByIntent.getFileSavePath();
				}
			}catch(Exception e){
				mImagePath = CameraManagerByIntent.getFileSavePath();
			}

			m_notify_handler.post(run_procSaveFileFinished);
		 }
	}

	final Runnable run_procSaveFileFinished = new Runnable(){
		public void run(){

			if(m_dlgProg!=null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			// On RESULT_OK the file is decoded into memory before the temporary files are deleted,
			// so the image survives the deletion. Otherwise the files are only deleted.
			if(mResultCode == RESULT_OK){
				
				if("".equals(mImagePath)){
					mImagePath = CameraManagerByIntent.getFileSavePath();
				}
				
				try{
					Point point = Utility.getDisplaySize(PbImageActivity.this);
					mImageBmp = displayPbImage(mImagePath,point.x,point.y);
					mImageView.setImageBitmap(mImageBmp);
					mIsChanged = true;
				}catch(Exception e){}
				
				//カメラの一時ファイルを削除
				CameraManagerByIntent.delLocalFile(mImagePath);
				Utility.deleteFile(CameraManagerByIntent.getFileSavePath());
			}else{
				//カメラの一時ファイルを削除
				CameraManagerByIntent.delLocalFile(mImagePath);
				Utility.deleteFile(CameraManagerByIntent.getFileSavePath());
			}
		}
	};
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean r = true;
		switch (keyCode) {	
			case KeyEvent.KEYCODE_BACK:
				// With no replacement and no net rotation, nothing is written and the caller gets
				// RESULT_CANCELED.
				if(mIsChanged == false && mRotatedDegrees == 0){
	    			setResult(RESULT_CANCELED);
		    		ActivityManager.finishActivty(getClass().getSimpleName(), this);
			    	
				}else{
					if(m_dlgProg == null){
						m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_save), true, false);
			    	}
					
					new ImageSaveThread().start();
				}
				break;
			default:
				r = super.onKeyDown(keyCode, event);
				break;
		}
		return r;
	}
	
	@Override
    protected void onDestroy() {
    	if(mImageBmp != null){
    		mImageBmp.recycle();
    		mImageBmp = null;
    	}
		super.onDestroy();
	}
	

	private class ImageSaveThread extends Thread {
		 @Override
		 public void run() {
			 
			OutputStream out = null;
			try {
				
	        	// Taking the larger of the two ratios makes the result cover at least 144x216 dp.
	        	// For example, at density 2 the target is 288x432 px; a 1000-wide, 600-high bitmap
	        	// gives ratios 0.48 and 0.432, so it is scaled by 0.48 to 480x288.
	        	int mPx = dipToPixel(144);//高さ
	        	int mPy = dipToPixel(216);//幅
	        	
	        	float mScaleX = (float)mPx / mImageBmp.getHeight();
	    		float mScaleY = (float)mPy / mImageBmp.getWidth();
	    		float mScale = Math.max(mScaleX, mScaleY);

	    		int nW = Math.round(mImageBmp.getWidth() * mScale);
	    		int nH = Math.round(mImageBmp.getHeight() * mScale);
	    		
	            //縮小した画像を保存する
				mImageBmp = Bitmap.createScaledBitmap(mImageBmp,nW, nH, false);
				
				// MODE_PRIVATE overwrites any earlier pbImage.png; the quality argument has no
				// effect on PNG, which is lossless.
				out = openFileOutput(IMG_FILE_NAME,MODE_PRIVATE);
				mImageBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				
			}catch (Exception e) {
				// Any exception during scaling or writing makes the activity finish with
				// RESULT_CANCELED.
				mSaveFailed = true;
			}finally{
				if (out != null) {
					  try {
							out.flush();
							out.close();
						} catch (IOException e) {
							mSaveFailed = true;
						}
				}
			}
			
			m_notify_handler.post(run_procImageSaveFinished);
		 }
	}
		
	final Runnable run_procImageSaveFinished = new Runnable(){
		public void run(){

			if(m_dlgProg!=null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			
			setResult(mSaveFailed ? RESULT_CANCELED : RESULT_OK);
    		ActivityManager.finishActivty(getClass().getSimpleName(), PbImageActivity.this);
		}
	};
	

	//dipからピクセルへ変換
	private int dipToPixel(int dip) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, 144 dip at density 1.5 gives 216 px.
		float pixel = dip * (metrics.density);
		return Math.round(pixel);
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, the second subsamples by the
	 * larger of the integer height and width ratios. For example, a 4000x3000 file with a
	 * 1080x1920 target gives ratios 1 and 3, so inSampleSize is 3, which the decoder may round
	 * down to a power of two. Ratios below 1 give 0, which is treated as no subsampling.
	 */
	public static Bitmap displayPbImage(String filename, int width, int height) throws Exception{

		BitmapFactory.Options bmOp = new BitmapFactory.Options();
		bmOp.inJustDecodeBounds = true;

		Bitmap bitmap = null;
		
		// With inJustDecodeBounds set, this call returns no bitmap; only outWidth and outHeight
		// are filled in.
		bitmap = BitmapFactory.decodeFile(filename, bmOp);
        final int HEIGHT = bmOp.outHeight / height;
        final int WIDTH = bmOp.outWidth / width;

        final int PRE_SAMPLE_SIZE = (HEIGHT > WIDTH)?HEIGHT:WIDTH;

        bmOp.inSampleSize = PRE_SAMPLE_SIZE;
        bmOp.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filename, bmOp);

		return bitmap;

	}
	
}
