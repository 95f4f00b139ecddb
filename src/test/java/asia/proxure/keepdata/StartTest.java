package asia.proxure.keepdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import jp.co.fendelia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensLoginWhichRefusesAnEmptyCompany() throws Exception {
		LoginView login = Start.launch();
		((EditText) login.findViewById(R.id.etUserIdAndCorp)).setText("user01");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.err_message_empty, login.getString(R.string.set_corp)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
