// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

	public AlibcDetailPage(String itemId) {
		super("https://item.taobao.com/item.htm?id=" + itemId);
	}
}
