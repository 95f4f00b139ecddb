package asia.proxure.shareserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import org.junit.Test;

import asia.proxure.keepdata.AppBean;
import asia.proxure.keepdata.OfflineService;
import asia.proxure.keepdata.SignedIn;
import asia.proxure.keepdata.StandInTest;
import asia.proxure.keepdata.db.DTBean;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.LisenceCertification;
import standin.LicenceServer;

/** The licence stand-in refuses every account the app's own check sends, and the app stays signed out. */
public class LicenceTest extends StandInTest {

	@Test
	public void everyLoginIsRefused() throws Exception {
		LicenceServer lic = LicenceServer.start(0, new File(tmp.getRoot(), "licence.p12"));
		try {
			SignedIn.servers(ctx, lic.port(), storage.port());
			OfflineService.setBean((AppBean) ctx);  // as LoginView.loginProc does before any check
			CommPreferences prefs = new CommPreferences(ctx);
			String[][] inputs = {{"corp01", "user01", "", "dc01" + "0123456789abcdef0123456789abcdef"},
					{"X", "admin", "", ""}};
			for (String[] in : inputs) {
				DTBean.SettingTb s = new DTBean.SettingTb();
				s.setCorpId(in[0]);
				s.setUserId(in[1]);
				s.setPassword(in[2]);
				new DataBaseConfig(ctx).updateUserInfo(s, 1, false, false);
				prefs.setDeviceId(in[3]);
				int[] result = {Integer.MIN_VALUE};
				LisenceCertification check = new LisenceCertification(ctx, LisenceCertification.CALL_SERVICE);
				check.setThreadEndListener(r -> result[0] = r);
				check.checkLisence(false, true, false);
				waitFor(() -> result[0] != Integer.MIN_VALUE);
				assertEquals(403, result[0]);
				assertFalse(prefs.signinStatus());
			}
		} finally {
			lic.stop();
		}
	}
}
