// Stand-in for the payment SDK: nothing is paid here.
// Every payment answers unpaid (6001), unless a test's own call to setResult has given its result.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static Map<String, String> result;

	public PayTask(Activity activity) {
	}

	/** For tests: the resultStatus, result and memo of every later payment; null for unpaid. */
	public static void setResult(Map<String, String> payResult) {
		result = payResult;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("resultStatus", "6001");
		map.put("result", "");
		map.put("memo", "未支付");
		if (result != null) {
			map.putAll(result);
		}
		return map;
	}

	/** The payV2 result as "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showLoading) {
		Map<String, String> map = payV2(orderInfo, showLoading);
		return "resultStatus={" + map.get("resultStatus") + "};memo={" + map.get("memo") + "};result={"
				+ map.get("result") + "}";
	}

	/** The order info (the query) of an alipay.com payment address; "" for any other address. */
	public String fetchOrderInfoFromH5PayUrl(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null && (host.equals("alipay.com") || host.endsWith(".alipay.com")) && uri.getQuery() != null) {
			return uri.getQuery();
		}
		return "";
	}

	public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
		Map<String, String> map = payV2(orderInfo, showLoading);
		return new H5PayResultModel(map.get("resultStatus"), map.get("returnUrl"));
	}

	public String getVersion() {
		return "1.0-stand-in";
	}
}
