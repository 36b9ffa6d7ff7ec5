// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

/** What a trade ended in: added to the cart, or paid with these orders. */
public class AlibcTradeResult {
	public AlibcResultType resultType;
	public PayResult payResult;

	public static class PayResult {
		public List<String> paySuccessOrders;
	}
}
