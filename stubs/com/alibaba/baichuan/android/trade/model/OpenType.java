// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
	Auto, Native, H5
}
