/*
 * ListView adapter that builds rows for a list of DialogItemBean from the dialog_list_row layout,
 * reusing a recycled row view when one is passed in. On each getView call the icon, name, detail
 * and colours are set from the bean and the adapter's settings, so a recycled view does not keep
 * the previous row's look. The setters change fields that are read only inside getView, so they
 * affect rows rendered after the change. When checkboxes are shown, ticking one writes the state
 * into the bean and then calls the registered OnClickListener.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fendelia.R;

/**
 * ダイアログ用のアダプタ
 */
public class DialogAdapter extends BaseAdapter {
	/** CheckBoxの表示状態 */
	public enum CheckBoxStatus {
		GONE, INVISIBLE, VISIBLE
	}
	/**
	 * Only GONE is tested in getView. INVISIBLE and VISIBLE take the same branch, which sets the
	 * checked state and attaches the listener.
	 */
	private CheckBoxStatus checkBoxStatus = CheckBoxStatus.GONE;

	private OnClickListener mClickListener;

	/** 表示するアイテム */
	private List<DialogItemBean> mDialogList;

	private LayoutInflater inflater;

	/** テキストサイズ */
	private float textSize = 20;
	
	/** テキストカラー */
	private int textColor = Color.BLACK;

	/** アイテム詳細表示フラグ */
	private boolean dispDetail = false;

	/**
	 * Keeps the caller's list reference, so later changes to that list show up in getCount and
	 * getView. A null list makes getCount throw.
	 */
	public DialogAdapter(Context context, List<DialogItemBean> list) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDialogList = list;
	}

	@Override
	public final int getCount() {
		return mDialogList.size();
	}

	@Override
	public final Object getItem(int position) {
		return mDialogList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when earlier items are added
		// or removed.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled beans are reported here so the ListView does not treat them as selectable;
		// getView also greys them out.
		return mDialogList.get(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.dialog_list_row, null);
		} else {
			view = convertView;
		}

		final DialogItemBean dialogItem = mDialogList.get(position);

		ImageView iv = (ImageView) view.findViewById(R.id.itemIcon);

		TextView tv = (TextView) view.findViewById(R.id.itemName);
		tv.setTextSize(textSize);
		tv.setText(dialogItem.getItemName());

		// Visibility is set in both branches because a recycled view may still carry the previous
		// row's icon state.
		if (dialogItem.getItemIcon() != null) {
			iv.setImageDrawable(dialogItem.getItemIcon());
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

		TextView tvItemDetail = (TextView) view.findViewById(R.id.itemDetail);
		// A null detail passes this test and is shown as empty text. For example, with dispDetail
		// true, a detail of "" hides the view, while null shows it blank.
		if (dispDetail && !"".equals(dialogItem.getItemDetail())) {
			tvItemDetail.setVisibility(View.VISIBLE);
			tvItemDetail.setText(dialogItem.getItemDetail());
		} else {
			tvItemDetail.setVisibility(View.GONE);
		}

		// Disabled rows always use grey and 0.4 alpha whatever textColor is. Enabled rows reset
		// alpha and colour, which recycled views need.
		if (!dialogItem.isEnabled()) {
			iv.setAlpha(0.4f);
			tv.setTextColor(Color.GRAY);
			tvItemDetail.setTextColor(Color.GRAY);
		} else {
			iv.setAlpha(1f);
			tv.setTextColor(textColor);
			tvItemDetail.setTextColor(textColor);
		}

		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

		if (checkBoxStatus == CheckBoxStatus.GONE) {
			checkBox.setVisibility(View.GONE);
			checkBox.setClickable(false);
		} else {
			view.setFocusable(true);
			checkBox.setChecked(dialogItem.isChecked());
			// A new listener is attached on every bind and captures this row's bean, so a recycled
			// checkbox updates the bean it currently shows.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					// The bean is updated before the callback, so the listener already sees the
					// new checked state when it reads the list.
					dialogItem.setChecked(isChecked);
					if (mClickListener != null) {
						mClickListener.onClickListener();
					}
				}
			});
		}
		return view;
	}

	/**
	 * クリックリスナー
	 */
	public interface OnClickListener {
		/**
		 * クリックした時のコールバックメソッド
		 */
		public void onClickListener();
	}
	
	/**
	 * クリックリスナーを設定します。
	 * 
	 * @param listener
	 *        クリックリスナー
	 */
	public void setClickListener(OnClickListener listener) {
		this.mClickListener = listener;
	}

	/**
	 * CheckBoxの表示状態を設定します。
	 * 
	 * @param checkBoxStatus
	 *        CheckBoxの表示状態
	 */
	public void setCheckBoxStatus(CheckBoxStatus checkBoxStatus) {
		this.checkBoxStatus = checkBoxStatus;
	}

	/**
	 * テキストのサイズを設定します。
	 * 
	 * @param textSize
	 *        サイズ
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	/**
	 * テキストのカラーを設定します。
	 * 
	 * @param textColor 色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * アイテム詳細を表示するか設定します。
	 * 
	 * @param aDispDetail
	 *        アイテム詳細を表示する場合trueをセット
	 */
	public void setDispDetail(boolean aDispDetail) {
		this.dispDetail = aDispDetail;
		// Enabling detail also sets the text size to 18, overriding an earlier setTextSize.
		// Disabling it leaves the size unchanged, and a later setTextSize still takes effect.
		if (dispDetail) {
			textSize = 18;
		}
	}
}
