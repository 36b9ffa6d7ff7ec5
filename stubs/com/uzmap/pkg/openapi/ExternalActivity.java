// Stand-in for the host engine: the engine's own screen, opened again after a trade with reload.
package com.uzmap.pkg.openapi;

import android.app.Activity;

public class ExternalActivity extends Activity {
}
