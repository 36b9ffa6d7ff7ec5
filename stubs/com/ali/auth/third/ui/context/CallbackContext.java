// Stand-in for the sign-in SDK: no sign-in server is here.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

	/** There is no sign-in screen here whose result this could take. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
