/*
 * Static helpers: one rewrites a file's EXIF block by loading it and saving it back, printing any
 * error, and the other asks an activity to rebuild its options menu.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.media.ExifInterface;

public class AppVersionHelper {

	public static void exifFormat(String filePath) {

			try {

				ExifInterface exifInterface = new ExifInterface(
						filePath);

				exifInterface.saveAttributes();

			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	public static void refreshOptionsMenu(Activity context) {

			context.invalidateOptionsMenu();

	}
}
