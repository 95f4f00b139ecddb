/*
 * Binds PictureFolderStatus items into list_select_row rows in one of two modes chosen by
 * setOpenMode. In binder mode (0) a row shows only its name and a checkbox, and the checkbox is
 * visible only on the row whose name matches setCurrBinderName. In any other mode a row shows the
 * update date, a folder or file icon and a radio or check button. Picture thumbnails come from an
 * AsyncCloudImageLoader, which is primed with every item in the constructor and again in
 * notifyDataSetChanged(List). A loaded thumbnail reaches its row by looking up the ImageView
 * tagged with the same path in the ListView. Row and button taps are forwarded to the
 * OnClickListener, which must be registered through setClickListener before the first tap because
 * the handlers call it directly.
 */
package asia.proxure.keepdata.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import asia.proxure.keepdata.AsyncCloudImageLoader;
import asia.proxure.keepdata.AsyncImageLoader;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.keepdata.util.Utility;

import java.util.List;

import jp.co.fendelia.R;

public class FileSelectAdapter extends ArrayAdapter<PictureFolderStatus> {

	/** Adapterのクリックリスナー用Interface */ 
	public interface OnClickListener {		
		/**
		 * listViewがクリックされた時のリスナー
		 * @param position　クリックされたpisition
		 */
		void onViewClickListener(int position);
		/**
		 * RadioBoxのクリックされた時のリスナー
		 * @param position　クリックされたpisition
		 */
		void onRadioClickListener(int position);

	}
	
	/**
	 * Receives row taps and radio taps by position, and is called without a null check.
	 */
	private OnClickListener mClickListener;
	
	private Context _context;
	private final LayoutInflater _inflater;
	private List<PictureFolderStatus> _listItems = null;
	private ListView _listView;
	/**
	 * Created once per adapter; haltTmbThread stops it, and notifyDataSetChanged(List) restarts it
	 * with the new items.
	 */
	private AsyncCloudImageLoader asyncImgLoader;
	/**
	 * Holds 0 for binder single-select rows; any other value selects the folder/file layout.
	 */
	private int _openMode = 0;
	/**
	 * Compared with each item's getName() in binder mode to decide which single row shows a
	 * checked checkbox.
	 */
	private String _currBinderName = "";
	
	public FileSelectAdapter(Context context, List<PictureFolderStatus> items, ListView listView) {
		super(context, 0, items);
		_context = context;
		_listItems = items;
		_listView = listView;
		_inflater = LayoutInflater.from(context);

		// Thumbnails are decoded at the thumnail_width dimension, so changing that resource
		// changes the loader's output size.
		asyncImgLoader = new AsyncCloudImageLoader(context, context.getResources().getDimensionPixelSize(R.dimen.thumnail_width));
		asyncImgLoader.loadAllData(items);
	}
	
	/* 表示モード切替　0:Binder用(単一選択)　0以外:フォルダ用 */
	public void setOpenMode(int openMode) {
		_openMode = openMode;
	}
	public void setCurrBinderName(String binderName) {
		_currBinderName = binderName;
	}
	
	@Override
	public int getCount() {
		// Count and items come from _listItems rather than ArrayAdapter's own list, so the list
		// passed to notifyDataSetChanged(List) is what the rows show.
		return _listItems.size();
	}

