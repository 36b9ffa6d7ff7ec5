// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.model;

/** How a page is shown; every page opens as its H5 address here. */
public class AlibcShowParams {
	public OpenType openType;
	public boolean needPush;
	public String clientType = "taobao";
	public boolean pageClose;

	public AlibcShowParams(OpenType openType, boolean needPush) {
		this.openType = openType;
		this.needPush = needPush;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setPageClose(boolean pageClose) {
		this.pageClose = pageClose;
	}
}
