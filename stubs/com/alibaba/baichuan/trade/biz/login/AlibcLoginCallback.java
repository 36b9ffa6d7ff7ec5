// Stand-in for the sign-in SDK: no sign-in server is here.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
	void onSuccess(int code);

	void onFailure(int code, String msg);
}
