/*
 * Exercises the contact editor through the phonebook screen. Helpers open the edit screen the
 * phonebook launched for a result and fill its fields. To save, a helper clicks save, waits for
 * the editor to finish, and passes its result code and intent back to the phonebook. The fields pb
 * and list are set at the start of each test and used by every helper. One test adds, refuses,
 * edits and deletes contacts and counts phonebook entries in the log; the other attaches an album
 * photo and sees it reloaded on reopening.
 */
package asia.proxure.keepdata.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.StandInTest;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 25: a new user adds, edits and deletes contacts from the phonebook screen. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PhonebookEditTest extends StandInTest {
	private PhonebookActivity pb;
	private ListView list;

	@Test
	public void addEditDeleteAndRefuseNoName() throws Exception {
		pb = Pb.open(ctx);
		list = pb.findViewById(R.id.lvPhoneBook);

		PbEditActivity edit = newCard();
		edit.findViewById(R.id.btnSave).performClick();
		// An empty card only raises the pb_name_error toast and leaves the editor open. That same
		// editor is then filled and saved next, so save pairs it with its one launch.
		assertEquals(pb.getString(R.string.pb_name_error), ShadowToast.getTextOfLatestToast());
		save(edit("Suzuki", "suzuki", "0311112222", edit));
		save(edit("Tanaka", "tanaka", "0622223333", newCard()));
		assertEquals("[Tanaka][0622223333]", tab(20));	// T
		assertEquals("[Suzuki][0311112222]", tab(19));	// S

		rowMenu(pb.getString(R.string.popMenu_edit, ""));
		// A null name and reading leave those fields as loaded; only the number changes.
		save(edit(null, null, "0399998888", opened()));
		assertEquals("[Suzuki][0399998888]", tab(19));

		rowMenu(pb.getString(R.string.action_del));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pb.idle();
		assertEquals("[Tanaka][0622223333]", Pb.rows(list));
		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "storage/log.txt").toPath()));
		// Splitting on "\tphonebook\t" gives one more piece than there are matches, so subtracting
		// 1 counts the entries.
		assertEquals(4, log.split("\tphonebook\t").length - 1);	// 2 added, 1 changed, 1 deleted: nothing for the nameless one
	}

	@Test
	public void photoGoesWithTheContact() throws Exception {
		pb = Pb.open(ctx);
		list = pb.findViewById(R.id.lvPhoneBook);
		PbEditActivity e = edit("Suzuki", "suzuki", "01", newCard());
		e.findViewById(R.id.ivPhoneBookPhoto).performClick();
		// Tapping the photo starts PbImageActivity for a result; the image screen is built from
		// that same intent.
		Intent forImage = shadowOf(e).getNextStartedActivityForResult().intent;
		PbImageActivity image = Robolectric.buildActivity(PbImageActivity.class, forImage).setup().get();
		image.findViewById(R.id.btnAction2).performClick();	// from the album
		File photo = new File(tmp.getRoot(), "photo.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			// A solid red 400 by 300 PNG, so whatever part is shown later still reads red at its
			// centre.
			Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the album request with FILE_PATH pointing at the PNG.
		shadowOf(image).receiveResult(shadowOf(image).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("FILE_PATH", photo.getPath()));
		// The back key finishes the image screen. Its result code then goes back to the editor
		// with no data.
		image.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(image::isFinishing);
		shadowOf(e).receiveResult(forImage, shadowOf(image).getResultCode(), null);
		save(e);

		rowMenu(pb.getString(R.string.popMenu_edit, ""));
		ImageView shown = opened().findViewById(R.id.ivPhoneBookPhoto);
		// The photo comes from the stand-in on the edit screen's own thread, after its group list.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && centre(shown) == Color.RED);
	}

	private static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Reads the middle pixel, for example (200, 150) for a 400 by 300 bitmap.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** "New card", "Only me": the edit screen with its groups loaded. */
	private PbEditActivity newCard() throws Exception {
		pb.findViewById(R.id.btnCreate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return opened();
	}

	private PbEditActivity opened() throws Exception {
		// Uses peek, so the launch stays queued. save later takes it with get to pair the editor's
		// result with the request that opened it.
		waitFor(() -> shadowOf(pb).peekNextStartedActivityForResult() != null);
		PbEditActivity e = Robolectric.buildActivity(PbEditActivity.class,
				shadowOf(pb).peekNextStartedActivityForResult().intent).setup().get();
		Pb.idle();
		return e;
	}

	private static PbEditActivity edit(String name, String reading, String number, PbEditActivity e) {
		if (name != null) field(e, R.id.myLastName).setText(name);
		if (reading != null) field(e, R.id.myReading).setText(reading);
		field(e, R.id.myNumber1).setText(number);
		return e;
	}

	private static EditText field(Activity a, int id) {
		// Each form row is a compound view; the text field inside it has the id etValue.
		return a.findViewById(id).findViewById(R.id.etValue);
	}

	/** Saves and hands the edit screen's result back to the phonebook, as the system would. */
	private void save(PbEditActivity e) throws Exception {
		// The launch is taken before the click, so the result handed back matches the request that
		// opened this editor.
		ShadowActivity.IntentForResult started = shadowOf(pb).getNextStartedActivityForResult();
		e.findViewById(R.id.btnSave).performClick();
		waitFor(e::isFinishing);
		shadowOf(pb).receiveResult(started.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		Pb.idle();
	}

	/** Taps an index tab and returns what its list shows. */
	private String tab(int index) throws Exception {
		((TabHost) pb.findViewById(R.id.tabhosts)).getTabWidget().getChildTabViewAt(index).performClick();
		Pb.idle();
		return Pb.rows(list);
	}

	/** Picks an item of the first row's drop menu. */
	private void rowMenu(String item) {
		// Builds row 0's view from the adapter and opens its drop menu. Pb.pick then finds the
		// item by text in the popup.
		list.getAdapter().getView(0, null, list).findViewById(R.id.llDropMenu).performClick();
		Pb.pick(item);
	}
}
