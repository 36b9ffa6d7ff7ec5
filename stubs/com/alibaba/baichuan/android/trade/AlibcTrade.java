// Stand-in for the shopping SDK: it opens shop pages as H5 addresses; nothing is bought here.
// A trade answers onFailure, unpaid, unless a test's own call to setResult has given its result.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
	private static AlibcTradeResult result;

	/** For tests: the result of the next trade. */
	public static void setResult(AlibcTradeResult tradeResult) {
		result = tradeResult;
	}

	/** Opens the page's address with an ACTION_VIEW intent. */
	public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
			AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
		if (started(callback)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address(page, taokeParams, exParams))));
			finish(callback);
		}
	}

	/** Loads the page's address in the given WebView, with the given clients. */
	public static void show(Activity activity, WebView webView, WebViewClient webViewClient,
			WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
			AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
		if (started(callback)) {
			if (webViewClient != null) {
				webView.setWebViewClient(webViewClient);
			}
			if (webChromeClient != null) {
				webView.setWebChromeClient(webChromeClient);
			}
			webView.loadUrl(address(page, taokeParams, exParams));
			finish(callback);
		}
	}

	private static boolean started(AlibcTradeCallback callback) {
		if (AlibcTradeSDK.getApplication() == null) {
			callback.onFailure(-2, "SDK未初始化");
		}
		return AlibcTradeSDK.getApplication() != null;
	}

	private static void finish(AlibcTradeCallback callback) {
		AlibcTradeResult tradeResult = result;
		result = null;
		if (tradeResult == null) {
			callback.onFailure(-3, "未购买任何商品");
		} else {
			callback.onTradeSuccess(tradeResult);
		}
	}

	/** The page's address with the taoke (the SDK's when these have no pid) and track parameters. */
	private static String address(AlibcBasePage page, AlibcTaokeParams taoke, Map<String, String> exParams) {
		if ((taoke == null || TextUtils.isEmpty(taoke.pid)) && AlibcTradeSDK.taokeParams != null) {
			taoke = AlibcTradeSDK.taokeParams;
		}
		Uri.Builder builder = Uri.parse(page.url).buildUpon();
		if (taoke != null) {
			add(builder, "pid", taoke.pid);
			add(builder, "subPid", taoke.subPid);
			add(builder, "unionId", taoke.unionId);
			add(builder, "adzoneid", taoke.adzoneid);
			addAll(builder, taoke.extraParams);
		}
		addAll(builder, exParams);
		return builder.build().toString();
	}

	private static void addAll(Uri.Builder builder, Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				add(builder, e.getKey(), e.getValue());
			}
		}
	}

	private static void add(Uri.Builder builder, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			builder.appendQueryParameter(key, value);
		}
	}
}
