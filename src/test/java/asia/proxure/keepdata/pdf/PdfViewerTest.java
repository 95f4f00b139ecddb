/*
 * Drives the PDF viewer screen end to end. docs() writes a three-page PDF whose pages are solid
 * red, green and blue. It then opens the folder screen and taps down to Docs, so each test starts
 * from that listing. The helpers read the viewer's state back as strings and colour letters: the
 * page button's "n / m" text, the shown image and the gallery thumbnails. Each check is then a
 * plain comparison that waitFor polls for. The tests cover paging, building and reopening a slide
 * deck from chosen pages, and handing the file to an outside reader when the server setting turns
 * the viewer off.
 */
package asia.proxure.keepdata.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.fendelia.R;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import asia.proxure.keepdata.Folders;
import asia.proxure.keepdata.Photos;
import asia.proxure.keepdata.PictureFolderStatus;
import asia.proxure.keepdata.ShareFolderView;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.list.FileSelListActivity;

/** Job 18: a PDF from a folder in the viewer (the pages the stand-in renders, the gallery, paging) and MySlide decks. */
public class PdfViewerTest extends StandInTest {

	/** The stand-in holds Docs/plan.pdf, three pages filled red, green and blue; ShareFolderView shows Docs. */
	ShareFolderView docs() throws Exception {
		// The file goes under the "my" area's Docs folder, the path the folder taps below walk to.
		// mkdirs is needed because Docs does not exist yet.
		File pdf = new File(Folders.area(this, "my"), "Docs/plan.pdf");
		pdf.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			// Each colour fills one 200 by 300 page edge to edge, so any render of a page reads as
			// one colour. Pages 1, 2 and 3 can then be told apart as 'r', 'g' and 'b'.
			for (java.awt.Color c : new java.awt.Color[] {java.awt.Color.RED, java.awt.Color.GREEN, java.awt.Color.BLUE}) {
				PDPage p = new PDPage(new PDRectangle(200, 300));
				doc.addPage(p);
				try (PDPageContentStream s = new PDPageContentStream(doc, p)) {
					s.setNonStrokingColor(c);
					s.addRect(0, 0, 200, 300);
					s.fill();
				}
			}
			// Saved before the folder screen opens, so the listing it fetches already holds
			// plan.pdf.
			doc.save(pdf);
		}
		ShareFolderView a = Folders.open(this);
		// Each tap fetches a new listing. relisted waits until the adapter differs from the one
		// taken before the tap, so the next tap finds the new rows rather than the old ones.
		for (String folder : new String[] {"My Folder/", "Docs/"}) {
			ListAdapter before = a.getListAdapter();
			Folders.tap(a, folder);
			Folders.relisted(a, before);
		}
		return a;
	}

	/**
	 * Reads the page button's text, such as "2 / 3" while the second of three pages shows.
	 */
	static String page(PdfPageEditorView v) {
		return ((Button) v.findViewById(R.id.btnSelectPage)).getText().toString();
	}

	static char shown(PdfPageEditorView v) {
		return Photos.colour(((ImageView) v.findViewById(R.id.ivDisplayImage)).getDrawable());
	}

	/** The gallery's page thumbnails, as colours. */
	static String gallery(PdfPageEditorView v) {
		Gallery g = v.findViewById(R.id.tmbGallery);
		StringBuilder sb = new StringBuilder();
		// Until the gallery has an adapter the result is an empty string, which matches no waitFor
		// target, so polling simply goes on.
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
			sb.append(Photos.colour(((ImageView) g.getAdapter().getView(i, null, g).findViewById(R.id.pdfThumnail)).getDrawable()));
		}
		return sb.toString();
	}

	static void galleryTap(PdfPageEditorView v, int position) {
		Gallery g = v.findViewById(R.id.tmbGallery);
		// The position is passed as both the position and the row id of the click.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	/** A quick horizontal swipe across the page. */
	static void fling(Activity v, float fromX, float toX) {
		// Three events 10 ms apart at height 300, with the move halfway. From x 400 to 100 the
		// swipe runs right to left, which the first test expects to go to the next page.
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	static <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
		// The launch may come after the tap returns, so this polls with peek. get then takes the
		// intent off the queue, so a later wait sees only newer launches.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		// setup takes the new activity through create, start and resume, so its views exist when
		// the caller reads them.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void pdfShowsThePagesTheStandInRendersAndPagesWithinTheDocument() throws Exception {
		ShareFolderView docs = docs();
		Folders.tap(docs, "plan.pdf");
		PdfPageEditorView viewer = started(docs, PdfPageEditorView.class);
		waitFor(() -> "1 / 3".equals(page(viewer)));
		assertEquals('r', shown(viewer));
		// "rgb" means the gallery holds one thumbnail per page, in document order.
		waitFor(() -> "rgb".equals(gallery(viewer)));

		fling(viewer, 400, 100);
		waitFor(() -> "2 / 3".equals(page(viewer)));
		assertEquals('g', shown(viewer));
		// Position 2 is the third page, so the tap jumps straight from page 2 to page 3.
		galleryTap(viewer, 2);
		waitFor(() -> "3 / 3".equals(page(viewer)));
		assertEquals('b', shown(viewer));
		// A swipe past the last page keeps it.
		fling(viewer, 400, 100);
		waitFor(() -> true);
		assertEquals("3 / 3", page(viewer));
		assertEquals('b', shown(viewer));
	}

	@Test
	public void twoPagesPickedIntoADeckAreSavedListedAgainAndReopened() throws Exception {
		ShareFolderView docs = docs();
		PictureFolderStatus pdf = null;
		// Picks the plan.pdf row by name. If no row matches, pdf stays null and the picker gets a
		// null extra.
		for (int i = 0; i < docs.getListAdapter().getCount(); i++) {
			PictureFolderStatus row = (PictureFolderStatus) docs.getListAdapter().getItem(i);
			if ("plan.pdf".equals(row.getName())) pdf = row;
		}
		// As ShareFolderView's "add to slide" opens the MySlide picker for a PDF.
		Intent picker = new Intent(ctx, FileSelListActivity.class).putExtra("OPEN_MODE", 1).putExtra("TG_FILE_INFO", pdf);
		FileSelListActivity slides = Robolectric.buildActivity(FileSelListActivity.class, picker).setup().get();
		waitFor(() -> slides.getListAdapter() != null);
		// This button opens the naming dialog that is read as the latest dialog just below.
		slides.findViewById(R.id.image_button1).performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.etInput)).setText("Plan deck");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Confirming the name makes the picker start the page screen for a result; its intent is
		// consumed here.
		waitFor(() -> shadowOf(slides).peekNextStartedActivityForResult() != null);
		ActivityController<PdfPageEditorView> pickScreen = Robolectric.buildActivity(PdfPageEditorView.class,
				shadowOf(slides).getNextStartedActivityForResult().intent).setup();
		PdfPageEditorView pick = pickScreen.get();
		waitFor(() -> "1 / 3".equals(page(pick)));
		// iBtnAddOrDel toggles the current page in the deck. One click adds page 1. After the jump
		// to page 3, three clicks add, remove and add it, so the deck should hold pages 1 and 3
		// once each.
		pick.findViewById(R.id.iBtnAddOrDel).performClick();
		galleryTap(pick, 2);
		waitFor(() -> "3 / 3".equals(page(pick)));
		pick.findViewById(R.id.iBtnAddOrDel).performClick();	// added, taken back, added again
		pick.findViewById(R.id.iBtnAddOrDel).performClick();
		pick.findViewById(R.id.iBtnAddOrDel).performClick();
		pick.findViewById(R.id.btnSaveSlide).performClick();
		DataBaseConfig db = new DataBaseConfig(ctx);
		// Saving queues an upload. Waiting for the queue to fill, running the started services,
		// then waiting for it to empty means the deck file has been uploaded.
		waitFor(() -> !db.getUploadList().isEmpty());
		runStartedServices();
		waitFor(() -> db.getUploadList().isEmpty());
		pickScreen.pause().stop().destroy();	// the user has left the page picker: its page downloads stop
		String deck = new String(Files.readAllBytes(new File(Folders.area(this, "my"), ".MySlide./Plan deck.slist").toPath()), "UTF-8");
		List<String> pages = new ArrayList<String>();
		// Collects every PDFPageNo value in file order. Expecting ["1", "3"] checks which pages
		// were kept, their order, and that the toggled page 3 appears only once.
		for (Matcher m = Pattern.compile("<PDFPageNo>(\\d+)</PDFPageNo>").matcher(deck); m.find(); ) pages.add(m.group(1));
		assertEquals(Arrays.asList("1", "3"), pages);

		// Listed again in the picker and read back from the stand-in (getSlideInfoList) ...
		FileSelListActivity again = Robolectric.buildActivity(FileSelListActivity.class, picker).setup().get();
		waitFor(() -> again.getListAdapter() != null);
		// Row 0 is expected to be the saved deck, since it is the only one in the listing.
		PictureFolderStatus listed = (PictureFolderStatus) again.getListAdapter().getItem(0);
		assertEquals("Plan deck.slist", listed.getName());
		// Selects the deck's row and confirms. The picker then launches a result intent that
		// carries the deck's slide info read back from the server.
		Folders.row(again, 0).findViewById(R.id.rButton).performClick();
		again.findViewById(R.id.btnOk).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		Intent readBack = shadowOf(again).getNextStartedActivityForResult().intent;
		// ... and opened in the viewer as FilesDownLoadThread opens a .slist file: its two pages.
		Intent open = new Intent(ctx, PdfPageEditorView.class).putExtra("ACTION_ID", 5).putExtra("OPEN_FILE_INFO", listed)
				.putExtra("RET_SLIDE_INFO", readBack.getSerializableExtra("RET_SLIDE_INFO"));
		PdfPageEditorView viewer = Robolectric.buildActivity(PdfPageEditorView.class, open).setup().get();
		// "1 / 2" shows the deck has two pages. The first is red (source page 1), and the gallery
		// shows "rb" (pages 1 and 3).
		waitFor(() -> "1 / 2".equals(page(viewer)));
		assertEquals('r', shown(viewer));
		waitFor(() -> "rb".equals(gallery(viewer)));

		// Moving a slide takes a number within the deck only.
		viewer.findViewById(R.id.iBtnChangeNum).performClick();
		AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText to = move.findViewById(R.id.etInput);
		to.setText("3");
		// Entering 3 in a two-slide deck is refused by the field itself, so the text reads back
		// empty.
		assertEquals("", to.getText().toString());
		to.setText("2");
		// Moves slide 1 to position 2. The viewer follows the moved slide to "2 / 2", still red,
		// and the gallery order becomes "br".
		move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2 / 2".equals(page(viewer)));
		assertEquals('r', shown(viewer));
		assertEquals("br", gallery(viewer));
	}

	@Test
	public void withTheServerSwitchOffThePdfGoesToAReaderApp() throws Exception {
		// The properties file is rewritten with x-pps-enable-pdf-viewer set to "0" before docs()
		// runs, so the folder screen sees the setting when it opens the file.
		File settings = new File(tmp.getRoot(), "storage/standin.properties");
		Properties conf = new Properties();
		try (InputStream in = new FileInputStream(settings)) {
			conf.load(in);
		}
		conf.setProperty("x-pps-enable-pdf-viewer", "0");
		try (OutputStream out = new FileOutputStream(settings)) {
			conf.store(out, null);
		}
		// Registers an activity with an ACTION_VIEW filter for application/pdf, so a chooser for
		// the file has a target.
		ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Open");
		IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
		pdfs.addCategory(Intent.CATEGORY_DEFAULT);
		pdfs.addDataType("application/pdf");
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(reader);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(reader, pdfs);

		ShareFolderView docs = docs();
		Folders.tap(docs, "plan.pdf");
		waitFor(() -> shadowOf(docs).peekNextStartedActivityForResult() != null);
		Intent chooser = shadowOf(docs).getNextStartedActivityForResult().intent;
		// The tap yields a chooser, not the viewer; its inner EXTRA_INTENT is the view intent
		// checked below.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", view.getType());
		// "%PDF" is the PDF file header, so the URI serves the file's actual content.
		assertEquals("%PDF", new String(Arrays.copyOf(readAll(view.getData()), 4), "US-ASCII"));
	}

	byte[] readAll(android.net.Uri uri) throws Exception {
		// Reads the whole content behind the URI through the content resolver; try-with-resources
		// closes the stream.
		try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}
}
