package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import java.util.Arrays;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/** Job 7: the search box of My Folder finds a file by part of its name through the stand-in, and nothing for a name that isn't there. */
@Config(shadows = FileSearchTest.SearchBox.class)
public class FileSearchTest extends StandInTest {

	/** The system's search box: keeps what the app's startSearch hands it. */
	@Implements(SearchManager.class)
	public static class SearchBox extends ShadowSearchManager {
		static ComponentName from;
		static Bundle appData;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			from = launchActivity;
			appData = appSearchData;
		}
	}

	/** The SEARCH intent the search box sends when the user submits a query (to the searchable activity the manifest names). */
	private Intent submit(String query) throws Exception {
		Bundle meta = ctx.getPackageManager().getActivityInfo(SearchBox.from, PackageManager.GET_META_DATA).metaData;
		return new Intent(Intent.ACTION_SEARCH).setClassName(ctx, meta.getString("android.app.default_searchable"))
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, SearchBox.appData);
	}

	private static String title(SearchResultView s) {
		return Folders.text(s.getWindow().getDecorView(), R.id.tvBarTitle);
	}

	@Test
	public void aPartOfANameFindsTheFileAndAnUnknownNameNothing() throws Exception {
		ShareFolderView a = Folders.myFolder(this);
		a.getWindow().findViewById(R.id.image_button2).performClick();

		ActivityController<SearchResultView> c = Robolectric.buildActivity(SearchResultView.class, submit("note")).setup();
		SearchResultView s = c.get();
		waitFor(() -> title(s).equals(s.getString(R.string.search_count, 1)));
		assertEquals(Arrays.asList("notes.txt"), Folders.names(s));

		c.newIntent(submit("invoice"));
		waitFor(() -> title(s).equals(s.getString(R.string.search_count, 0)));
		assertEquals(View.VISIBLE, s.findViewById(R.id.txtNoData).getVisibility());
		assertEquals(0, s.getListAdapter().getCount());
	}
}
