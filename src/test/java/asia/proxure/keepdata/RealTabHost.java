package asia.proxure.keepdata;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost keeps the tab specs in a list and never puts their indicators into
 * the TabWidget (getTabWidget().getChildAt(i) is null, on any screen). With
 * @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}) TabHost runs its framework code, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
