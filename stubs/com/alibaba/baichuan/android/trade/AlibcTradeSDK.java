// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

public class AlibcTradeSDK {
	private static Application application;
	static String isvCode;
	static boolean useAlipay = true;
	static AlibcTaokeParams taokeParams;

	public static void asyncInit(Application app, AlibcTradeInitCallback callback) {
		application = app;
		callback.onSuccess();
	}

	/** The application the SDK was started with; null before asyncInit and after destory. */
	public static Application getApplication() {
		return application;
	}

	public static void destory() {
		application = null;
	}

	public static void setISVCode(String code) {
		isvCode = code;
	}

	public static void setShouldUseAlipay(boolean should) {
		useAlipay = should;
	}

	public static void setTaokeParams(AlibcTaokeParams params) {
		taokeParams = params;
	}
}
