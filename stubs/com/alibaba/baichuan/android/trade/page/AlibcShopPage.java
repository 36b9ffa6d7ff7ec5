// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage extends AlibcBasePage {

	public AlibcShopPage(String shopId) {
		super("https://shop.m.taobao.com/shop/shop_index.htm?shop_id=" + shopId);
	}
}
