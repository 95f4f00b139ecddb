/*
 * Feeds a Gallery with one thumbnail cell per entry in the shared DownLoadQueue list, each
 * labelled with a 1-based page number. getView reuses cells through ViewHolder, tags each
 * ImageView with its entry's local path, and asks the queue for the bitmap. Later download results
 * arrive through the ImageCallback, which finds the cell by that tag, so a recycled cell now
 * showing another page is left alone. The result code chooses between the bitmap, fallback icons
 * and a progress icon, and setCurPageNo decides which label is drawn green.
 */
package asia.proxure.keepdata.pdf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fendelia.R;

public class GalleryAdapter extends BaseAdapter {
	
	private LayoutInflater _inflater;
	private Context mContext = null;
	private Gallery mGallery;
	private DownLoadQueue _dlQueue = null;
	private int mGalleryItemBackground;
	private int curPageNo = 1;
	
	public GalleryAdapter(Context context, Gallery gallery, DownLoadQueue dlQueue) {
		mContext = context;
		mGallery = gallery;
		_inflater = LayoutInflater.from(context);
		_dlQueue = dlQueue;
		
		// The item background is the first attribute of the Gallery1 styleable, or 0 if it is
		// unset; the TypedArray is recycled at once, as the platform requires.
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = typedArray.getResourceId(0, 0);
		typedArray.recycle();
	}

	public void setCurPageNo(int curPageNo) {
		this.curPageNo = curPageNo;
	}
	
	@Override
	public int getCount() {
		// Reads the live list, so the count follows insertions and removals made through
		// DownLoadQueue.
		return _dlQueue.getDlList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vHolder = null;
		View v = convertView;
		if (v == null) {
			v = _inflater.inflate(R.layout.pdf_galley_item, null);
			
			vHolder = new ViewHolder();
			vHolder.imgView = (ImageView) v.findViewById(R.id.pdfThumnail);
			vHolder.tvPage = (TextView)v.findViewById(R.id.pdfPage); 
			// The original label colours are saved so that a reused cell that was the current page
			// can be reset.
			vHolder.defaultColors = vHolder.tvPage.getTextColors();
			v.setTag(vHolder);
		} else {
			vHolder = (ViewHolder)v.getTag();
		}
		
		DownLoadQueue dlData = _dlQueue.getDlList().get(position);
		String lPath = dlData.getJpgLocalPath();
		// The tag is set before loadBitmap so the callback's findViewWithTag can match this cell
		// by the path.
		vHolder.imgView.setTag(lPath);
		vHolder.imgView.setBackgroundResource(mGalleryItemBackground);
		
		Bitmap bitmap = _dlQueue.loadBitmap(lPath, new DownLoadQueue.ImageCallback() {
			@Override
			public void imageCallback(Bitmap imageBitmap, String imageUrl, int retCode) {
				// findViewWithTag compares the tag with equals, so only a cell still showing this
				// path is updated.
				ImageView imageViewByTag = (ImageView)mGallery.findViewWithTag(imageUrl);
				if(imageViewByTag != null) {
					
					if(retCode == 404){
						imageViewByTag.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_pdfthumbnail));
					} else if(retCode == 7) {
						imageViewByTag.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_pagenotsupported));
					} else {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
					
					imageViewByTag.invalidate();
				}
			}
		});
		
		// Code 0 with no decoded bitmap yet still falls through to the progress icon, which the
		// callback replaces later.
		if(dlData.getResultCode() == 0 && bitmap != null) {
			vHolder.imgView.setImageBitmap(bitmap);
		}else if (dlData.getResultCode() == 404){
			vHolder.imgView.setImageResource(R.drawable.icon_pdfthumbnail);
		}else if (dlData.getResultCode() == 7){
			vHolder.imgView.setImageResource(R.drawable.icon_pagenotsupported);
		} else {
			vHolder.imgView.setImageResource(R.drawable.icon_process);
		}
		
		vHolder.tvPage.setText(String.valueOf(position + 1));
		// curPageNo is 1-based, while positions are 0-based.
		if(position == (curPageNo - 1)) {
			vHolder.tvPage.setTextColor(Color.GREEN);
		} else {
			vHolder.tvPage.setTextColor(vHolder.defaultColors);
		}
		return v;
	}
	
	static class ViewHolder {
		ImageView imgView;
		TextView  tvPage;
		ColorStateList defaultColors;
	}
	
}