	@Override
	public PictureFolderStatus getItem(int position) {
		return _listItems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
        ViewHolder vHolder;
        // Rows are inflated once and their ViewHolder is kept in the view tag, so recycled rows
        // must have every field reset below.
        if (v == null) {
        	v = _inflater.inflate(R.layout.list_select_row, parent, false);
        	vHolder = new ViewHolder();
        	vHolder.init(v, vHolder);
        	
	    } else {
	    	vHolder = (ViewHolder) v.getTag();
	    }
		
		PictureFolderStatus dataInfo = getItem(position);
		
		vHolder.tvTop.setText(dataInfo.getDispName(_context));

		// Binder mode hides the date line and function icon and uses only the name and checkbox.
		if (_openMode == 0) {
			//先頭のテキストは青文字
			vHolder.tvTop.setTextColor(_context.getResources().getColor(R.color.links_blue));			
			//下段テキスト非表示
			vHolder.tvBottom.setVisibility(View.GONE);
			//checkbox設定
			if (_currBinderName.equals(dataInfo.getName())) {
				vHolder.chkBox.setChecked(true);
				vHolder.chkBox.setVisibility(View.VISIBLE);
			} else {
				vHolder.chkBox.setChecked(false);
				vHolder.chkBox.setVisibility(View.INVISIBLE);			
			}
			//機能アイコン非表示
			vHolder.icView.setVisibility(View.GONE);

		} else {
			String updateDate = dataInfo.getUpdateDate();
			//テキストの表示設定
			vHolder.tvBottom.setText(updateDate);
			// An empty update date collapses the bottom line instead of leaving a blank row.
			vHolder.tvBottom.setVisibility(("").equals(updateDate) ? View.GONE : View.VISIBLE);
			//アイコンの表示設定
			if (dataInfo.isFolder()) {
				// Clearing the tag keeps a thumbnail that finishes late from finding this recycled
				// view once it shows a folder.
				vHolder.icView.setTag(null);
				vHolder.icView.setImageResource(ResouceValue.getFolderIcon(dataInfo.getFolderId(), dataInfo.isReadOnlyUser()));
				vHolder.imgView.setVisibility(View.VISIBLE);
				vHolder.rButton.setVisibility(View.INVISIBLE);
			} else {
				vHolder.icView.setImageResource(ResouceValue.getFileIcon(dataInfo.getName(), ResouceValue.IconType.NOMAL));
				String pathName = dataInfo.getFolderId();
				// The path tag ties this ImageView to its thumbnail; if the row is recycled for
				// another file, the tag changes and the old callback no longer matches it.
				vHolder.icView.setTag(pathName);
				if (FileTypeAnalyzer.isPicture(dataInfo.getName())) {
					// Returns a cached drawable at once, or null and later calls imageLoaded with
					// the same path as imgUrl.
					Drawable cachedImage = asyncImgLoader.loadDrawable(pathName, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imgDrawable, String imgUrl) {
								ImageView ivByTag = (ImageView) _listView.findViewWithTag(imgUrl);
								if (ivByTag != null && imgDrawable != null) {
									ivByTag.setImageDrawable(imgDrawable);
									ivByTag.invalidate();
								}
							}
						});
					if (cachedImage != null) {
						vHolder.icView.setImageDrawable(cachedImage);
					} else {
						// A generic image icon stays until the callback replaces it.
						vHolder.icView.setImageResource(R.drawable.icon_image);
					}
				}
				vHolder.imgView.setVisibility(View.GONE);
				vHolder.rButton.setVisibility(View.VISIBLE);
			}
			
			//ラジオボタン設定
			if (FileTypeAnalyzer.isPicture(dataInfo.getName())) {
				// Pictures get a check-style button and other files a radio-style one, though both
				// are the same RadioButton.
				vHolder.rButton.setButtonDrawable(R.drawable.ic_check_button);
			} else {
				vHolder.rButton.setButtonDrawable(R.drawable.ic_radio_button);
			}		
			vHolder.rButton.setChecked(dataInfo.isChecked());
			//RadioButtonクリック
			vHolder.rButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mClickListener.onRadioClickListener(position);
				}
			});
		}
		v.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Forwards the row tap only when Utility.isClickEvent(500) allows it.
					if(Utility.isClickEvent(500)) {
						mClickListener.onViewClickListener(position);
			        }
				}
			});
			
		return v;
	}
	
	// データの変更時に呼ばれる
	public void notifyDataSetChanged(List<PictureFolderStatus> items) {
		_listItems = items;
		// The loader is restarted before the new items are queued, and the rows are then redrawn
		// from the replaced list.
		asyncImgLoader.reStart();
		asyncImgLoader.loadAllData(items);
		notifyDataSetChanged();
	}
	public void haltTmbThread() {
		asyncImgLoader.halt();		
	}	
	
	/** リスナーの登録 */ 
	public void setClickListener(OnClickListener listener){ 
		mClickListener = listener;
	}
	
	/** Viewのホルダークラス(高速化のため) */	
	static class ViewHolder {
		RadioButton rButton;
		ImageView icView;
		TextView tvTop;
		TextView tvBottom;
		ImageView imgView;
		CheckBox chkBox;
		
		/**
		 * Looks up the six row views once and stores the holder as the view's tag for reuse in
		 * getView.
		 */
		public void init(View v, ViewHolder vHolder) {
			vHolder.rButton = (RadioButton) v.findViewById(R.id.rButton);
			vHolder.icView = (ImageView) v.findViewById(R.id.ivFileIcon);
			vHolder.tvTop = (TextView) v.findViewById(R.id.tvTop);
			vHolder.tvBottom = (TextView) v.findViewById(R.id.tvBottom);
			vHolder.imgView = (ImageView) v.findViewById(R.id.ibToFolder);
			vHolder.chkBox = (CheckBox) v.findViewById(R.id.cbSelected);
            v.setTag(vHolder);
		}
	}		
}
