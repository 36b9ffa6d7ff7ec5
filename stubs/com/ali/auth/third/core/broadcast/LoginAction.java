// Stand-in for the sign-in SDK: no sign-in server is here.
package com.ali.auth.third.core.broadcast;

/** Broadcast actions, each sent under its name. */
public enum LoginAction {
	NOTIFY_LOGIN_SUCCESS
}
