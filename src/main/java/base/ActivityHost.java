package base;

import android.app.ActionBar;
import android.app.Activity;

/** The one base activity of every screen. */
public class ActivityHost extends Activity {

	public ActionBar getHostActionBar() {
		return getActionBar();
	}
}
