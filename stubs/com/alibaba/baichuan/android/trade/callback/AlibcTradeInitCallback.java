// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
	void onSuccess();

	void onFailure(int code, String msg);
}
