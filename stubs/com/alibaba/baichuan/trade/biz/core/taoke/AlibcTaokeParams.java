// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

/** The affiliate parameters that a page's address carries. */
public class AlibcTaokeParams {
	public String pid;
	public String subPid;
	public String unionId;
	public String adzoneid;
	public Map<String, String> extraParams;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSubPid(String subPid) {
		this.subPid = subPid;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public void setAdzoneid(String adzoneid) {
		this.adzoneid = adzoneid;
	}
}
