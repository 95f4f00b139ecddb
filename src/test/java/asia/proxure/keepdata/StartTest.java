/*
 * Checks that launching through Start.launch, which goes from the splash past any first-launch
 * confirmation, ends on a login screen that is still open and shows its login button.
 */
package asia.proxure.keepdata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.fendelia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensTheLoginScreen() throws Exception {
		LoginView login = Start.launch();
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
	}
}
