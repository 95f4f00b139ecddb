package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.ConstUtils;

/** Job 15: a photo and a video from the camera app, the photo's comment page, and both sent to today's album folder. */
public class CameraTest extends StandInTest {

	/**
	 * Opens the album in its album-list mode and waits for the list adapter, so that the buttons
	 * act on a loaded screen.
	 */
	AlbumPictureFolderView album() throws Exception {
		Intent open = new Intent(ctx, AlbumPictureFolderView.class).putExtra("OPEN_MODE", 0)
				.putExtra("MODE_TYPE", ConstUtils.ALBUM_LIST_ID);
		AlbumPictureFolderView album = Robolectric.buildActivity(AlbumPictureFolderView.class, open).setup().get();
		waitFor(() -> album.getListAdapter() != null);
		return album;
	}

	/** The camera app: writes what it was asked to (EXTRA_OUTPUT), then answers. */
	void shoot(AlbumPictureFolderView album, String action, byte[] data, int result) throws Exception {
		// Taking the request off the queue means each shot uses up the one request that its button
		// made.
		ShadowActivity.IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(action, camera.intent.getAction());
		try (OutputStream os = ctx.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			os.write(data);
		}
		// The result carries no data intent, so the app has to find the shot through the Uri it
		// handed out.
		shadowOf(album).receiveResult(camera.intent, result, null);
	}

	@Test
	public void photoWithCommentAndVideoAreQueuedToTodaysFolderAndSent() throws Exception {
		AlbumPictureFolderView album = album();

		album.findViewById(R.id.btn_camera_image).performClick();
		// The two numbers given to Photos.jpeg come back from Photos.place in the same order with
		// four decimals, as 139.7000,35.6000.
		shoot(album, MediaStore.ACTION_IMAGE_CAPTURE, Photos.jpeg(Color.GREEN, 139.7, 35.6, null, null), Activity.RESULT_OK);
		waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult commentPage = shadowOf(album).getNextStartedActivityForResult();
		// Robolectric only records the comment page intent, so the page is built here from it.
		AlbumPageView page = Robolectric.buildActivity(AlbumPageView.class, commentPage.intent).setup().get();
		page.findViewById(R.id.ib_more_menu).performClick();
		Folders.pick(page.getString(R.string.edit_comment_dialog));
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edtTitle)).setText("Lunch");
		((EditText) edit.findViewById(R.id.edtComment)).setText("Ramen by the station");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !edit.isShowing());
		page.findViewById(R.id.ib_more_menu).performClick();
		Folders.pick(page.getString(R.string.btn_com_save));
		DataBaseConfig db = new DataBaseConfig(ctx);
		// The upload row appears only after Save on the comment page, and the page then finishes.
		waitFor(() -> !db.getUploadList().isEmpty());
		waitFor(page::isFinishing);
		// Back from the comment page the camera starts again; the user is done with photos.
		shadowOf(album).receiveResult(commentPage.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
		// Cancelling the repeated camera request ends the photo loop, so the table still holds one
		// row before the video is taken.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);

		album.findViewById(R.id.btn_camera_video).performClick();
		shoot(album, MediaStore.ACTION_VIDEO_CAPTURE, "3gp video".getBytes(), Activity.RESULT_OK);
		// The video opens no comment page and is queued straight away, bringing the table to two
		// rows.
		waitFor(() -> db.getUploadList().size() == 2);

		// Shots go under /FILE/Photos/ followed by year, month and day folders; the assertions
		// below compare against this prefix.
		String today = "/FILE/Photos/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/";
		List<String> queued = new ArrayList<String>();
		for (DTBean.UploadTb u : db.getUploadList()) queued.add(u.getCloudpath());
		// The photo gets the sequence name DSC00001.jpg, while the video name is DSC, fourteen
		// digits and .3gp.
		assertEquals(today + "DSC00001.jpg", queued.get(0));
		String video = queued.get(1).substring(today.length());
		assertTrue(video, video.matches("DSC\\d{14}\\.3gp"));

		runStartedServices();
		waitFor(() -> db.getUploadList().isEmpty());
		// Dropping the /FILE/ prefix gives the day folder's path inside the My Folder disk copy.
		File day = new File(Folders.area(this, "my"), today.substring("/FILE/".length()));
		File photo = new File(day, "DSC00001.jpg");
		// The title and comment typed on the page are stored in the photo joined by " / ".
		assertEquals("Lunch / Ramen by the station", Photos.comment(photo));
		assertEquals("139.7000,35.6000", Photos.place(photo));
		assertEquals("3gp video", new String(Files.readAllBytes(new File(day, video).toPath())));
	}

	@Test
	public void cancelledShotIsDeletedAndNotQueued() throws Exception {
		AlbumPictureFolderView album = album();
		album.findViewById(R.id.btn_camera_image).performClick();
		shoot(album, MediaStore.ACTION_IMAGE_CAPTURE, Photos.jpeg(Color.GREEN, 139.7, 35.6, null, null), Activity.RESULT_CANCELED);
		File upload = new File(((AppBean) album.getApplication()).getPathUpload());
		// A cancelled shot must leave the app's upload folder empty again.
		waitFor(() -> upload.list().length == 0);
		assertNull(shadowOf(album).getNextStartedActivityForResult());
		assertTrue(new DataBaseConfig(ctx).getUploadList().isEmpty());
	}

	@Test
	public void shotWithoutAPlaceTakesThePhonesLocationWhenAsked() throws Exception {
		LocationManager gps = ctx.getSystemService(LocationManager.class);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(35.0116);
		here.setLongitude(135.7681);
		here.setTime(System.currentTimeMillis());
		// Only the network provider is on and has a last known location, so any location the app
		// looks up can only be this one.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(gps).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		AlbumPictureFolderView album = album();
		album.findViewById(R.id.btn_camera_image).performClick();
		// The photo is given NaN as its first coordinate, and the test expects its place to come
		// from the phone instead.
		shoot(album, MediaStore.ACTION_IMAGE_CAPTURE, Photos.jpeg(Color.GREEN, Double.NaN, 0, null, null), Activity.RESULT_OK);
		waitFor(() -> shadowOf(album).peekNextStartedActivityForResult() != null);
		AlbumPageView page = Robolectric.buildActivity(AlbumPageView.class, shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
		page.findViewById(R.id.ib_more_menu).performClick();
		// store_location is picked before Save, so the location is in the photo that gets
		// uploaded.
		Folders.pick(page.getString(R.string.store_location));
		page.findViewById(R.id.ib_more_menu).performClick();
		Folders.pick(page.getString(R.string.btn_com_save));
		DataBaseConfig db = new DataBaseConfig(ctx);
		waitFor(() -> !db.getUploadList().isEmpty());
		runStartedServices();
		waitFor(() -> db.getUploadList().isEmpty());
		File photo = new File(Folders.area(this, "my"), "Photos/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/DSC00001.jpg");
		// Longitude 135.7681 comes before latitude 35.0116, matching the order of the first test's
		// expected place.
		assertEquals("135.7681,35.0116", Photos.place(photo));
	}
}
