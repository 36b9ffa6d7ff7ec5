// Stand-in for the payment SDK: nothing is paid here.
package com.alipay.sdk.util;

public class H5PayResultModel {
	private final String resultCode;
	private final String returnUrl;

	public H5PayResultModel(String resultCode, String returnUrl) {
		this.resultCode = resultCode;
		this.returnUrl = returnUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getResultCode() {
		return resultCode;
	}
}
