/*
 * Builds thumbnails for lists of items on a background thread. Local files are decoded with
 * downsampling, and remote items are fetched as thumbnails from the server, or copied to temp
 * first when the id names a local folder. Each result is stored under its key in the shared
 * imageCache and sent to the handler that loadDrawable set up, which passes it to the callback for
 * that key. A call to halt stops a loop between items.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.Log;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommLogStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncCloudImageLoader extends AsyncImageLoader{
	/**
	 * The width is static, so building any loader changes the thumbnail size for every instance.
	 */
	protected static int thimnaWidth = 80;
	
	public AsyncCloudImageLoader(Context context,int _thimnaWidth){
		super(context);
		thimnaWidth = _thimnaWidth;
	}
	
	public void loadAllData(final List<PictureFolderStatus> items){
		// The loop works on this copy, so changes the caller makes to its list after this call do
		// not affect the loading.
		final ArrayList<PictureFolderStatus> tempItems = new ArrayList<PictureFolderStatus>();
		tempItems.addAll(items);
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				int size = tempItems.size();
				for(int i=0;i<size;i++){
					if(FileTypeAnalyzer.isMakeThumbnail(tempItems.get(i).getName())){
						final Drawable drawable;
						String imageKey;
						if(tempItems.get(i).isLocal()){
							imageKey = tempItems.get(i).getFullPath();
							drawable = loadImageFromPath(imageKey);					
						}else{
							imageKey = tempItems.get(i).getFolderId();
							drawable = loadImageFromUrl(imageKey);	
						}
						// A null result is cached as well, so loadDrawable will not request that
						// key again.
						synchronized (imageCache) {
							imageCache.put(imageKey, drawable);
						}
						MessageItem msgItem = new MessageItem();
						msgItem.setDrawable(drawable);
						msgItem.setImageUrl(imageKey);
						// The handler exists only after loadDrawable has been called, so results
						// before that are cached but not delivered.
						if(handler!=null){
							Message message = handler.obtainMessage(0, msgItem);
							handler.sendMessage(message);
						}
					}
					// The flag is checked after each item, so the item in progress still finishes.
					if(halt_){
						Log.et("FendeLia", "Thread Halt!!");
						break;
					}
				}
			}

			
		});
		th.start();
	}
	
	public void loadAllDataIg(final List<CommLogStatus> items){
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				// Unlike loadAllData, this loop reads the caller's list directly and checks its
				// size on every pass.
				for(int i=0;i<items.size();i++){
					if(FileTypeAnalyzer.isMakeThumbnail(items.get(i).getName())){
						final Drawable drawable;
						String imageKey = items.get(i).getResourceName();
						drawable = loadImageFromUrl(imageKey);
						synchronized (imageCache) {
							imageCache.put(imageKey, drawable);
						}
						MessageItem msgItem = new MessageItem();
						msgItem.setDrawable(drawable);
						msgItem.setImageUrl(imageKey);
						if(handler!=null){
							Message message = handler.obtainMessage(0, msgItem);
							handler.sendMessage(message);
						}
					}
					if(halt_){
						Log.et("FendeLia", "Thread Halt!!");
						break;
					}
				}
			}
		});
		th.start();
	}
	
	
	public static Drawable loadImageFromUrl(String folderId){
		Drawable drawable = null;
		Bitmap bmp = null;
		// Ids under "/LOCALFOLDER" are copied to the temp path, decoded from there, and the copy
		// is deleted afterwards.
		if(folderId.startsWith("/LOCALFOLDER")){
			String newPath = OfflineService.getBean().getPathTemp()+folderId;
			OfflineService.downLocalFile(folderId, newPath);
			drawable = loadImageFromPath(newPath);
			new File(newPath).delete();
		}else{
			CommCoreSubUser commSubUser = new CommCoreSubUser(context);
			byte[] resp = commSubUser.GetThumbnail(folderId, "", thimnaWidth, thimnaWidth);
			if(resp == null){
				Log.et("FendeLia", "Thumbnail get error");
			}else{
				bmp = BitmapFactory.decodeByteArray(resp, 0, resp.length);
				if(bmp!=null){
					// Only images that are too tall are scaled, keeping the aspect ratio: a
					// 160x120 thumbnail with a width of 80 becomes 106x80 through integer division
					// (80*160/120).
					if(bmp.getHeight()>thimnaWidth){
						bmp = Bitmap.createScaledBitmap(bmp
								, thimnaWidth*bmp.getWidth()/bmp.getHeight()
								, thimnaWidth
								, true);
					}
					drawable = new BitmapDrawable(context.getResources(),bmp);
				}
			}
		}
		return drawable;
	}
	
	private static Drawable loadImageFromPath(String path){
		BitmapFactory.Options bmOp = new BitmapFactory.Options();
		bmOp.inDither = true;
		bmOp.inSampleSize = 1;
		bmOp.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOp);
		int biggerSide = (bmOp.outHeight<bmOp.outWidth)?bmOp.outWidth:bmOp.outHeight;
		// The first decode read only the bounds. For a 1600x1200 file and a width of 80 the sample
		// size is 20, which BitmapFactory rounds down to 16, giving 100x75. The scale below then
		// makes it 80x60. An image smaller than the width gives 0, which decodes at full size.
		bmOp.inSampleSize = biggerSide /thimnaWidth;
		bmOp.inJustDecodeBounds = false;
		Bitmap bmp = null;
		try{
			bmp = BitmapFactory.decodeFile(path, bmOp);
			if(bmp!=null){
				int w = (bmp.getWidth()>bmp.getHeight())? bmp.getWidth():bmp.getHeight();
				int h1 = bmp.getWidth()*thimnaWidth/w;
				int h2 = bmp.getHeight()*thimnaWidth/w;
				bmp = Bitmap.createScaledBitmap(bmp
						, h1
						, h2
						, true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Gives null when the file could not be decoded.
		return (bmp==null)?null:new BitmapDrawable(context.getResources(),bmp);
	}
}
