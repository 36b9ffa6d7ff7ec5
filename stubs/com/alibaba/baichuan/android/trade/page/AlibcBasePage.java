// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.page;

/** A page and its H5 address. */
public class AlibcBasePage {
	public final String url;

	public AlibcBasePage(String url) {
		this.url = url;
	}
}
