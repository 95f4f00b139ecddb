package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineTest extends StandInTest {

	@Test
	public void explore() throws Exception {
		File docs = new File(tmp.getRoot(), "storage/files/my/Docs");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "first file".getBytes());
		Files.write(new File(docs, "b.txt").toPath(), "second file".getBytes());
		loadOffLineData();
		System.out.println("items " + OfflineService.offlineItems.size() + " share " + OfflineService.offlineShareItems.size());
		for (OfflineFolderItem it : OfflineService.offlineItems) System.out.println(" my " + it.getName() + " " + it.getResourceName());
		TopMain top = Robolectric.buildActivity(TopMain.class, new Intent(ctx, TopMain.class)).setup().get();
		runStartedServices();
		TopMainTest.menu(top, "Offline");
		OfflineView off = Robolectric.buildActivity(OfflineView.class, shadowOf(top).getNextStartedActivity()).setup().get();
		System.out.println(Screens.texts(off.getWindow().getDecorView()));
		ListView my = off.findViewById(R.id.myfolderlist);
		for (int i = 0; i < my.getAdapter().getCount(); i++) {
			View row = my.getAdapter().getView(i, null, my);
			System.out.println(" row " + Screens.texts(row) + " enabled " + row.findViewById(R.id.checkboxCanDownload).isEnabled());
			if (Screens.texts(row).contains("Docs")) {
				row.findViewById(R.id.checkboxCanDownload).performClick();
			}
		}
		off.findViewById(R.id.btnMyFolderLoad).performClick();
		OfflineFolderItem item = OfflineService.offlineItems.stream().filter(x -> x.getName().equals("Docs")).findFirst().get();
		waitFor(() -> item.getStatus() == OfflineFolderItem.statusType.DOWNLOADFINISH);
		System.out.println("done " + item.doneList.size());
		for (asia.proxure.shareserver.CommFolderStatusHDP d : item.doneList) System.out.println(" d " + d.getName() + " parent=" + d.getParentFolderId() + " id=" + d.getFolderId() + " full=" + d.getFullPath() + " res=" + d.getResourceName());
		Files.walk(new File(OfflineService.getBean().getPathOffline()).toPath()).forEach(p -> System.out.println("  " + p));
		Screens.save(off.getWindow().getDecorView(), new File("/tmp/b-t2/offline.png"));
		shadowOf(ctx.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		ShareFolderView sf = Robolectric.buildActivity(ShareFolderView.class, new Intent(ctx, ShareFolderView.class).putExtra("OPEN_MODE", 0)).setup().get();
		String title = "";
		for (String name : new String[] {"On this device", "My Folder", "Docs", "a.txt"}) {
			final String t = title;
			waitFor(() -> Screens.texts(sf.getWindow().getDecorView()).contains("[Shared folders]" + t) && Screens.texts(sf.getListView()).contains("[" + name));
			ListView lv = sf.getListView();
			System.out.println("list: " + Screens.texts(sf.getWindow().getDecorView()));
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				if (Screens.texts(row).contains("[" + name)) { row.performClick(); break; }
			}
			title = title.isEmpty() ? "[" + name : title.replace("]", "") + "/" + name;
		}
		try { waitFor(() -> shadowOf(sf).peekNextStartedActivity() != null || org.robolectric.shadows.ShadowToast.getLatestToast() != null); } catch (AssertionError e) { System.out.println("timeout"); }
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		System.out.println("next " + shadowOf(sf).getNextStartedActivity());
		System.out.println("dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}
}
