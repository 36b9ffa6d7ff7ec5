/*
 * Loads the detail call's item into a full-screen WebView through the trading SDK and answers that
 * call with the trade outcome. Listeners are read from app each time an event fires, so ones added
 * or removed while the page is open take effect at once. The client reports page start, finish and
 * loading to their listeners and runs the backDetails script by its rules; WebContent lets the
 * page answer that listener, and onceDone stops the script after a once answer.
 */
package com.norvirel.uzAliBC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item page of showItemPage: the detail call's itemId in a full-screen WebView, reporting to
 * the listeners held in aliBCApplication as the module's own WebView does.
 */
public class AliGoodsDetail extends Activity {
    /**
     * Read once at construction, so replacing APIModuleAliBC.aliBCApplication later does not reach
     * this activity.
     */
    private AliBCApplication app = APIModuleAliBC.aliBCApplication;
    /**
     * The first URL to finish loading; justHome compares later URLs with it.
     */
    private String homeUrl = null;
    /** The backDetails listener whose "once" script has already answered. */
    private UZModuleContext onceDone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.setNowAliContext(this);
        // Must be set before the activity starts; the callback below keeps this context even if
        // the slot is cleared later.
        final UZModuleContext detail = app.getDetailContext();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebContent(), "content");
        setContentView(webView);

        String itemId = detail.optString("itemId");
        AlibcBasePage page = itemId.startsWith("http") ? new AlibcPage(itemId) : new AlibcDetailPage(itemId);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        String linkKey = detail.optString("linkKey");
        if (!TextUtils.isEmpty(linkKey)) {
            // A linkKey containing "tmall" picks that client type and any other non-empty one
            // picks "taobao"; an empty linkKey leaves the default.
            showParams.setClientType(linkKey.contains("tmall") ? "tmall" : "taobao");
        }
        // Passing client makes the SDK load into this WebView with the listeners below attached.
        AlibcTrade.show(this, webView, client, null, page, showParams, APIModuleAliBC.getTaokeParam(detail),
                APIModuleAliBC.getTrackParams(detail), new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                if (tradeResult.resultType == AlibcResultType.TYPEPAY) {
                    String orderid = TextUtils.join(",", tradeResult.payResult.paySuccessOrders);
                    APIModuleAliBC.retBack(true, 2, "支付成功", orderid, detail, false);
                } else if (tradeResult.resultType == AlibcResultType.TYPECART) {
                    APIModuleAliBC.okBack(true, 2, "加购成功", detail, false);
                } else {
                    // Any other result type is answered with status false.
                    APIModuleAliBC.okBack(false, 2, "未知操作", detail, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                APIModuleAliBC.okBack(false, code, msg, detail, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer item page may already have taken the slot, and clearing it here would lose that
        // page.
        if (app.getNowAliContext() == this) {
            app.setNowAliContext(null);
        }
        super.onDestroy();
    }

    /** The module's event reply: status, title and url. */
    private void report(UZModuleContext context, WebView view, String url) {
        if (context != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("title", view.getTitle());
                ret.put("url", url);
                // false leaves the context open for later events; true, as once uses it, ends the
                // context.
                context.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field initializers run before onCreate, so client is already set when show receives it.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            report(app.getStartContext(), view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (homeUrl == null) {
                homeUrl = url;
            }
            // The module's rules: backAll runs the script on every page, justHome (default true)
            // only on the first page, justHome false only on the others.
            final UZModuleContext back = app.getBackDetailsContext();
            // Traced for the home page and then another: default justHome gives run, then skip;
            // justHome false gives skip, then run; backAll runs on both. An empty script, or a
            // listener already answered once (onceDone), never runs.
            if (back != null && back != onceDone && !TextUtils.isEmpty(back.optString("javaScript"))
                    && (back.optBoolean("backAll")
                    || back.optBoolean("justHome", true) == TextUtils.equals(url, homeUrl))) {
                evaluate(view, back);
            }
            report(app.getFinishContext(), view, url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            report(app.getLoadingContext(), view, url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private void evaluate(final WebView view, final UZModuleContext back) {
        // Posted even at 0 delay, so it runs after this callback returns; delayEvaluating is in
        // seconds, so 0.5 becomes 500 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                String js = back.optString("javaScript");
                // The default loadType "url" uses loadUrl, so a javascript: address runs in the
                // current page; "withBaseURL" loads the text as an HTML page instead.
                if (TextUtils.equals("withBaseURL", back.optString("loadType", "url"))) {
                    view.loadDataWithBaseURL(null, js, "text/html", "utf-8", null);
                } else {
                    view.loadUrl(js);
                }
            }
        }, (long) (back.optDouble("delayEvaluating", 0) * 1000));
    }

    /** The page's "content": its backGoodsDetails answers the backDetails listener. */
    class WebContent {
        @JavascriptInterface
        public void backGoodsDetails(String[] itemId, String[] title) {
            UZModuleContext back = app.getBackDetailsContext();
            if (back != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("itemId", TextUtils.join(",", itemId));
                    if (null != title) {
                        ret.put("goodsTitle", TextUtils.join("__", title));
                    }
                    back.success(ret, back.optBoolean("once"));
                    if (back.optBoolean("once")) {
                        // Remembers the listener so onPageFinished stops running its script; a new
                        // backDetails context starts over.
                        onceDone = back;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
