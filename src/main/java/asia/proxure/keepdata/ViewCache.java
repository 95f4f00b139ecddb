/*
 * Finds the ImageView with the given id inside baseView on the first call to getImageView, then
 * keeps it so later calls skip the lookup.
 */
package asia.proxure.keepdata;

import android.view.View;
import android.widget.ImageView;

/**
 * ImageViewのChache用クラス。
 */
public class ViewCache {
	/** ViewCache */
    private ImageView imageView;
    
    /** BaseView */
    private View baseView;
	/** identification number */
    private int id;

    /**
     * constructor
     */
    public ViewCache(View baseView, int id) {
        this.baseView = baseView;
        this.id = id;
    }

    /**
     * ImageView取得
     */
    public ImageView getImageView() {
        if (imageView == null) {
        	imageView = (ImageView) baseView.findViewById(id);
        }
        return imageView;
    }
}
