// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

	public AlibcPage(String url) {
		super(url);
	}
}
