/*
 * Robolectric test of the album flow. It writes a red and a blue JPEG into a dated My Folder path,
 * taps AlbumPictureFolderView down to that folder, opens the first photo in AlbumPageView and
 * edits its comment through the more-menu dialog. It then checks that the save is queued as an
 * upload row. Running the started services must empty the queue and leave the stored file with the
 * new comment and its original place. Finally, the next-page button must show the second photo.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.ConstUtils;

/** Job 14: the album's photo folders by date, a photo with its comment and place, paging, a changed comment saved. */
public class AlbumTest extends StandInTest {

	/** The stand-in's copy of a My Folder path. */
	File stored(String path) {
		// Resolves a path under the area Folders.area gives for "my"; the photos are written there
		// and the overwrite is checked there.
		return new File(Folders.area(this, "my"), path);
	}

	static char shownColour(AlbumPageView page) {
		// Reads whichever drawable the display view holds, thumbnail or full picture, and reduces
		// it to a colour letter that the checks compare with 'r' and 'b'.
		return Photos.colour(((ImageView) page.findViewById(R.id.ivDisplayImage)).getDrawable());
	}

	static String shownName(AlbumPageView page) {
		return ((TextView) page.findViewById(R.id.txtFileName)).getText().toString();
	}

	@Test
	public void photoOpensWithItsCommentPagesOnAndKeepsItsPlaceWhenTheCommentChanges() throws Exception {
		File day = stored("Photos/2024/05/20");
		day.mkdirs();
		Files.write(new File(day, "DSC00001.jpg").toPath(), Photos.jpeg(Color.RED, 139.75, 35.68, "Harbour", "Boats at dawn"));
		Files.write(new File(day, "DSC00002.jpg").toPath(), Photos.jpeg(Color.BLUE, 135.5, 34.7, "Hill", "Windy"));

		Intent open = new Intent(ctx, AlbumPictureFolderView.class).putExtra("OPEN_MODE", 0)
				.putExtra("MODE_TYPE", ConstUtils.ALBUM_LIST_ID);
		AlbumPictureFolderView album = Robolectric.buildActivity(AlbumPictureFolderView.class, open).setup().get();
		// The list appears asynchronously, so the taps wait until an adapter exists.
		waitFor(() -> album.getListAdapter() != null);
		for (String folder : new String[] {"Album/", "2024/", "05/", "20/"}) {
			// Keeping the old adapter lets Folders.relisted wait for a replacement, so the next
			// tap does not land on the previous folder's list.
			ListAdapter before = album.getListAdapter();
			Folders.tap(album, folder);
			Folders.relisted(album, before);
		}
		assertEquals(Arrays.asList("../", "DSC00001.jpg", "DSC00002.jpg"), Folders.names(album));

		Folders.tap(album, "DSC00001.jpg");
		// Under Robolectric the tap only records the intent; the page activity is built here from
		// that recorded intent.
		AlbumPageView page = Robolectric.buildActivity(AlbumPageView.class, shadowOf(album).getNextStartedActivity()).setup().get();
		waitFor(() -> "DSC00001.jpg".equals(shownName(page)));
		assertEquals('r', shownColour(page));

		// The comment is offered once the full picture (not the thumbnail) is shown.
		Drawable thumb = ((ImageView) page.findViewById(R.id.ivDisplayImage)).getDrawable();
		page.findViewById(R.id.btnAction3).performClick();
		// Compared by identity: any new drawable object counts as the full picture being in place.
		waitFor(() -> ((ImageView) page.findViewById(R.id.ivDisplayImage)).getDrawable() != thumb);
		page.findViewById(R.id.ib_more_menu).performClick();
		Folders.pick(page.getString(R.string.edit_comment_dialog));
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		// These match the title and comment passed to Photos.jpeg for the first photo.
		assertEquals("Harbour", ((EditText) edit.findViewById(R.id.edtTitle)).getText().toString());
		assertEquals("Boats at dawn", ((EditText) edit.findViewById(R.id.edtComment)).getText().toString());
		((EditText) edit.findViewById(R.id.edtComment)).setText("Boats at noon");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Saved as an overwrite of the stored photo, sent by the upload thread of HandleService.
		DataBaseConfig db = new DataBaseConfig(ctx);
		waitFor(() -> !db.getUploadList().isEmpty());
		List<DTBean.UploadTb> queued = db.getUploadList();
		String row = queued.get(0).getCloudpath();
		// Only the prefix and the photo's path at the end are checked; whatever lies between is
		// left free.
		assertTrue(row, row.startsWith("PUT:/FILE/") && row.endsWith(":/FILE/Photos/2024/05/20/DSC00001.jpg"));
		runStartedServices();
		waitFor(() -> db.getUploadList().isEmpty());
		File shot = new File(day, "DSC00001.jpg");
		// Title and comment are read back joined by " / ". The place keeps the written longitude
		// and latitude at four decimals, e.g. 139.75 reads as 139.7500.
		assertEquals("Harbour / Boats at noon", Photos.comment(shot));
		assertEquals("139.7500,35.6800", Photos.place(shot));

		// btnAction2 pages forward; the blue colour confirms that the second photo itself, not
		// just its name, is shown.
		page.findViewById(R.id.btnAction2).performClick();
		waitFor(() -> "DSC00002.jpg".equals(shownName(page)));
		assertEquals('b', shownColour(page));
	}
}
