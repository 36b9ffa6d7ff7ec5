// Stand-in for the sign-in SDK: no sign-in server is here.
// Nobody signs in unless a test's own call to signIn has made a session.
package com.alibaba.baichuan.trade.biz.login;

import android.content.Intent;

import com.ali.auth.third.core.broadcast.LoginAction;
import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;

public class AlibcLogin {
	private static final AlibcLogin INSTANCE = new AlibcLogin();
	private Session session;

	public static AlibcLogin getInstance() {
		return INSTANCE;
	}

	/** For tests: the session that the next showLogin signs in, or null for none. */
	public void signIn(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public boolean isLogin() {
		return session != null;
	}

	public void showLogin(AlibcLoginCallback callback) {
		if (session == null || AlibcTradeSDK.getApplication() == null) {
			callback.onFailure(-1, "无法登录");
			return;
		}
		callback.onSuccess(0);
		AlibcTradeSDK.getApplication().sendBroadcast(new Intent(LoginAction.NOTIFY_LOGIN_SUCCESS.name()));
	}

	public void logout(AlibcLoginCallback callback) {
		session = null;
		callback.onSuccess(0);
	}
}
