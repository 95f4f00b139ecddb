package asia.proxure.keepdata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListAdapter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Test;
import org.robolectric.Robolectric;

import asia.proxure.keepdata.util.ConstUtils;

public class ScratchT4Test extends StandInTest {

	static String codes(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) sb.append(sb.length() > 0 ? " " : "").append((int) c);
		return sb.toString();
	}

	File photo(String path, int color, String title, String comment) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		TiffOutputSet exif = new TiffOutputSet();
		exif.setGPSInDegrees(139.75, 35.68);
		byte[] xml = ("ASCII\0\0\0<ImageDescription><name>" + codes(title) + "</name><description>" + codes(comment)
				+ "</description></ImageDescription>").getBytes("UTF-8");
		exif.getOrCreateExifDirectory().add(new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT,
				ExifTagConstants.FIELD_TYPE_UNDEFINED, xml.length, xml));
		File f = new File(tmp.getRoot(), "storage/files/my" + path);
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			new ExifRewriter().updateExifMetadataLossless(jpg.toByteArray(), os, exif);
		}
		return f;
	}

	static void dump(ListActivity a) {
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			PictureFolderStatus p = (PictureFolderStatus) ad.getItem(i);
			System.out.println("  row " + i + ": " + p.getName() + " id=" + p.getFolderId());
		}
	}

	static void click(ListActivity a, String name) {
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (name.equals(((PictureFolderStatus) ad.getItem(i)).getName())) {
				ad.getView(i, null, a.getListView()).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static void pick(String prefix) {
		android.widget.PopupWindow w = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView lv = (android.widget.ListView) w.getContentView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String n = ((DialogItemBean) lv.getAdapter().getItem(i)).getItemName();
			System.out.println("  menu " + n);
			if (n.startsWith(prefix)) { lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i); return; }
		}
		throw new AssertionError("no menu " + prefix);
	}

	@Test
	public void album() throws Exception {
		photo("/Photos/2024/05/20/DSC00001.jpg", Color.RED, "Harbour", "Boats at dawn");
		photo("/Photos/2024/05/20/DSC00002.jpg", Color.BLUE, "Hill", "Windy");
		Intent in = new Intent(ctx, AlbumPictureFolderView.class).putExtra("OPEN_MODE", 0).putExtra("MODE_TYPE", ConstUtils.ALBUM_LIST_ID);
		AlbumPictureFolderView a = Robolectric.buildActivity(AlbumPictureFolderView.class, in).setup().get();
		waitFor(() -> a.getListAdapter() != null);
		for (String n : new String[] {"Album", "2024", "05", "20"}) {
			Object before = a.getListAdapter();
			click(a, n);
			waitFor(() -> a.getListAdapter() != before);
			dump(a);
		}
		System.out.println(Screens.texts(a.getWindow().getDecorView()));
		click(a, "DSC00001.jpg");
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT " + next);
		AlbumPageView pv = Robolectric.buildActivity(AlbumPageView.class, next).setup().get();
		try { waitFor(() -> !"".equals(((android.widget.TextView) pv.findViewById(jp.co.fendelia.R.id.txtFileName)).getText().toString())); } catch (Throwable t) { System.out.println("TIMEOUT"); }
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + (d == null ? "" : Screens.texts(d.getWindow().getDecorView())));
		System.out.println(Screens.texts(pv.getWindow().getDecorView()));
		pv.findViewById(jp.co.fendelia.R.id.btnAction3).performClick();
		waitFor(() -> true);
		Thread.sleep(1500); waitFor(() -> true);
		pv.findViewById(jp.co.fendelia.R.id.ib_more_menu).performClick();
		pick("Edit");
		android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("comment dialog " + Screens.texts(dlg.getWindow().getDecorView()));
		((android.widget.EditText) dlg.findViewById(jp.co.fendelia.R.id.edtComment)).setText("Boats at noon");
		dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new asia.proxure.keepdata.db.DataBaseConfig(ctx).getUploadList().isEmpty());
		for (asia.proxure.keepdata.db.DTBean.UploadTb u : new asia.proxure.keepdata.db.DataBaseConfig(ctx).getUploadList()) System.out.println("QUEUE " + u.getLocalpath() + " -> " + u.getCloudpath());
		Intent svc = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("SERVICE " + svc);
		Robolectric.buildService(HandleService.class, svc).create();
		waitFor(() -> new asia.proxure.keepdata.db.DataBaseConfig(ctx).getUploadList().isEmpty());
		CameraExifInfoUtils ex = new CameraExifInfoUtils(new File(tmp.getRoot(), "storage/files/my/Photos/2024/05/20/DSC00001.jpg").getPath());
		System.out.println("ON STANDIN " + java.util.Arrays.toString(ex.getComment("")) + " gps=" + ex.hasGpsInfo());
		HandleService.stopUploadThread(true);
		pv.findViewById(jp.co.fendelia.R.id.btnAction2).performClick();
		waitFor(() -> true); Thread.sleep(1000); waitFor(() -> true);
		Screens.save(pv.getWindow().getDecorView(), new File("/tmp/b-t4/page2.png"));
		System.out.println("NAME " + ((android.widget.TextView) pv.findViewById(jp.co.fendelia.R.id.txtFileName)).getText());
	}
}
