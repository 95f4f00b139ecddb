/*
 * Reads a JPEG's Exif block once at construction, then decodes and rewrites its user comment and
 * GPS tags with Sanselan. The comment is stored as a small XML document whose name and description
 * texts are encoded as space-separated character codes. descriptionXml builds that document,
 * saveComment writes it with a fixed prefix into the UserComment tag, and getComment reads it back
 * and decodes it. The parsed Exif in mTiffExif is shared by every reader and writer. At save time,
 * mSaveGps decides whether existing coordinates are kept, dropped, or filled from the device's
 * current position.
 */
package asia.proxure.keepdata;

import android.location.Location;
import android.util.Xml;

import asia.proxure.keepdata.util.LocalPositionManager;
import asia.proxure.keepdata.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.GPSTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CameraExifInfoUtils {

	// Logタグ
	private static final String LOG_TAG = "CameraExifInfoUtils";

	/**
	 * Parsed Exif of the source image; stays null when no JPEG metadata could be read, in which
	 * case saveComment starts from an empty tag set and getComment's Exif lookups end in its catch
	 * block.
	 */
	private TiffImageMetadata mTiffExif = null;
	
	// 位置情報の保存　可否
	private boolean mSaveGps = false; 
	// 位置情報の有無
	private boolean mHasGps = false;
	
	/**
	 * Comment string last seen by getComment, after quote stripping but before XML decoding; null
	 * until getComment runs.
	 */
	private String mUserComment = null;

	// コンストラクタ
	public CameraExifInfoUtils(String inputFilePath){

		// An exception before mTiffExif is assigned leaves it null and both GPS flags false; it is
		// only logged.
		try{
			File jpgFile = new File(inputFilePath);

			// jpegExifInfoの取得
			IImageMetadata metadata = Sanselan.getMetadata(jpgFile);
			JpegImageMetadata jpegMetadata = (JpegImageMetadata)metadata;
			// A null result triggers one attempt to repair the file's Exif layout in place, after
			// which the same path is read again; a second null gives up with mTiffExif null.
			if(jpegMetadata == null){
				//exifのフォーマット修正
				AppVersionHelper.exifFormat(inputFilePath);

				jpgFile = new File(inputFilePath);
				metadata = Sanselan.getMetadata(jpgFile);
				jpegMetadata = (JpegImageMetadata)metadata;
				if(jpegMetadata == null){ 
					mTiffExif = null;
					Log.e(LOG_TAG,"jpegMetadataはNULLです。");
					return;
				}
			}
			mTiffExif = jpegMetadata.getExif();

			// 位置情報の有無
			TiffField tField = mTiffExif.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE);
			// The presence of a longitude tag alone counts as having GPS, and by default a save
			// keeps whatever the image already had until setGpsInfo changes mSaveGps.
			mHasGps = (tField != null) ? true : false;
			mSaveGps = mHasGps;
		}catch (Exception exce) {
			exce.printStackTrace();
			Log.e(LOG_TAG, "Get TiffExif failed!");
		}
	}

	/**
	 * Overrides the default taken from the image; it is consulted only later, by setGpsInfos
	 * during saveComment.
	 */
	public void setGpsInfo(boolean inflg) {
		mSaveGps = inflg;
	}

	public boolean saveGpsInfo() {
		return mSaveGps;
	}

	public boolean hasGpsInfo() {
		return mHasGps;
	}

	public String getUserComment() {
		return mUserComment;
	}

	/*--------------------------------------------------------------------------------
	 * getComment
	 * Exif「UserComment」を取得します。
	--------------------------------------------------------------------------------*/
	public String[] getComment(String orgComment) {
		// Index 0 receives the decoded name and index 1 the decoded description; an entry stays
		// null when its element is absent, and on any exception the array is returned with
		// whatever was filled so far.
		String[] strComment = new String[2]; 
		try {
			mUserComment = ""; 

			// A non-empty caller string is parsed directly, skipping both the Exif lookup and the
			// quote stripping; a null caller string leaves mUserComment null, so nothing is parsed
			// and both entries stay null.
			if (!"".equals(orgComment)) {
				mUserComment = orgComment;
			} else {
			
				// Exifから取得
				TiffField tField = mTiffExif.findField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
				// Without a UserComment tag the XP comment tag is read instead; if that is missing
				// too, the dereference throws and the catch returns the empty array.
				if (tField == null) {
					byte[] bytData = (byte[])mTiffExif.findField(ExifTagConstants.EXIF_TAG_XPCOMMENT).getValue();
					byte[] outData = new byte[bytData.length / 2] ;

					// Keeps only the bytes at even indexes, halving the length: six bytes b0..b5
					// become b0 b2 b4, which are then decoded as UTF-8.
					for (int i = 0; i< bytData.length ; i+=2) {
						outData[i/2] = bytData[i];
					}
					mUserComment = new String(outData, "UTF-8");
				}
				else 
				{
					mUserComment = tField.getValueDescription();
				}
			
				// Returns early with two null entries when neither tag yields any text.
				if (mUserComment == null || "".equals(mUserComment)) return strComment;

				// 取得すたデータの先頭が「'」の場合、カット
				if (mUserComment.charAt(0) == '\'') {
					// Drops both the first and the last character, so a value read as '<x/>'
					// wrapped in quotes becomes <x/>.
					mUserComment = mUserComment.substring(1, mUserComment.length() -1);
				}
			}
			
			// xml解析
			if (mUserComment != null && !"".equals(mUserComment)) {
				// PULL PARSER xml解析
				XmlPullParser xmlPullParser = Xml.newPullParser();
				// Holds the name of the most recent start tag; it is not cleared at end tags, so a
				// TEXT event is attributed to the last element opened.
				String startTag = "";
				xmlPullParser.setInput(new StringReader(mUserComment));

				// ドキュメントの終わりまで
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) { 
					// 要素の開始時
					case XmlPullParser.START_TAG:
						startTag = xmlPullParser.getName();     // タグ名
						break;
					// Text under name or description is decoded from space-separated codes by
					// ascIIToString, e.g. "72 105" becomes "Hi"; text under any other tag is
					// ignored.
					case XmlPullParser.TEXT:
						if ("name".equals(startTag)) {
							strComment[0] = ascIIToString(xmlPullParser.getText()); // 値  
						} else if ("description".equals(startTag)) {
							strComment[1] = ascIIToString(xmlPullParser.getText()); // 値  
						}
					default:
						break;
					}

					eventType = xmlPullParser.next();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(LOG_TAG, "userComment xml paser failed!");
		} 
		
		return strComment;
	}

	/*--------------------------------------------------------------------------------
	 * saveComment
	 * 画像のコメントと位置情報を保存します。
	--------------------------------------------------------------------------------*/
	public void saveComment(String srcFileName, String sSaveFile, String userComment) {

		// Existing tags are copied from mTiffExif when available, so only UserComment and the GPS
		// fields change in the written file.
		BufferedOutputStream bos = null;
		try {
			File jpgFile = new File(srcFileName);

			TiffOutputSet outputSet = null;
			if (mTiffExif != null) {
				// Exif情報書き込む
				outputSet = mTiffExif.getOutputSet();
			}

			// If file does not contain any exif metadata, we create an empty set of exif metadata. Otherwise, we keep all of the other existing tags.
			if (outputSet == null){
				outputSet = new TiffOutputSet();
			}

			// Define "ASCII" prefix
			byte[] prefixByte = {(byte)0x41, (byte)0x53, (byte)0x43, (byte)0x49, (byte)0x49, (byte)0x00, (byte)0x00, (byte)0x00};
			// getBytes uses the platform default charset; the field is the eight prefix bytes
			// followed by these bytes, so a 10-byte comment gives an 18-byte field.
			byte[] commentByte = userComment.getBytes();

			byte[] contentByte = new byte[prefixByte.length + commentByte.length];

			System.arraycopy(prefixByte, 0, contentByte, 0, prefixByte.length);
			System.arraycopy(commentByte, 0, contentByte, prefixByte.length, commentByte.length);
			
			// Declared as type UNDEFINED with a count equal to the total byte length, prefix
			// included.
			TiffOutputField field = new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT, ExifTagConstants.FIELD_TYPE_UNDEFINED, contentByte.length, contentByte);

			TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
			// Removing first keeps exactly one UserComment entry when the source already had one.
			exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
			exifDirectory.add(field);


			// The GPS tags must be settled here, because ExifRewriter serializes the whole output
			// set in a single pass below.
			setGpsInfos(outputSet);

			boolean isDeleteFile = false;
			String destfileName;
			// Without a destination, output goes to a sibling file with "(1)" appended, e.g.
			// /x/a.jpg becomes /x/a.jpg(1), which then replaces the source by delete and rename.
			if(sSaveFile != null) {
				destfileName = sSaveFile;
			} else {
				destfileName = srcFileName + "(1)";
				isDeleteFile = true;
			}
			File  destFile = new File(destfileName);
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			// Copies the image data of the source unchanged and swaps in the Exif segment built
			// from outputSet.
			new ExifRewriter().updateExifMetadataLossless(jpgFile, bos, outputSet);
			if(isDeleteFile) {
				jpgFile.delete();
				destFile.renameTo(jpgFile);
			}
		}catch (Exception exce) {
			exce.printStackTrace();
		}finally {
			try {
				bos.close();
			} catch (Exception exce) {
				exce.printStackTrace();
			}
		}
	}

	/**
	 * Chooses the GPS tags from two inputs: whether the source already had a longitude with a
	 * reference letter, and mSaveGps.
	 */
	private void setGpsInfos(TiffOutputSet outputSet) throws ImageWriteException, InterruptedException {
		TiffOutputDirectory gpsDirectory = outputSet.getOrCreateGPSDirectory();

		String longtiudeRef = "";
		TiffOutputField gField = null;
		
		Double[] longtiude = new Double[3];
		// An empty reference means no usable longitude was found in the source Exif, which
		// includes the case where mTiffExif is null.
		longtiudeRef =  getGpsInfo(longtiude);

		if (!"".equals(longtiudeRef)) {
			// Existing longitude fields are cleared first; when saving they are re-added from the
			// values just read, so the longitude is kept as it was and the latitude tags stay
			// untouched.
			gpsDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF);
			gpsDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE);

			if (mSaveGps) {
				gField = TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF, outputSet.byteOrder, longtiudeRef);
				gpsDirectory.add(gField);

				gField = TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE, outputSet.byteOrder, longtiude);
				gpsDirectory.add(gField);
			} else {
				// Not saving strips the latitude as well, so both coordinates are removed.
				gpsDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LATITUDE_REF);
				gpsDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LATITUDE);
			}
		} else {
			if (mSaveGps) {
				// 画像に位置情報がない場合は位置情報とる
				// 位置情報の取得が完了する（１０秒待つ）
				if (LocalPositionManager.locationStatus == -1) {
					Thread.sleep(1000 * 10);
				}

				if (LocalPositionManager.locationStatus == 0) {
					// 緯度
					String latitudeRef = (LocalPositionManager.latitude < 0.0) ? "S" : "N";
					gField =  TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LATITUDE_REF, outputSet.byteOrder, latitudeRef);
					gpsDirectory.add(gField);

					String[] strLatitude = Location.convert(Math.abs(LocalPositionManager.latitude), Location.FORMAT_SECONDS).split(":");
					gField =  TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LATITUDE, outputSet.byteOrder, new Double[]{new Double(strLatitude[0]), new Double(strLatitude[1]), new Double(strLatitude[2])});
					gpsDirectory.add(gField);

					// 経度
					longtiudeRef = (LocalPositionManager.longitude < 0.0) ? "W" : "E";
					gField =  TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF, outputSet.byteOrder, longtiudeRef);
					gpsDirectory.add(gField);

					String[] strLatlong = Location.convert(Math.abs(LocalPositionManager.longitude), Location.FORMAT_SECONDS).split(":");
					gField =  TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE, outputSet.byteOrder, new Double[]{new Double(strLatlong[0]), new Double(strLatlong[1]), new Double(strLatlong[2])});
					gpsDirectory.add(gField);
				}
			}
		}
	}
	
	/**
	 * Fills the caller's three-element array with the values of the existing longitude and returns
	 * its reference letter; any failure, such as a missing field, is printed and yields "", which
	 * setGpsInfos treats as no GPS.
	 */
	private String getGpsInfo(Double[] longtiude) {
		String longtiudeRef = "";
		try {
			TiffField gField = mTiffExif.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE);
			double[] dValue = gField.getDoubleArrayValue();

			longtiude[0] = new Double(dValue[0]);
			longtiude[1] = new Double(dValue[1]);
			longtiude[2] = new Double(dValue[2]);
			longtiudeRef = mTiffExif.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF).getStringValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return longtiudeRef;
	}

	/*--------------------------------------------------------------------------------
	 * stringToAscII
	 * 文字列型のパラメータをASCIIコードに変換します。
	--------------------------------------------------------------------------------*/
	private String stringToAscII(String inParam) {
		// Encodes each char as its decimal code, separated by spaces: "Ab" becomes "65 98", and
		// null yields "".
		if (inParam != null) {
			StringBuffer strOut = new StringBuffer();
			char[] chars = inParam.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (i == 0) {
					strOut.append((int)chars[i]);
				} else {
					strOut.append(" " + (int)chars[i]);
				}
			}
			return strOut.toString();
		} else {
			return "";
		}
	}

	/*--------------------------------------------------------------------------------
	 * ascIIToString
	 * ASCIIコードを文字列に変換します。
	--------------------------------------------------------------------------------*/
	private String ascIIToString(String inParam) {
		if (inParam != null) {
			// The inverse of stringToAscII: each space-separated token is parsed as a code, and a
			// token that is not a number becomes a space, e.g. "72 x 105" gives "H i"; an empty
			// input therefore gives a single space.
			String[] chars = inParam.split(" ");

			char[] outChars = new char[chars.length];
			for (int i = 0; i < chars.length; i++) {
				try {
					outChars[i] = (char)Integer.parseInt(chars[i]);
				} catch (Exception e) {
					outChars[i] = ' ';
				}
			}
			return String.valueOf(outChars);
		} else {
			return "";
		}
	}

	/*--------------------------------------------------------------------------------
	 * descriptionXml
	 * 画像ファイル名、説明を画像のコメント用xmlドキュメントに変換します。
	--------------------------------------------------------------------------------*/
	public String  descriptionXml(String fname, String comment) {
		// Returns "" only when both arguments are empty or the serializer fails; otherwise it
		// builds an XML declaration and an ImageDescription element holding name and description.
		// Both texts are encoded by stringToAscII, so the parser in getComment sees only digits
		// and spaces.
		String strXml = "";
		if (!"".equals(fname) || !"".equals(comment)) {
			XmlSerializer xmlSaz = Xml.newSerializer(); 
			StringWriter xmlWriter = new StringWriter();
			try {
				xmlSaz.setOutput(xmlWriter);
				xmlSaz.startDocument("UTF-8", true);

				xmlSaz.startTag("", "ImageDescription"); 
				xmlSaz.startTag("", "name"); 
				xmlSaz.text(stringToAscII(fname));
				xmlSaz.endTag("", "name");
				xmlSaz.startTag("", "description");
				xmlSaz.text(stringToAscII(comment));
				xmlSaz.endTag("", "description");
				xmlSaz.endTag("", "ImageDescription");

				xmlSaz.endDocument();

				strXml = xmlWriter.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return strXml;
	}

}
