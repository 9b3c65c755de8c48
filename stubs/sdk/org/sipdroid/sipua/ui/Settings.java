// Stand-in for the embedded SIP phone engine's settings screen (org.sipdroid.sipua.ui.Settings).
// The account comes from the server (prefs <package>_preferences_sip), so the screen closes at once.
package org.sipdroid.sipua.ui;

import android.app.Activity;
import android.os.Bundle;

public class Settings extends Activity {
	public static final String DEFAULT_PORT = "5060";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
