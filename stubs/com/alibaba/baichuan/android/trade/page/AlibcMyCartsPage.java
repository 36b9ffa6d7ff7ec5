// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

	public AlibcMyCartsPage() {
		super("https://h5.m.taobao.com/mlapp/cart.html");
	}
}
