/*
 * A LinearLayout for list-row children that skips becoming pressed while its parent view is
 * already pressed, so touching the row does not also show this child as pressed; releasing still
 * passes through.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BaseListSubItem extends LinearLayout {

	public BaseListSubItem(Context context) {
		super(context);
	}
    
	public BaseListSubItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	public BaseListSubItem(Context context, AttributeSet attrs ,int markerid) {
		super(context, attrs, markerid);
	}
	
	/**
	 * 親Viewが押下中の場合は押下状態を反映しない
	 */
	@Override
	public void setPressed(boolean pressed) {
		if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
