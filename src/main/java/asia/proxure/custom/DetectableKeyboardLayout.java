/*
 * Detects the soft keyboard opening or closing by comparing, on each measure pass, the height the
 * parent now offers with the height the layout currently has. A drop larger than the threshold is
 * reported as shown, and a rise larger than it is reported as hidden. The callbacks run later on
 * the view's handler, not inside onMeasure.
 */
package asia.proxure.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import asia.proxure.keepdata.util.AppCommon;

public class DetectableKeyboardLayout extends LinearLayout{
    private KeyboardListener keyboardListener;

    private float min_keyboard_height = 200f;

    public void setKeyboardListener(KeyboardListener keyboardListener){
    	// The threshold is scaled only here, so it stays at an unscaled 200 until a listener is
    	// set; at a scaled density of 2 it becomes 400 pixels.
    	min_keyboard_height = 200f * AppCommon.getScaledDensity();
        this.keyboardListener = keyboardListener;
    }

    public DetectableKeyboardLayout(Context context){
        super(context);
    }

    public DetectableKeyboardLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (keyboardListener != null){
            int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
            final int actualHeight = getHeight();
            // A positive difference means the layout is being made shorter: a current height of
            // 1200 and an offered height of 800 give 400, which passes a threshold of 400 only if
            // it is larger.
            final int difference = actualHeight - proposedheight;

            // A current height of 0 means no layout has happened yet, so the first measure pass is
            // skipped.
            if (difference != 0 && actualHeight != 0){
            	
                getHandler().post(new Runnable(){
                	
                    @Override 
                    public void run(){
                        if (difference > min_keyboard_height){
                            keyboardListener.onKeyboardShown();
                        }else if (difference < -min_keyboard_height){
                            keyboardListener.onKeyboardHidden();
                        }
                    }
                });
            }
        }
    }

    public interface KeyboardListener{
        public void onKeyboardShown();
        public void onKeyboardHidden();
    }
}
