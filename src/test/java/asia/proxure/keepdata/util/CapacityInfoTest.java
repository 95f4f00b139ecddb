package asia.proxure.keepdata.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage use the server sends in x-pps-storage ("used/size" in bytes), as the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class CapacityInfoTest {

	@Test
	public void usedAndSizeAreShownWithTheirUnits() {
		CommPreferences prefs = new CommPreferences(RuntimeEnvironment.getApplication());
		prefs.saveCapacityInfo("1536/1073741824");
		assertEquals("1.5 KB / 1.0 GB", prefs.getCapacityInfo());
		prefs.saveCapacityInfo("5242880/2199023255552");
		assertEquals("5.0 MB / 2.0 TB", prefs.getCapacityInfo());
	}
}
