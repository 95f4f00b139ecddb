/*
 * Serves both as one entry of a page download list and as the owner of that list, together with a
 * thumbnail cache. The list is built by createDlList, either from a PDF's page count or from a
 * slide page list. addDlList inserts slide pages and renumbers the entries after them, and
 * updateDlQueue drops entries whose action flag is -1. Workers record outcomes through
 * setDownloaded on an entry, which posts the local path to that entry's handler. The handler loads
 * a thumbnail into the entry's own cache and reports to the static ImageCallback most recently
 * passed to loadBitmap on any instance. releaseBitmap recycles cached bitmaps and discards the
 * list.
 */
package asia.proxure.keepdata.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.shareserver.SlideListInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DownLoadQueue {
	
	/**
	 * A 1-based position used for sorting by PdfDlList; addDlQueue keeps it in step with the list
	 * position when pages are inserted.
	 */
	private int index = 0;
	private String resourceName = "";
	private String timeStamp = "";
	private String jpgFileName = "";
	private String jpgLocalPath = "";
	private int pdfPageNo = 1;
	private String xPpsByKey = "1";
	/**
	 * -1 means not downloaded yet; BgDownLoadPdfThread sets 0 on success, 404 on failure and 7 for
	 * unsupported slide pages.
	 */
	private int resultCode = -1;
	private int actionFlg = 0;
	/**
	 * Only the owner instance fills this; entries created for the list leave it null.
	 */
	private List<DownLoadQueue> dlList = null;
	private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Static, so a single callback is shared by every instance, and each loadBitmap call replaces
	 * it.
	 */
	private static ImageCallback mImageCallback = null;
	
	/**
	 * Runs on the looper of the thread that created the entry. For code 0 it returns a thumbnail
	 * scaled to 72 times the scaled density, reusing the entry's cache. For any other code the
	 * bitmap stays null and the callback picks an icon.
	 */
	private Handler thumnialHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			Bitmap imageBitmap = null;
			String imageUrl = String.valueOf(message.obj);
			if(message.what == 0) {
				if(imageCache.containsKey(imageUrl)) {
					imageBitmap = imageCache.get(imageUrl);
				} else {
					imageBitmap = getPdfThumnail(imageUrl, (int)(72.0F * AppCommon.getScaledDensity()));
				}
			}
			
			if(mImageCallback != null) {
				mImageCallback.imageCallback(imageBitmap, imageUrl, message.what);
			}
		}
	};

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	private void addIndex(int addNum) {
		this.index += addNum;
	}

	/**
	 * Example: /SHAREFILE/a.pdf with page 3 becomes /SHAREPDF/SHAREFILE/a.pdf?pageno=3, and other
	 * names get /PDF instead; a page number of 0 or below returns the name as stored.
	 */
	public String getResourceName() {
		String ret = resourceName;
		if(pdfPageNo > 0) {
			if(resourceName.startsWith("/SHAREFILE")) {
				ret = "/SHAREPDF" + ret;
			} else {
				ret = "/PDF" + ret;
			}
			ret = ret + "?pageno=" + String.valueOf(pdfPageNo);
		}
		
		return ret;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getJpgFileName() {
		return jpgFileName;
	}

	public void setJpgFileName(String jpgFileName) {
		this.jpgFileName = jpgFileName;
	}

	public String getJpgLocalPath() {
		return jpgLocalPath;
	}

	public void setJpgLocalPath(String jpgLocalPath) {
		this.jpgLocalPath = jpgLocalPath;
	}

	public int getPdfPageNo() {
		return pdfPageNo;
	}

	public void setPdfPageNo(int pdfPageNo) {
		this.pdfPageNo = pdfPageNo;
	}

	public String getxPpsByKey() {
		return xPpsByKey;
	}

	public void setxPpsByKey(String xPpsByKey) {
		this.xPpsByKey = xPpsByKey;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * A code of -1 or a null path only stores the code; while building the list, the path passed
	 * is always null, so nothing is posted then.
	 */
	public void setDownloaded(int retCode, String localPath) {
		resultCode = retCode;
		if(resultCode != -1) {
			if(thumnialHandler != null && localPath != null) {
				Message msg = new Message();
				msg.obj = localPath;
				msg.what = retCode;
				thumnialHandler.sendMessage(msg);
			}
		}
	}
	

	public int getActionFlg() {
		return actionFlg;
	}

	public void setActionFlg(int actionFlg) {
		this.actionFlg = actionFlg;
	}

	public List<DownLoadQueue> getDlList(){
		return dlList;
	}
	
	/**
	 * Example: report.pdf with three pages yields report-1.jpg to report-3.jpg. Page 1 starts with
	 * code 0, so the worker skips it, and the others start at -1.
	 */
	public void createDlList(PictureFolderStatus pdfItem, int pdfTotalPage, String fLocalPath) {
		
		dlList = new ArrayList<DownLoadQueue>();
		
		String srcFileName = pdfItem.getName();
		
		for(int i = 0 ; i < pdfTotalPage ; i++){
			DownLoadQueue dlData = new DownLoadQueue();
			dlData.setIndex(i + 1);
			dlData.setxPpsByKey("1");
			dlData.setResourceName(pdfItem.getFolderId());
			dlData.setTimeStamp(pdfItem.getTimeStamp());
			String suffix = "-" + String.valueOf(i + 1) + ".jpg";
			dlData.setJpgFileName(srcFileName.replaceFirst("\\.pdf$", suffix));
			// fLocalPath must contain -1.jpg for each page to get its own local path; otherwise
			// every entry keeps the same one.
			dlData.setJpgLocalPath(fLocalPath.replace("-1.jpg", suffix));
			dlData.setPdfPageNo(i + 1);
			dlData.setDownloaded((i == 0 ? 0 : -1), null);
			
			dlList.add(dlData);
		}
	}
	
	public void createDlList(List<SlideListInfo> sldPageList, String tempFolderPath, int result){
		
		addDlQueue(sldPageList, tempFolderPath, result, true, 0);
	}
	
	public void addDlList(List<SlideListInfo> newPageList, String tempFolderPath, int addLocation) {
		
		addDlQueue(newPageList, tempFolderPath, -1, false, addLocation);
	}
	
	/**
	 * isNew replaces the list; otherwise pages are inserted at addLocation, which pushes later
	 * entries back. Example: inserting 2 pages at 3 into 5 entries gives the new pages indexes 4
	 * and 5, and the old entries now at positions 5 and 6 move from 4 and 5 to 6 and 7.
	 */
	private void addDlQueue(List<SlideListInfo> sldPageList, String tempFolderPath, int result, boolean isNew, int addLocation) {
		
		if(isNew || dlList == null) {
			dlList = new ArrayList<DownLoadQueue>();
		}
		
		for(int i = 0 ; i < sldPageList.size() ; i++) {
			DownLoadQueue dlData = new DownLoadQueue();
			SlideListInfo sldInfo = sldPageList.get(i);
			String fullPath = sldInfo.getFullPath();
			
			dlData.setIndex(addLocation + i + 1);
			dlData.setxPpsByKey("0");
			dlData.setResourceName(fullPath);
			dlData.setTimeStamp(null);
			
			// For a PDF slide, .pdf is replaced by the page suffix, so deck.pdf page 2 becomes
			// deck-2.jpg; other files keep their name.
			String srcFName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
			if(FileTypeAnalyzer.isPdf(fullPath)) {
				String suffix = "-" + String.valueOf(sldInfo.getPdfPageNo()) + ".jpg";
				srcFName = srcFName.replaceFirst("\\.pdf$", suffix);
			}
			
			dlData.setJpgFileName(srcFName);
			dlData.setJpgLocalPath(tempFolderPath + "/" + srcFName);
			dlData.setPdfPageNo(sldInfo.getPdfPageNo());
			// Only the first page takes the caller's result; addDlList passes -1, so inserted
			// pages all start undownloaded.
			if(i == 0){
				dlData.setDownloaded(result, null);
			} else {
				dlData.setDownloaded(-1, null);
			}
			
			dlList.add(addLocation + i, dlData);
		}
		
		// Renumbering is skipped for a fresh list and for an insertion at position 0.
		if(!isNew && addLocation > 0) {
			for(int i = addLocation + sldPageList.size() ; i < dlList.size() ; i++ ){
				dlList.get(i).addIndex(sldPageList.size());
			}
		}
	}
	
	public void updateDlQueue() {
		
		if(dlList != null) {
			for(int i = 0 ; i < dlList.size() ; i++) {
				DownLoadQueue pdfDlInfo = dlList.get(i);
				if(pdfDlInfo.getActionFlg() == -1) {
					dlList.remove(i);
					// Stepping back re-checks the entry that slid into the freed slot.
					i--;
				}
			}
		}
	}
	
	/**
	 * Returns a cached or freshly decoded thumbnail at once, or null when the file cannot be
	 * decoded yet; the callback is kept for later handler messages.
	 */
	public Bitmap loadBitmap(String imageUrl, ImageCallback imageCallback) {
		
		mImageCallback = imageCallback;
		Bitmap bitmap = null;
		
		if(imageCache.containsKey(imageUrl)) {
			bitmap = imageCache.get(imageUrl);
		} else {
			bitmap = getPdfThumnail(imageUrl, (int)(72.0F * AppCommon.getScaledDensity()));
		}
		
		return bitmap;
	}
	
	/**
	 * Reads the bounds first, then decodes with inSampleSize set to the longest side divided by
	 * dispDim, then scales so the longest side equals dispDim. Example: a 1200x1600 file with
	 * dispDim 144 gives 11, which BitmapFactory rounds down to 8, so it decodes to 150x200 and is
	 * scaled to 108x144.
	 */
	private Bitmap getPdfThumnail(String imageUrl, int dispDim){
		
		Bitmap bmp =  null;
		
		try {
			
			BitmapFactory.Options bmOp = new BitmapFactory.Options();
			bmOp.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageUrl, bmOp);
			
			int dim = bmOp.outHeight < bmOp.outWidth ? bmOp.outWidth : bmOp.outHeight;
			bmOp.inSampleSize = dim / dispDim;
			bmOp.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(imageUrl, bmOp);
			
			if(bmp != null) {
				
				dim = bmp.getWidth() > bmp.getHeight() ? bmp.getWidth() : bmp.getHeight();
				
				int dispWidth  = bmp.getWidth()  * dispDim / dim;
				int dispHeight = bmp.getHeight() * dispDim / dim;
				
				bmp = Bitmap.createScaledBitmap(bmp, dispWidth, dispHeight, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Only successful decodes are cached, keyed by path, so a failed attempt is tried again on
		// the next request.
		if(bmp != null) {
			imageCache.put(imageUrl, bmp);
		} else {
			bmp = null;
		}
		
		return bmp;
	}
	
	public interface ImageCallback {
		public void imageCallback(Bitmap imageBitmap, String imageUrl, int retCode);
	}
	
	/**
	 * Recycles only the cached bitmaps whose paths belong to list entries, then drops the list,
	 * after which getDlList returns null.
	 */
	public void releaseBitmap() {
		
		if(dlList != null && imageCache != null) {
			for(int i = 0 ; i < dlList.size() ; i++) {
				String imgPath = dlList.get(i).getJpgLocalPath();
				
				Bitmap delBitmap = imageCache.get(imgPath);
				if(delBitmap != null) {
					imageCache.remove(imgPath);
					delBitmap.recycle();
				}
			}
			dlList.clear();
			dlList = null;
		}
		return;
	}
	
	/**
	 * Orders entries by ascending index.
	 */
	public static class PdfDlList implements Comparator<DownLoadQueue> {
		
		@Override
		public int compare(DownLoadQueue item1, DownLoadQueue item2) {
			 
			int result = -1;
			int index1 = item1.getIndex();
			int index2 = item2.getIndex();
			result = (index1 > index2 ? 1 : (index1 < index2 ? -1 : 0));
			
			return result;
		}
	}
}
