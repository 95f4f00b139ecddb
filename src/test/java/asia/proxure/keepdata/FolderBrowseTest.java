package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import java.io.File;
import java.util.Arrays;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: My Folder and the shared folders listed from the stand-in, sorted, with the path bar and favourites. */
public class FolderBrowseTest extends StandInTest {

	@Test
	public void myFolderListsItsFoldersAndFilesSortsThemAndKeepsAFavourite() throws Exception {
		// Seeding before open means the first listing of My Folder holds the two folders and three
		// files.
		Folders.seed(this);
		ShareFolderView a = Folders.open(this);
		assertEquals(Arrays.asList("My Folder/", "Shared Folders/", "Favorites/", "On this device/"), Folders.names(a));

		ListAdapter before = a.getListAdapter();
		Folders.tap(a, "Shared Folders/");
		Folders.relisted(a, before);
		assertEquals(Arrays.asList("../", "General/", "Sales/"), Folders.names(a));

		Folders.menu(a, a.getString(R.string.btn_com_top));
		Folders.relisted(a, before = a.getListAdapter());
		Folders.tap(a, "My Folder/");
		Folders.relisted(a, before = a.getListAdapter());
		assertEquals(Arrays.asList("../", "Archive/", "Projects/", "budget.xlsx", "guide.html", "notes.txt"), Folders.names(a));
		assertEquals("My Folder", Folders.text(a.getWindow().getDecorView(), R.id.txtDirName));

		Folders.menu(a, a.getString(R.string.sort));
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 reverses the order within folders and within files, while ../ stays first.
		sort.getListView().performItemClick(null, 1, 1);   // Name (Z to A)
		Folders.relisted(a, before = a.getListAdapter());
		assertEquals(Arrays.asList("../", "Projects/", "Archive/", "notes.txt", "guide.html", "budget.xlsx"), Folders.names(a));

		Folders.rowMenu(a, "notes.txt", a.getString(R.string.popMenu_favorite));
		// A favourite is a .fvrt file under .Favorite., named Shortcut to plus the full file name
		// and a further .txt.
		File fav = new File(Folders.area(this, "my"), ".Favorite./Shortcut to notes.txt.txt.fvrt");
		waitFor(fav::isFile);
		Folders.menu(a, a.getString(R.string.btn_com_top));
		Folders.relisted(a, before = a.getListAdapter());
		Folders.tap(a, "Favorites/");
		Folders.relisted(a, before = a.getListAdapter());
		// Favorites lists the shortcut without its trailing .txt.fvrt.
		assertEquals(Arrays.asList("../", "Shortcut to notes.txt"), Folders.names(a));
		// The shortcut refers to the file by a numeric resourceUrl under /FILE/ rather than by its
		// path.
		assertTrue(new String(java.nio.file.Files.readAllBytes(fav.toPath())).matches("(?s).*<resourceUrl>/FILE/\\d+</resourceUrl>.*"));
	}
}
