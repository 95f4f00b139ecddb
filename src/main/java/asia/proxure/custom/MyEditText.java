/*
 * A compound field that inflates a layout holding a title label, an editable box and a read-only
 * label. setMyEditText fills the title and configures the box, and in view mode 4 it hides the box
 * and shows the value as plain text instead. getEditText always reads the box, even when it is
 * hidden.
 */
package asia.proxure.custom;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fendelia.R;

public class MyEditText extends LinearLayout{
	
	private TextView tvTitle;
	private EditText etValue;
	private TextView tvValue;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.custom_edittext, this);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		etValue = (EditText) view.findViewById(R.id.etValue);
		tvValue = (TextView) view.findViewById(R.id.tvValue);
		
		// A press makes the box focusable again, and returning false lets the EditText still
		// handle the touch itself.
		etValue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View etView, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					etView.setFocusable(true);
					etView.setFocusableInTouchMode(true);
					break;
				default:
					break;
				}
				
				return false;
			}
		});
		
	}

	/**
	 * The title is a string resource id. The box is filled and configured in every mode, so in
	 * mode 4 getEditText still returns the value that was passed in.
	 */
	public void setMyEditText(
			int viewMode,
			int title,
			String value,
			int inputType, 
			int maxLength, 
			boolean singleLine) {
		
		setTitle(title);
		
		setEditText(value, inputType, maxLength, singleLine);

		// view mode 4: read-only display
		if (viewMode == 4) {
			setTextValue(value);
		}
		
	}
	
	private void setTitle(int resid ) {

		tvTitle.setText(resid);

	}
	
	private void setTextValue(String value) {
		
		tvValue.setText(value);
		tvValue.setVisibility(View.VISIBLE);
		etValue.setVisibility(View.GONE);
		
	}
	
	private void setEditText(String value, int inputType, int maxLength, boolean singleLine) {
		
		etValue.setText(value);

		etValue.setInputType(inputType);
		// This replaces any filters already on the box with this single length limit.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLength);
		etValue.setFilters(filters);
		
		etValue.setSingleLine(singleLine);
		
	}

	public String getEditText() {
		
		// Surrounding spaces are dropped, so "  ab " comes back as "ab".
		return etValue.getText().toString().trim();
		
	}
	
}
