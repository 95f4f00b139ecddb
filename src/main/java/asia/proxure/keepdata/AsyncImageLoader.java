/*
 * Base loader that holds a key-to-drawable cache, a callback for each key and a halt flag.
 * loadDrawable returns a cached drawable at once. Otherwise it registers the caller's callback,
 * creates the handler through which subclass threads deliver results, and returns null. Subclasses
 * start the loading threads and fill the cache.
 */
package asia.proxure.keepdata;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class AsyncImageLoader {
	/**
	 * The context is static, so the most recently built loader sets it for all of them.
	 */
	protected static Context context;
	protected HashMap<String, Drawable> imageCache;
	protected HashMap<String, ImageCallback> imageCallbacks;
	protected boolean halt_ = false;
	protected Handler handler;


	public AsyncImageLoader(Context context) {
		AsyncImageLoader.context = context;
		imageCache = new HashMap<String, Drawable>();
		imageCallbacks = new HashMap<String, ImageCallback>();
	}
	public void halt(){
		halt_ = true;
	}
	public void reStart(){
		halt_ = false;
	}
	
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A cached null also counts as a hit. The loader threads fill the cache under the same lock.
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		
		// A later request for the same key replaces the earlier callback, and only the last one is
		// called.
		imageCallbacks.put(imageUrl, imageCallback);
		
		// Each uncached request replaces the handler. A Handler built without arguments binds to
		// the calling thread's Looper, so callbacks run on that thread, usually the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				MessageItem msgItem = (MessageItem)message.obj;
				if (imageCallbacks.containsKey(msgItem.getImageUrl())) {
					ImageCallback imageCallback = imageCallbacks
							.get(msgItem.getImageUrl());
					imageCallback.imageLoaded(msgItem.getDrawable(), msgItem.getImageUrl());
				}
			}
			
		};
		return null;
	}
	
	/**
	 * This static method is hidden, not overridden, by the subclass's method of the same name, and
	 * here it always returns null.
	 */
	public static Drawable loadImageFromUrl(String who) {
		return null;
	}
	
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	
	/**
	 * Message payload that pairs a cache key with its loaded drawable, which may be null.
	 */
	class MessageItem {
		private String imageUrl;

		public MessageItem() {
			
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
		
		public Drawable getDrawable() {
			return this.drawable;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		
		public String getImageUrl() {
			return this.imageUrl;
		}
		
		
		private Drawable drawable;
	}
}
