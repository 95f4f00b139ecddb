/*
 * Opens the phonebook and runs the services it started, then checks that none of the features is
 * active. No listener is registered with the telephony service, and HandleService holds no SDK
 * instance. The dial and voice-mail buttons are gone from the screen.
 */
package asia.proxure.keepdata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import asia.proxure.keepdata.HandleService;
import asia.proxure.keepdata.RealTabHost;
import asia.proxure.keepdata.StandInTest;
import jp.co.fendelia.R;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 27 and 28 are off in this build: no caller-name toast, no IP phone. */
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class IpPhoneOffTest extends StandInTest {

	@Test
	public void callerToastAndIpPhoneStayOff() throws Exception {
		PhonebookActivity pb = Pb.open(ctx);
		runStartedServices();
		assertNull(shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getListener());
		assertNull(HandleService.getPPSdk());
		assertEquals(View.GONE, pb.findViewById(R.id.btnDial).getVisibility());
		assertEquals(View.GONE, pb.findViewById(R.id.btnVoiceMail).getVisibility());
	}
}
