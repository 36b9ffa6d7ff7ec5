// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcAddCartPage extends AlibcBasePage {

	public AlibcAddCartPage(String itemId) {
		super("https://h5.m.taobao.com/cart/add.html?id=" + itemId);
	}
}
