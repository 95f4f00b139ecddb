package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import asia.proxure.keepdata.calendar.CalendarView;
import asia.proxure.keepdata.memo.BinderListActivity;
import asia.proxure.keepdata.memo.ChatRoomListActivity;
import asia.proxure.keepdata.phone.PhonebookActivity;
import asia.proxure.keepdata.util.CommPreferences;
import jp.co.fendelia.R;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopMainTest extends StandInTest {

	/** TopMain as LoginView opens it, with the services it starts running. */
	TopMain open(int menuType) throws Exception {
		new CommPreferences(ctx).setTopMenuType(menuType);
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		runStartedServices();
		waitFor(() -> true);
		return top;
	}

	/** The list of the popup menu the action bar's menu button opened. */
	static ListView popup(Activity a) {
		List<View> vs = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return find(vs.get(vs.size() - 1));
	}

	private static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	@Test
	public void listAndTileShowTheAccountAndOpenEachFunction() throws Exception {
		Files.write(new File(tmp.getRoot(), "storage/files/my/a.bin").toPath(), new byte[2048]);
		loadOffLineData();
		String[] words = {"Folders", "Chat", "Album", "Binder", "Text memo", "Voice memo", "Calendar", "Phonebook"};
		Class<?>[] screens = {ShareFolderView.class, ChatRoomListActivity.class, AlbumPictureFolderView.class,
				BinderListActivity.class, AlbumPictureFolderView.class, AlbumPictureFolderView.class, CalendarView.class,
				PhonebookActivity.class};
		int[] modes = {0, 0, 1, 0, 2, 3, 0, 0};
		for (int type : new int[] {1, 2}) {
			TopMain top = open(type);
			View screen = top.getWindow().getDecorView();
			assertTrue(Screens.texts(screen), Screens.texts(screen).contains("[User: Taro Test][2.0 KB / 10.0 GB]"));
			GridView grid = top.findViewById(R.id.mainGrid);
			assertEquals(words.length, grid.getCount());
			for (int i = 0; i < words.length; i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				assertEquals(words[i], ((TextView) cell.findViewById(R.id.iconName)).getText().toString());
				Drawable icon = cell.findViewById(R.id.iconImage).getBackground();
				System.out.println(words[i] + " " + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight());
				grid.performItemClick(cell, i, i);
				Intent next = shadowOf(top).getNextStartedActivity();
				assertEquals(words[i], screens[i].getName(), next.getComponent().getClassName());
				assertEquals(words[i], modes[i], next.getIntExtra("MODE_TYPE", 0));
			}
			Screens.save(screen, new File("target/screens/TopMain-" + (type == 1 ? "list" : "tile") + ".png"));
			grid.setSelection(words.length - 1);
			waitFor(() -> true);
			Screens.save(screen, new File("target/screens/TopMain-" + (type == 1 ? "list" : "tile") + "-end.png"));
		}
	}
}
