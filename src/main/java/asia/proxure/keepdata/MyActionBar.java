/*
 * Builds a custom title bar in an Activity window and a popup list menu anchored under a view.
 * dispActionBar installs the title layout, and only after that can setTitle and the button getters
 * find their views by id. Each getter makes its button visible before returning it, so calling a
 * getter is how a caller shows that button. The overflow button passes clicks to whatever
 * MenuClickListener is set when the click happens. MyPopupMenu builds a ListView from its
 * DialogItemBean list, places itself under the parent's right edge, and reports the tapped row
 * after closing.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import asia.proxure.keepdata.util.ResouceValue;

import java.util.List;

import jp.co.fendelia.R;

/** カスタムタイトルバーを表示するクラス */
public class MyActionBar {
	private Window mW;
	private MenuClickListener mMenuClickListener = null;

	public MyActionBar(Window w) {
		mW = w;
	}

	public void setOnMenuClickListener(MenuClickListener mMenuClickListener) {
		this.mMenuClickListener = mMenuClickListener;
	}

	/**
	 * Resolves the string resource through the window's context, then takes the same path as the
	 * String overload.
	 */
	public void dispActionBar(int resId, boolean hasMenu) {
		this.dispActionBar(mW.getContext().getString(resId), hasMenu);
	}

	public void dispActionBar(String title, boolean hasMenu) {
		// Installs the actionbar layout as the window title; every findViewById in this class
		// depends on this having run first.
		mW.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		this.setTitle(title);

		ImageButton btnSetting = (ImageButton) mW.findViewById(R.id.image_button3);
		// When hasMenu is false, the button keeps whatever visibility the layout gives it and gets
		// no click listener.
		if (hasMenu) {
			btnSetting.setVisibility(View.VISIBLE);
			btnSetting.setImageResource(R.drawable.ic_menu_more_light);
			btnSetting.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// The field is read at click time, so setOnMenuClickListener may be called
					// before or after dispActionBar.
					if (mMenuClickListener != null) {
						mMenuClickListener.OnClick(v);
					}
				}
			});
		}
	}

	/**
	 * Uses the default title icon.
	 */
	public void setTitle(String title) {
		setTitle(title,R.drawable.titleicon);
	}

	public void setTitle(String title,int lIconResId) {
		TextView tvTitle = (TextView) mW.findViewById(R.id.tvBarTitle);
		tvTitle.setText(title);
		// Puts the icon to the left of the text; the zeros mean no drawable on the other three
		// sides.
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(lIconResId, 0, 0, 0);
	}

	/**
	 * Each getter sets its button to VISIBLE as a side effect, then returns it so the caller can
	 * attach a listener.
	 */
	public ImageButton getImageBack() {
		ImageButton image = (ImageButton) mW.findViewById(R.id.image_back);
		image.setVisibility(View.VISIBLE);
		return image;
	}

	public ImageButton getImageButton1() {
		ImageButton image = (ImageButton) mW.findViewById(R.id.image_button1);
		image.setVisibility(View.VISIBLE);
		return image;
	}

	public ImageButton getImageButton2() {
		ImageButton image = (ImageButton) mW.findViewById(R.id.image_button2);
		image.setVisibility(View.VISIBLE);
		return image;
	}

	public ImageButton getImageButton3() {
		ImageButton image = (ImageButton) mW.findViewById(R.id.image_button3);

		image.setVisibility(View.VISIBLE);
		return image;
	}


	public static interface MenuClickListener {
	    public void OnClick(View v);
	}

	 public static class MyPopupMenu extends PopupWindow {

		 private List<DialogItemBean> mMenuItems;

		public interface OnPopupSelectionListener {
			/**
			 * 選択アイテムが選ばれた時のイベントリスナー
			 * @param position 選ばれた選択アイテムのシーケンシャル番号
			 * @param id  選ばれた選択アイテムの固有ID
			 */
			public void onSelection(int position, long id);
		}
		OnPopupSelectionListener mOnPopupSelectionListener;
		private final View mParent;
		private final Context mContext;

		public void setOnPopupSelectionListener(OnPopupSelectionListener mOnPopupSelectionListener) {
			this.mOnPopupSelectionListener = mOnPopupSelectionListener;
		}

		/**
		 * The adapter is built from this list inside showPopupView, so the items must be set
		 * before the popup is shown.
		 */
		public void setmMenuItems(List<DialogItemBean> menuItems) {
			mMenuItems = menuItems;
		}

		public MyPopupMenu(Context context, View parent) {
			super(parent);
			mParent = parent;
			mContext = parent.getContext();
		}
		
		 public void showPopupView() {
			 // Defaults to a width of 200 dip and a text size of 14.
			 showPopupView(200,14F);
		    }

		public void showPopupView(int width,float fontsize) {
			this.setAnimationStyle(android.R.style.Animation_Dialog);
			this.setBackgroundDrawable(ResouceValue.getDrawable(mContext, R.drawable.popmenu_bg));
			ListView listView = new ListView(mContext);
			// A transparent cache colour hint stops the list from painting a solid colour over the
			// popup background while it scrolls.
			listView.setCacheColorHint(0x00000000);
			this.setContentView(listView);
			// Converts dip to pixels, e.g. 200 dip at density 1.5 gives 300 px; getWidth() later
			// reuses that pixel value for positioning.
			this.setWidth(dipToPixel(mContext,width));
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			DialogAdapter menuAdapter = new DialogAdapter(mContext,mMenuItems);
			menuAdapter.setTextSize(fontsize);
			listView.setAdapter(menuAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The popup is closed before the selection listener runs.
					dismiss();
					if (mOnPopupSelectionListener != null) {
						mOnPopupSelectionListener.onSelection(position, id);
					}
				}
			});
			listView.setOnKeyListener(mKeyListener);
			// The popup must be focusable for the list to receive the key events that mKeyListener
			// handles.
			this.setFocusable(true);
			this.setTouchable(true);
			this.setOutsideTouchable(false);
			showAtLocation(this.getWidth());
		}

		private void showAtLocation(int menuWidth) {
			int[] targetPos = new int[2];
			// x = parent left + parent width − menu width, which lines up the popup's right edge
			// with the parent's right edge, and y places it just below the parent. E.g. a parent
			// at (600,40) that is 80×48 with a 300 px menu gives (380,88).
			mParent.getLocationInWindow(targetPos);
			super.showAtLocation(mParent, Gravity.NO_GRAVITY, targetPos[0] + mParent.getWidth() - menuWidth,
					targetPos[1] + mParent.getHeight());
		}

		private int dipToPixel(Context context, int dip) {
			DisplayMetrics dm = new DisplayMetrics();
			// The context comes from the parent view in the constructor, so the parent must belong
			// to an Activity context or this cast throws ClassCastException.
			Activity activity = (Activity) context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return  Math.round(dm.density * dip);
		}

	    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
	    	@Override
	    	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
	    		boolean ret = false;
	    		// Back or Home closes the popup and returns true so the key is consumed; any other
	    		// key returns false and passes on.
	    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
	    				event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
	    			dismiss();
	    			ret = true;
	    		}
	    		return(ret);
	    	}
	    };
	 }

}
