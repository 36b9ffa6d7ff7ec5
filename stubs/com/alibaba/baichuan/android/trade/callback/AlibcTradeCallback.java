// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
	void onTradeSuccess(AlibcTradeResult result);

	void onFailure(int code, String msg);
}
