// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
	TYPECART, TYPEPAY
}
