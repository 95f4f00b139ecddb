package asia.proxure.keepdata;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Test helper: JPEG photos as a camera writes them, with a place (EXIF GPS) and the comment the app keeps in
 * EXIF UserComment ("ASCII\0\0\0" + <ImageDescription><name/><description/></ImageDescription>, each
 * character written as its decimal code), and what a stored photo holds.
 */
public final class Photos {
	private Photos() {}

	/** A 64x48 JPEG of one colour, taken at lon/lat (none if NaN); with a title and comment unless title is null. */
	static byte[] jpeg(int color, double lon, double lat, String title, String comment) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream plain = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, plain);
		if (Double.isNaN(lon)) return plain.toByteArray();
		TiffOutputSet exif = new TiffOutputSet();
		exif.setGPSInDegrees(lon, lat);
		if (title != null) {
			byte[] c = ("ASCII\0\0\0<ImageDescription><name>" + codes(title) + "</name><description>" + codes(comment)
					+ "</description></ImageDescription>").getBytes("US-ASCII");
			exif.getOrCreateExifDirectory().add(new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT,
					ExifTagConstants.FIELD_TYPE_UNDEFINED, c.length, c));
		}
		new ExifRewriter().updateExifMetadataLossless(plain.toByteArray(), out, exif);
		return out.toByteArray();
	}

	private static String codes(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) sb.append(sb.length() > 0 ? " " : "").append((int) c);
		return sb.toString();
	}

	private static TiffImageMetadata exif(File f) throws Exception {
		return ((JpegImageMetadata) Sanselan.getMetadata(f)).getExif();
	}

	/** "title / comment" of a stored photo's UserComment. */
	static String comment(File f) throws Exception {
		Object v = exif(f).findField(ExifTagConstants.EXIF_TAG_USER_COMMENT).getValue();
		String xml = v instanceof byte[] ? new String((byte[]) v, "US-ASCII") : String.valueOf(v);
		return text(xml, "name") + " / " + text(xml, "description");
	}

	private static String text(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([0-9 ]*)</" + tag + ">").matcher(xml);
		StringBuilder sb = new StringBuilder();
		if (m.find()) for (String n : m.group(1).split(" ")) if (!n.isEmpty()) sb.append((char) Integer.parseInt(n));
		return sb.toString();
	}

	/** 'r', 'g' or 'b': the colour in the middle of a shown image ('-' when none is shown). */
	public static char colour(Drawable d) {
		if (!(d instanceof BitmapDrawable)) return '-';
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 ? 'r' : Color.green(c) > 200 ? 'g' : Color.blue(c) > 200 ? 'b' : '?';
	}

	/** "lon,lat" of a stored photo's EXIF GPS, to 4 places. */
	static String place(File f) throws Exception {
		TiffImageMetadata.GPSInfo gps = exif(f).getGPS();
		return String.format("%.4f,%.4f", gps.getLongitudeAsDegreesEast(), gps.getLatitudeAsDegreesNorth());
	}
}
