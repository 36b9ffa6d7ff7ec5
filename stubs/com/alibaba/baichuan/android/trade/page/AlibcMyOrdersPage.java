// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

	public AlibcMyOrdersPage(int status, boolean allOrder) {
		super("https://h5.m.taobao.com/mlapp/olist.html?status=" + status + "&allOrder=" + allOrder);
	}
}
