/*
 * Exposes Alibaba Baichuan trade and login, plus Alipay payment, to page scripts hosted by a
 * UZModule. Each jsmethod_ entry reads its arguments from a UZModuleContext and answers through
 * that context, mostly via okBack or retBack. showItem shows trade pages in a module-owned WebView
 * placed over the window. showItemFull, showShopPage and addTaoKeItem2Cart hand pages to the SDK's
 * own screens. showItemPage, showHalfPage and showSharePage start activities that read their
 * context from the static aliBCApplication. Listener contexts from addEventListener are kept both
 * in fields, which the WebViewClient reads on page events, and in aliBCApplication; they are
 * cleared together. The login receiver is registered only after initALSDK succeeds.
 */
package com.norvirel.uzAliBC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ali.auth.third.core.broadcast.LoginAction;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcAddCartPage;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleAliBC extends UZModule {
    // 分享打开后的回调
    protected static IShareShow mShareShow;
    /**
     * Static flag set when a shareDialog listener is added and cleared when it is removed.
     * setShareShowListener reads it to decide whether a share UI that attaches later gets the
     * stored share-dialog context at once.
     */
    public static boolean isShow_shareGet = false;
    /**
     * Shared by every module instance and by the activities they start. It carries the contexts
     * those activities answer through, the currently open activity, and the flag that limits
     * login-receiver registration to one holder at a time.
     */
    public static AliBCApplication aliBCApplication = new AliBCApplication();
    public String isvcode;
    /**
     * Registered at most once at a time, after SDK init succeeds; it forwards each login success
     * as a "TBLoginEvent" to the page.
     */
    private BroadcastReceiver tbLoginReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in addTBLoginState holds only LoginAction names, so each received
            // action maps back to an enum constant. Enum.valueOf throws for a name outside the
            // enum.
            String action = intent.getAction();
            LoginAction loginAction = LoginAction.valueOf(action);
            switch (loginAction) {
                case NOTIFY_LOGIN_SUCCESS:
                    Session session = AlibcLogin.getInstance().getSession();
                    JSONObject data = new JSONObject();
                    try{
                        // When the session has no openId the event is still sent, but with an
                        // empty data object.
                        if (!TextUtils.isEmpty(session.openId)) {
                            // Prefixing with an empty string turns a null field into the text
                            // "null", so the key stays present. userid and openSid are put as they
                            // are, and JSONObject.put removes a key whose value is null.
                            data.put("buyerId",""+session.openId);
                            data.put("userid", session.userid);
                            data.put("openSid",session.openSid );
                            data.put("nick", ""+session.nick);
                            data.put("avatarUrl", ""+session.avatarUrl);

                            data.put("topAccessToken",""+session.topAccessToken);
                            data.put("topAuthCode",""+session.topAuthCode);
                            data.put("topExpireTime",""+session.topExpireTime);
                        }
                        // Sent as a page event rather than through a module context, so it is not
                        // tied to the callback of any single jsmethod call.
                        sendEventToHtml5("TBLoginEvent", data);
                        break;
                    }catch(JSONException e){
                        e.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Per-instance record that this object registered tbLoginReceiver. unregisterReceiver needs
     * that same receiver object, so only the instance holding this flag unregisters.
     */
    private boolean hasRegist = false;
    /**
     * Created lazily by the first showItem and reused by later calls. onClean destroys it and sets
     * it back to null, so the next showItem builds a fresh one.
     */
    private WebView webView = null;
    /**
     * These page-event listeners stay null until addEventListener registers their names. Each
     * WebViewClient callback checks for null and skips unregistered ones.
     */
    private UZModuleContext startContext = null;
    private UZModuleContext finishContext = null;
    private UZModuleContext loadingContext = null;
    private UZModuleContext backDetailsContext = null;

    /**
     * URL of the first page this WebView finished loading. onPageFinished compares each finished
     * URL with it to decide whether the backDetails script runs.
     */
    private String homeUrl = "";
    private boolean isFirst = true;
    /**
     * backAll takes precedence over justHome. With backAll the script runs after every finished
     * page. Otherwise justHome true runs it only on homeUrl, and justHome false runs it only on
     * other pages.
     */
    private boolean justHome = true;
    private boolean backAll = false;
    /**
     * Read by delayWeb when the posted load runs. "withBaseURL" loads the script string as HTML
     * content; any other value passes it to loadUrl.
     */
    private String loadType = "url";
    /**
     * A no-argument Handler binds to the looper of the thread that builds the module, and its
     * messages run there. Message 0 opens ExternalActivity after a reloading trade succeeds.
     * Message 1 re-runs the backDetails script, but only while the WebView exists and javaScript
     * is non-empty.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Intent intent = new Intent();
                intent.setClass(context(), ExternalActivity.class);
                startActivity(intent);
            } else if (msg.what == 1 && null != webView && !TextUtils.isEmpty(javaScript)) {
                delayWeb(webView, javaScript);
            }
        }
    };

    /**
     * Running this sends message 1, so the script reload happens on the handler's thread rather
     * than on the caller's.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Bridge object that showItem adds to the WebView under the name "content", so page scripts
     * reach backGoodsDetails through it. JavascriptInterface methods are called on a WebView
     * background thread, not the UI thread.
     */
    class WebContent {
        @JavascriptInterface
        public void backGoodsDetails(String[] itemId, String[] title) {
            if (backDetailsContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    // Ids are joined with commas and titles with a double underscore. For example,
                    // ids ["1","2"] give "1,2", and titles ["a","b"] give "a__b". goodsTitle is
                    // left out when no titles are passed.
                    ret.put("itemId", TextUtils.join(",",itemId));
                    if (null != title) {
                        ret.put("goodsTitle", TextUtils.join("__",title));
                    }
                    // The once flag from addEventListener is passed as the success flag. Emptying
                    // javaScript afterwards stops onPageFinished and message 1 from injecting the
                    // script again, while the backDetails context itself stays registered.
                    backDetailsContext.success(ret, deleteJsFunction);
                    if (deleteJsFunction) {
                        javaScript = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Passed to AlibcTrade.show in showItem, so the SDK-driven WebView reports page start, finish
     * and navigation through the registered listener contexts.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (startContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("title", view.getTitle());
                    ret.put("url", url);
                    // Passing false as the second argument keeps the listener usable, so every
                    // page start reports again instead of only the first.
                    startContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the first finished page of this WebView becomes homeUrl; isFirst is never
            // reset, so a reused WebView keeps the first URL it ever loaded.
            if (isFirst) {
                homeUrl = url;
                isFirst = false;
            }

            // The script is injected only while a backDetails listener exists and javaScript is
            // non-empty. A once-listener empties javaScript after its first callback, which stops
            // further injection.
            if (backDetailsContext != null && !TextUtils.isEmpty(javaScript)) {
                // Example with home page A: with backAll false and justHome true, finishing B
                // skips injection and returning to A injects. With justHome false the reverse
                // holds. With backAll true, both A and B inject.
                if (backAll) {
                    delayWeb(view, javaScript);
                } else if (justHome) {
                    if (TextUtils.equals(url, homeUrl)) {
                        delayWeb(view, javaScript);
                    }
                } else {
                    if (!TextUtils.equals(url, homeUrl)) {
                        delayWeb(view, javaScript);
                    }
                }
            }
            if (finishContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("title", view.getTitle());
                    ret.put("url", url);
                    finishContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reports every navigation the WebView hands to the client, including ones the SDK
            // later opens itself.
            if (loadingContext != null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("title", view.getTitle());
                    ret.put("url", url);
                    loadingContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The default result is returned, so the listener only observes navigation and the
            // WebView still loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Set from the backDetails registration. It is emptied by a once-listener after its first
     * callback, and by removal of all listeners, closeItemPage with removeAllLis, or onClean.
     */
    private String javaScript = "";
    private boolean deleteJsFunction = false;
    /**
     * Milliseconds, converted from the seconds passed to addEventListener. For example, 1.5
     * becomes 1500.0, which delayWeb truncates to a long.
     */
    private double delayEvaluating = 0;

    // 将 "key=value" 形式、以 split 分隔的字符串转成 JSON
    public JSONObject string2JSON(String src, String split) {
        JSONObject json = new JSONObject();
        try {
            // The separator is used as a regular expression by String.split. For example,
            // "a={1};b={}" split on ";" gives keys a and b with values 1 and an empty string once
            // the braces are stripped.
            String[] entries = src.split(split);
            for (int i = 0; i < entries.length; i++) {
                String[] arrKey = entries[i].split("=");
                // The value is taken after the first "=", so any later "=" stays in the value. An
                // entry without "=" makes substring throw. The catch then ends parsing and returns
                // the keys read so far; a null src returns an empty object.
                json.put(arrKey[0], entries[i].substring(arrKey[0].length() + 1).replace("{", "").replace("}", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void jsmethod_payOrder(UZModuleContext moduleContext) {
        // v2 defaults to true, so callers must pass v2:false to get the string-result path of
        // payOrder.
        if (moduleContext.optBoolean("v2", true)) {
            payOrderV2(moduleContext);
        } else {
            payOrder(moduleContext);
        }
    }

    /**
     * The Alipay call runs on a new thread and success is called from that thread, after the
     * returned string has been parsed on ";" by string2JSON.
     */
    public void payOrder(final UZModuleContext moduleContext) {
        final String payInfo = moduleContext.optString("orderInfo");
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity());
                String result = alipay.pay(payInfo, moduleContext.optBoolean("showLoading", true));
                try {
                    JSONObject json = string2JSON(result, ";");
                    // Passing true as the second argument makes each payOrder call answer once.
                    moduleContext.success(json, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void payOrderV2(final UZModuleContext moduleContext) {
        final String payInfo = moduleContext.optString("orderInfo");
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity());
                // payV2 returns a map instead of a string. The PayResult getters supply
                // resultStatus, result and memo for the answer.
                Map<String, String> result = alipay.payV2(payInfo, moduleContext.optBoolean("showLoading", true));
                PayResult payResult = new PayResult(result);
                try {
                    JSONObject json = new JSONObject();
                    json.put("resultStatus", payResult.getResultStatus());
                    json.put("result", payResult.getResult());
                    json.put("memo", payResult.getMemo());
                    moduleContext.success(json, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void jsmethod_payUrl(final UZModuleContext uzModuleContext) {
        final PayTask task = new PayTask(activity());
        // The URL is converted to order info on the calling thread. When it yields no order info,
        // no thread starts and the context is never answered.
        final String orderInfo = task.fetchOrderInfoFromH5PayUrl(uzModuleContext.optString("url"));
        if (!TextUtils.isEmpty(orderInfo)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    H5PayResultModel result = task.h5Pay(orderInfo, uzModuleContext.optBoolean("showLoading", true));
                    try {
                        JSONObject json = new JSONObject();
                        // returnUrl is included only when non-empty, while returnCode is always
                        // put.
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            json.put("returnUrl", result.getReturnUrl());
                        }
                        json.put("returnCode", result.getResultCode());
                        uzModuleContext.success(json, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Answers synchronously with the version string reported by a new PayTask bound to the current
     * activity.
     */
    public ModuleResult jsmethod_payVersion_sync(UZModuleContext uzModuleContext) {
        PayTask payTask = new PayTask(activity());
        return new ModuleResult(payTask.getVersion());
    }

    /**
     * Answers synchronously with the value the host returns for the given featureName and
     * paramName.
     */
    public ModuleResult jsmethod_getFeature_sync(UZModuleContext uzModuleContext) {
        return new ModuleResult(getFeatureValue(uzModuleContext.optString("featureName"),
                uzModuleContext.optString("paramName")));
    }

    public void jsmethod_setUseAlipayNative(UZModuleContext moduleContext) {
        // isShould defaults to true. The call returns no result and ends the context with
        // interrupt.
        AlibcTradeSDK.setShouldUseAlipay(moduleContext.optBoolean("isShould", true));
        moduleContext.interrupt();
    }

    public APIModuleAliBC(UZWebView webView) {
        super(webView);
        // The flag is static, so it is reset here; otherwise a new instance would inherit a
        // previous instance's shareDialog state.
        isShow_shareGet = false;

    }

    public void jsmethod_initALSDK(final UZModuleContext uzModuleContext) {
        // asyncInit reports through the callback. The login receiver is registered only on
        // success. Both outcomes answer once with true, and success uses code 1.
        AlibcTradeSDK.asyncInit(activity().getApplication(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                addTBLoginState();
                okBack(true, 1, "淘宝初始化成功", uzModuleContext, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, "淘宝初始化失败:" + msg, uzModuleContext, true);
            }
        });
    }

    public void jsmethod_setTaokeParams(UZModuleContext uzModuleContext) {
        // getTaokeParam builds an object even when no pid, adzoneId or taokeAppkey is given, so
        // the SDK may receive empty params.
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);
        if (taokeParams != null) {
            AlibcTradeSDK.setTaokeParams(taokeParams);
        }
        uzModuleContext.interrupt();
    }

    private void addTBLoginState() {
        // The static flag stops a second module instance from registering while another one holds
        // the registration. hasRegist stops repeat registration within this instance.
        if(!aliBCApplication.isHasLoginRegist() && !hasRegist){
            IntentFilter mfilter = null;
            try{
                mfilter = new IntentFilter();
                for (LoginAction action : LoginAction.values()) {
                    mfilter.addAction(action.name());
                }
                // Receiver priority only orders delivery of ordered broadcasts; normal broadcasts
                // ignore it.
                mfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered on the module's context, so unregisterTbBrodcast and onClean unregister
            // through the same context.
            context().registerReceiver(tbLoginReceiver, mfilter);
            aliBCApplication.setHasLoginRegist(true);
            hasRegist = true;
        }
    }

    public void jsmethod_destoryAli(UZModuleContext uzModuleContext) {
        // Ends the context without a result after the SDK is torn down.
        AlibcTradeSDK.destory();
        uzModuleContext.interrupt();
    }

    public void jsmethod_unregisterTbBrodcast(UZModuleContext uzModuleContext) {
        try {
            // hasRegist is cleared, so a later initALSDK registers again.
            if (hasRegist) {
                context().unregisterReceiver(tbLoginReceiver);
                aliBCApplication.setHasLoginRegist(false);
                hasRegist = false;
            }
        } catch (Exception e) {
        }
        uzModuleContext.interrupt();
    }

    public void jsmethod_showLogin(final UZModuleContext uzModuleContext) {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // Failure also answers with true, so showLogin answers exactly once whichever way
                // login ends.
                okBack(false, code, msg, uzModuleContext, true);
            }

            @Override
            public void onSuccess(int code) {
                Session session = AlibcLogin.getInstance().getSession();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    // Code 2 and the data layout match getUserInfor, so a page can handle both
                    // answers with one handler.
                    ret.put("code", 2);
                    ret.put("message", "获取用户信息");
                    JSONObject data = new JSONObject();
                    data.put("userNick", session.nick);
                    data.put("avatarUrl", session.avatarUrl);
                    // Id and userId both carry openId, while userid carries the session's own
                    // userid field.
                    data.put("Id", session.openId);
                    data.put("openSid", session.openSid);
                    data.put("userId", session.openId);
                    data.put("userid", session.userid);

                    // The empty-string prefix keeps these keys present as the text "null" when the
                    // token fields are missing.
                    data.put("topAccessToken",""+session.topAccessToken);
                    data.put("topAuthCode",""+session.topAuthCode);
                    data.put("topExpireTime",""+session.topExpireTime);
                    data.put("isLogin", AlibcLogin.getInstance().isLogin());
                    ret.put("data", data);
                    uzModuleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void jsmethod_logout(final UZModuleContext uzModuleContext) {
        // 登出
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
                okBack(true, 2, "登出成功", uzModuleContext, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, true);
            }
        });
    }

    /**
     * Reads the cached session without prompting for login. success is called with false, so this
     * context is not released.
     */
    public void jsmethod_getUserInfor(UZModuleContext uzModuleContext) {
        Session session = AlibcLogin.getInstance().getSession();

        JSONObject ret = new JSONObject();
        try {
            // A null session is answered through success with status false, not through the error
            // callback.
            if (null == session) {
                ret.put("status", false);
                ret.put("code", 2);
                ret.put("message", "获取淘宝信息失败");
                uzModuleContext.success(ret, false);
            } else {
                ret.put("status", true);
                ret.put("code", 2);
                ret.put("message", "获取用户信息");
                JSONObject data = new JSONObject();
                data.put("openSid", session.openSid);
                data.put("userId", session.openId);
                data.put("userid", session.userid);
                data.put("isLogin", AlibcLogin.getInstance().isLogin());
                data.put("userNick", session.nick);
                data.put("avatarUrl", session.avatarUrl);
                data.put("Id", session.openId);

                data.put("topAccessToken",""+session.topAccessToken);
                data.put("topAuthCode",""+session.topAuthCode);
                data.put("topExpireTime",""+session.topExpireTime);

                ret.put("data", data);
                uzModuleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The load is posted to the view's own queue, so it runs on the UI thread after
     * delayEvaluating milliseconds. With the default of 0 it still waits until the current message
     * finishes. loadType is read when the post runs, not when it is scheduled.
     */
    private void delayWeb(final WebView view, final String js) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals("withBaseURL", loadType)) {
                    // Loads js as an HTML document with no base URL, which replaces what the
                    // WebView shows.
                    view.loadDataWithBaseURL(null, js, "text/html", "utf-8", null);
                } else {
                    view.loadUrl(js);
                }
            }
        }, (long) delayEvaluating);

    }

    public void jsmethod_addEventListener(UZModuleContext uzModuleContext) {
        // Each known name replaces any earlier context registered under it, both here and in
        // aliBCApplication, so only the latest listener per name is called. Unknown names are
        // ignored and get no answer.
        String name = uzModuleContext.optString("name");
        if (TextUtils.equals("startLoad", name)) {
            startContext = uzModuleContext;
            aliBCApplication.setStartContext(startContext);
        } else if (TextUtils.equals("finishLoad", name)) {
            finishContext = uzModuleContext;
            aliBCApplication.setFinishContext(finishContext);
        } else if (TextUtils.equals("loading", name)) {
            loadingContext = uzModuleContext;
            aliBCApplication.setLoadingContext(loadingContext);
        } else if (TextUtils.equals("backDetails", name)) {
            backDetailsContext = uzModuleContext;
            // The backDetails settings are captured at registration, so registering again replaces
            // all of them. once, backAll and justHome default to false, false and true.
            javaScript = backDetailsContext.optString("javaScript");
            deleteJsFunction = backDetailsContext.optBoolean("once");
            backAll = backDetailsContext.optBoolean("backAll");
            justHome = backDetailsContext.optBoolean("justHome", true);
            // Seconds times 1000. For example, 0.5 gives 500 milliseconds.
            delayEvaluating = uzModuleContext.optDouble("delayEvaluating", 0) * 1000;
            loadType = uzModuleContext.optString("loadType", "url");
            aliBCApplication.setBackDetailsContext(uzModuleContext);

            // Only backDetails answers at registration time. The other names answer only when
            // their events fire.
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("added", true);
                uzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("shareRight", name)) {
            aliBCApplication.setShareContext(uzModuleContext);
        } else if (TextUtils.equals("shareDialog", name)) {
            aliBCApplication.setShareDialogContext(uzModuleContext);
            // A share UI that is already attached gets the context now. A UI that attaches later
            // gets it from setShareShowListener, which checks this flag.
            isShow_shareGet = true;
            if (null != mShareShow) {
                mShareShow.setShareTitleVisibility(uzModuleContext);
            }
        }
    }

    /**
     * Closes only the attached share UI. The context is never answered.
     */
    public void jsmethod_closeActivity(UZModuleContext uzModuleContext) {
        if (null != mShareShow) {
            mShareShow.closeActivity();
        }
    }

    /**
     * Clears the named listener both here and in aliBCApplication, then ends the context without a
     * result.
     */
    public void jsmethod_removeEventListener(UZModuleContext uzModuleContext) {
        String name = uzModuleContext.optString("name");
        if (TextUtils.equals("startLoad", name)) {
            startContext = null;
            aliBCApplication.setStartContext(null);
        } else if (TextUtils.equals("finishLoad", name)) {
            finishContext = null;
            aliBCApplication.setFinishContext(null);
        } else if (TextUtils.equals("loading", name)) {
            loadingContext = null;
            aliBCApplication.setLoadingContext(null);
        } else if (TextUtils.equals("backDetails", name)) {
            backDetailsContext = null;
            aliBCApplication.setBackDetailsContext(null);
        } else if (TextUtils.equals("shareDialog", name)) {
            aliBCApplication.setShareDialogContext(null);
            isShow_shareGet = false;
        } else if (TextUtils.equals("shareRight", name)) {
            aliBCApplication.setShareContext(null);
        } else {
            loadingContext = null;
            backDetailsContext = null;
            finishContext = null;
            startContext = null;
            javaScript = "";
            aliBCApplication.setStartContext(null);
            aliBCApplication.setFinishContext(null);
            aliBCApplication.setLoadingContext(null);
            aliBCApplication.setBackDetailsContext(null);
            aliBCApplication.setShareContext(null);
            aliBCApplication.setShareDialogContext(null);
            isShow_shareGet = false;
        }

        uzModuleContext.interrupt();
    }

    public void jsmethod_goBack(UZModuleContext uzModuleContext) {
        // webView is only created by showItem; without it there is no page to go back to.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            okBack(true, 2, "最后一个页面了", uzModuleContext, true);
        }
    }

    public void jsmethod_closeItemPage(UZModuleContext uzModuleContext) {
        // removeAllLis defaults to false. When true, every listener, the detail and
        // current-activity contexts, and the share listener are dropped, even when no page is
        // open.
        boolean isRemove = uzModuleContext.optBoolean("removeAllLis");
        String message = uzModuleContext.optString("message");
        // The page is closed and answered only when aliBCApplication holds a current activity.
        // Otherwise this call gives no answer.
        if (null != aliBCApplication.getNowAliContext()) {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(aliBCApplication.getNowAliContext(), message, Toast.LENGTH_LONG).show();
            }
            aliBCApplication.getNowAliContext().finish();
            okBack(true, 2, "页面已关闭", uzModuleContext, true);
        }
        if (isRemove) {
            loadingContext = null;
            backDetailsContext = null;
            finishContext = null;
            startContext = null;
            javaScript = "";
            aliBCApplication.setStartContext(null);
            aliBCApplication.setFinishContext(null);
            aliBCApplication.setLoadingContext(null);
            aliBCApplication.setBackDetailsContext(null);
            aliBCApplication.setDetailContext(null);
            aliBCApplication.setNowAliContext(null);
            aliBCApplication.setShareContext(null);
            aliBCApplication.setShareDialogContext(null);
            isShow_shareGet = false;
            mShareShow = null;
        }
    }

    public void jsmethod_showSharePage(UZModuleContext uzModuleContext) {
        int share_type = uzModuleContext.optInt("share_type", 0);

        Intent intent;
        // share_type 1 opens the dialog only when good_details is non-empty. Every other case
        // opens the full share activity, which answers through the share context stored here.
        if (share_type == 1 && !TextUtils.isEmpty(uzModuleContext.optString("good_details"))) {
            aliBCApplication.setShareDialogContext(uzModuleContext);
            intent = new Intent(context(), AlibcShareDialog.class);
        } else {
            aliBCApplication.setShareContext(uzModuleContext);
            intent = new Intent(context(), AlibcShareActivity.class);
        }

        startActivity(intent);
    }

    public void jsmethod_showItemPage(UZModuleContext uzModuleContext) {
        // The started activity reads its arguments from the detail context stored here, so it must
        // be set before startActivity.
        aliBCApplication.setDetailContext(uzModuleContext);
        Intent intent = new Intent(context(), AliGoodsDetail.class);
        startActivity(intent);
    }

    public void jsmethod_showHalfPage(UZModuleContext uzModuleContext) {
        // Same hand-off as showItemPage, but it starts the half-screen page.
        aliBCApplication.setDetailContext(uzModuleContext);
        Intent intent = new Intent(context(), AliHalfPage.class);
        startActivity(intent);
    }

    public void jsmethod_showItem(final UZModuleContext uzModuleContext) {
        // rect must be present, since its fields are read without a check. Missing x, y, w or h
        // read as 0.
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        int x = rect.optInt("x");
        int y = rect.optInt("y");
        int w = rect.optInt("w");
        int h = rect.optInt("h");
        final boolean reload = uzModuleContext.optBoolean("reload", false);
        final boolean fixed = uzModuleContext.optBoolean("fixed", true);
        final String fixedOn = uzModuleContext.optString("fixedOn");
        // The first call creates the WebView with JavaScript enabled and the content bridge. Later
        // calls detach the existing view from its parent so it can be inserted again with the new
        // bounds.
        if (null == webView) {
            webView = new WebView(context());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebContent(), "content");
        } else if (null != webView.getParent()) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
        }

        String name = uzModuleContext.optString("name");
        AlibcBasePage page = null;
        // An itemId starting with "http" opens as a URL page; otherwise it opens as an item id. An
        // unknown name leaves page null, and null is passed to the SDK.
        if (TextUtils.equals("item", name)) {
            String itemId = uzModuleContext.optString("itemId");
            if (itemId.startsWith("http")) {
                page = new AlibcPage(itemId);
            } else {
                page = new AlibcDetailPage(itemId);
            }
        } else if (TextUtils.equals("cart", name)) {
            page = new AlibcMyCartsPage();
        } else if (TextUtils.equals("order", name)) {
            int status = uzModuleContext.optInt("orderType");
            boolean allOrder = uzModuleContext.optBoolean("isAllOrder", false);
            page = new AlibcMyOrdersPage(status, allOrder);
        } else if (TextUtils.equals("addCart", name)) {
            String itemId = uzModuleContext.optString("itemId");
            page = new AlibcAddCartPage(itemId);
        }
        // Always H5 without push, because the page is shown inside this module's WebView.
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);

        String linkKey = uzModuleContext.optString("linkKey");
        if (!TextUtils.isEmpty(linkKey)) {
            // A linkKey containing "tmall" selects tmall, any other non-empty value selects
            // taobao, and an empty one leaves the client type unset.
            showParams.setClientType(linkKey.contains("tmall") ? "tmall" : "taobao");
        }

        // closePage defaults to false here, while showItemFull defaults it to true.
        showParams.setPageClose(uzModuleContext.optBoolean("closePage", false));
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);

        Map<String, String> exParams = getTrackParams(uzModuleContext);

        // w and h size the view, and x and y become its left and top margins. For example, rect
        // {x:0,y:100,w:320,h:480} places a 320 by 480 view 100 pixels from the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        // fixedOn names the frame to attach to, and fixed defaults to true. Both go straight to
        // the host.
        insertViewToCurWindow(webView, params, fixedOn, fixed);


        AlibcTrade.show(activity(), webView, client, null, page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                // With reload set, each successful trade also posts the request to open
                // ExternalActivity, ahead of the answer below.
                if (reload) {
                    handler.sendEmptyMessage(0);
                }
                switch (tradeResult.resultType) {
                    case TYPECART:
                        // Trade answers pass false, so the same context can report several carts
                        // or payments while the page stays open.
                        okBack(true, 2, "加购成功", uzModuleContext, false);
                        break;
                    case TYPEPAY:
                        List<String> list = tradeResult.payResult.paySuccessOrders;
                        // Paid order ids are joined with commas. For example, orders a and b give
                        // "a,b".
                        String orderid = TextUtils.join(",", list);
                        retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                        break;
                    default:
                        okBack(false, 2, "未知操作", uzModuleContext, false);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    public void jsmethod_showItemFull(final UZModuleContext uzModuleContext) {
        String name = uzModuleContext.optString("name");
        AlibcBasePage page = null;
        if (TextUtils.equals("item", name)) {
            String itemId = uzModuleContext.optString("itemId");
            if (itemId.startsWith("http")) {
                page = new AlibcPage(itemId);
            } else {
                page = new AlibcDetailPage(itemId);
            }
        } else if (TextUtils.equals("cart", name)) {
            page = new AlibcMyCartsPage();
        } else if (TextUtils.equals("order", name)) {
            int status = uzModuleContext.optInt("orderType");
            boolean allOrder = uzModuleContext.optBoolean("isAllOrder", false);
            page = new AlibcMyOrdersPage(status, allOrder);
        } else if (TextUtils.equals("addCart", name)) {
            String itemId = uzModuleContext.optString("itemId");
            page = new AlibcAddCartPage(itemId);
        }

        AlibcShowParams showParams = null;
        // openType "auto" or "native" selects that SDK mode. Any other value, including the
        // default "h5", uses H5. isNeedPush defaults to false in every branch.
        String openType = uzModuleContext.optString("openType", "h5");
        switch (openType) {
            case "auto":
                showParams = new AlibcShowParams(OpenType.Auto, uzModuleContext.optBoolean("isNeedPush", false));
                break;
            case "native":
                showParams = new AlibcShowParams(OpenType.Native, uzModuleContext.optBoolean("isNeedPush", false));
                break;
            default:
                showParams = new AlibcShowParams(OpenType.H5, uzModuleContext.optBoolean("isNeedPush", false));
                break;
        }

        // closePage defaults to true here, the reverse of showItem.
        showParams.setPageClose(uzModuleContext.optBoolean("closePage", true));

        String linkKey = uzModuleContext.optString("linkKey");
        if (!TextUtils.isEmpty(linkKey)) {
            showParams.setClientType(linkKey.contains("tmall") ? "tmall" : "taobao");
        }

        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);

        Map<String, String> exParams = getTrackParams(uzModuleContext);

        AlibcTrade.show(activity(), page, showParams, taokeParams, exParams, new AlibcTradeCallback() {

            @Override
            public void onTradeSuccess(AlibcTradeResult aliTradeResult) {
                switch (aliTradeResult.resultType) {
                    case TYPECART:
                        okBack(true, 2, "加购成功", uzModuleContext, false);
                        break;
                    case TYPEPAY:
                        List<String> list = aliTradeResult.payResult.paySuccessOrders;
                        String orderid = TextUtils.join(",", list);
                        retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                        break;
                    default:
                        okBack(false, 2, "未知操作", uzModuleContext, false);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    public void jsmethod_showShopPage(final UZModuleContext uzModuleContext) {
        String shopId = uzModuleContext.optString("shopId");
        // Shop pages always open in H5 without push and leave closePage at the SDK default.
        AlibcShopPage page = new AlibcShopPage(shopId);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        String linkKey = uzModuleContext.optString("linkKey");
        if (!TextUtils.isEmpty(linkKey)) {
            showParams.setClientType(linkKey.contains("tmall") ? "tmall" : "taobao");
        }
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);

        Map<String, String> exParams = getTrackParams(uzModuleContext);

        AlibcTrade.show(activity(), page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult aliTradeResult) {
                // Uses an if chain instead of a switch, with the same outcomes as the other trade
                // callbacks.
                if (aliTradeResult.resultType == AlibcResultType.TYPEPAY) {
                    List<String> list = aliTradeResult.payResult.paySuccessOrders;
                    String orderid = TextUtils.join(",", list);
                    retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                } else if (aliTradeResult.resultType == AlibcResultType.TYPECART) {
                    okBack(true, 2, "加购成功", uzModuleContext, false);
                } else {
                    okBack(false, 2, "未知操作", uzModuleContext, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    public void jsmethod_addTaoKeItem2Cart(final UZModuleContext uzModuleContext) {
        String itemId = uzModuleContext.optString("itemId");
        // Same flow as showShopPage, but the page is an add-to-cart page for itemId.
        AlibcAddCartPage page = new AlibcAddCartPage(itemId);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        String linkKey = uzModuleContext.optString("linkKey");
        if (!TextUtils.isEmpty(linkKey)) {
            showParams.setClientType(linkKey.contains("tmall") ? "tmall" : "taobao");
        }
        AlibcTaokeParams taokeParams = getTaokeParam(uzModuleContext);

        Map<String, String> exParams = getTrackParams(uzModuleContext);
        AlibcTrade.show(activity(), page, showParams, taokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult aliTradeResult) {
                switch (aliTradeResult.resultType) {
                    case TYPECART:
                        okBack(true, 2, "加购成功", uzModuleContext, false);
                        break;
                    case TYPEPAY:
                        List<String> list = aliTradeResult.payResult.paySuccessOrders;
                        String orderid = TextUtils.join(",", list);
                        retBack(true, 2, "支付成功", orderid, uzModuleContext, false);
                        break;
                    default:
                        okBack(false, 2, "未知操作", uzModuleContext, false);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                okBack(false, code, msg, uzModuleContext, false);
            }
        });
    }

    /**
     * Shared answer builder: status, code and message go in one object, and deleteJs is passed as
     * success's second argument. Trade callbacks pass false and one-shot calls pass true.
     */
    static void okBack(boolean ok, int code, String message, UZModuleContext context, boolean deleteJs) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", ok);
            ret.put("code", code);
            ret.put("message", message);
            context.success(ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as okBack, plus the comma-joined paid order ids under orderid.
     */
    static void retBack(boolean ok, int code, String message, String orderid, UZModuleContext context, boolean deleteJs) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", ok);
            ret.put("code", code);
            ret.put("message", message);
            ret.put("orderid", orderid);
            context.success(ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends code and message as the error object, with a null result and true as the final
     * argument.
     */
    private void errBack(int code, String message, UZModuleContext context) {
        JSONObject err = new JSONObject();
        try {
            err.put("code", code);
            err.put("message", message);
            context.error(null, err, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds fresh params from the context on every call and never returns null. With a pid and
     * difference true (the default), pid, subPid and unionId go through setters. With difference
     * false, only the pid field is assigned. adzoneId and taokeAppkey are applied whether or not a
     * pid is given.
     */
    static AlibcTaokeParams getTaokeParam(UZModuleContext uzModuleContext) {

        String pid = uzModuleContext.optString("pid");
        String unionId = uzModuleContext.optString("unionId", null);
        String subPid = uzModuleContext.optString("subPid", null);
        boolean difference = uzModuleContext.optBoolean("difference", true);

        AlibcTaokeParams taokeParams = new AlibcTaokeParams();
        if (!TextUtils.isEmpty(pid)) {
            if (difference) {
                taokeParams.setPid(pid);
                taokeParams.setSubPid(subPid);// 可选
                taokeParams.setUnionId(unionId);// 可选
            } else {
                taokeParams.pid = pid;
            }
        }
        String adzoneid = uzModuleContext.optString("adzoneId", null);
        String taokeAppkey = uzModuleContext.optString("taokeAppkey", null);
        if (!TextUtils.isEmpty(adzoneid)) {
            taokeParams.setAdzoneid(adzoneid);
        }
        if (!TextUtils.isEmpty(taokeAppkey)) {
            // A new map holding only taokeAppkey is assigned here.
            taokeParams.extraParams = new HashMap<>();
            taokeParams.extraParams.put("taokeAppkey", taokeAppkey);
        }

        return taokeParams;
    }

    /**
     * Returns null unless isvcode is given. When it is given, the ISV code is also set on the SDK
     * as a side effect before the map is built.
     */
    static Map<String, String> getTrackParams(UZModuleContext uzModuleContext) {
        String appIsvCode = uzModuleContext.optString("isvcode");
        String scm = uzModuleContext.optString("scm");
        String pvId = uzModuleContext.optString("pvId");
        String isvParam = uzModuleContext.optString("isvParam");
        Map<String, String> exParams = new HashMap<>();
        if (!TextUtils.isEmpty(appIsvCode)) {
            AlibcTradeSDK.setISVCode(appIsvCode);
            exParams.put("isv_code", appIsvCode);
            // The three keys first hold their own names as values and are overwritten only by
            // non-empty arguments. For example, isvcode x with only scm s gives isv_code=x, scm=s,
            // pvid=pvid and isvParam=isvParam.
            exParams.put("scm", "scm");
            exParams.put("pvid", "pvid");
            exParams.put("isvParam", "isvParam");
            if (!TextUtils.isEmpty(scm)) {
                exParams.put("scm", scm);
            }
            if (!TextUtils.isEmpty(pvId)) {
                exParams.put("pvid", pvId);
            }
            if (!TextUtils.isEmpty(isvParam)) {
                exParams.put("isvParam", isvParam);
            }
        } else {
            exParams = null;
        }
        return exParams;
    }

    public void toast(String msg) {
        Toast.makeText(activity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 透传Activity返回给callback
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onClean() {
        // The bridge is removed and a blank page is loaded before the view is destroyed. The view
        // is detached only if it still has a parent.
        if (null != webView) {
            webView.removeJavascriptInterface("content");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (null != webView.getParent()) {
                removeViewFromCurWindow(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // The login receiver holds this module, so it goes too; a later module registers its own.
        if (hasRegist) {
            context().unregisterReceiver(tbLoginReceiver);
            aliBCApplication.setHasLoginRegist(false);
            hasRegist = false;
        }
        // Listener contexts and share state are cleared both here and in aliBCApplication, so
        // activities still open find no context to answer. super.onClean runs last, after the
        // module's own cleanup.
        loadingContext = null;
        backDetailsContext = null;
        finishContext = null;
        startContext = null;
        javaScript = "";
        aliBCApplication.setStartContext(null);
        aliBCApplication.setFinishContext(null);
        aliBCApplication.setLoadingContext(null);
        aliBCApplication.setBackDetailsContext(null);
        aliBCApplication.setShareContext(null);
        aliBCApplication.setNowAliContext(null);
        aliBCApplication.setShareDialogContext(null);
        isShow_shareGet = false;
        mShareShow = null;
        super.onClean();
    }

    /**
     * Called by the share UI when it is ready. A null listener is ignored and the previous one is
     * kept. If a shareDialog listener was already added, the new listener receives its context at
     * once.
     */
    public static void setShareShowListener(IShareShow shareShowListener) {
        if (null != shareShowListener) {
            mShareShow = shareShowListener;
            if (isShow_shareGet) {
                shareShowListener.setShareTitleVisibility(aliBCApplication.getShareDialogContext());
            }
        }

    }

    /**
     * Implemented by the share UI. addEventListener and setShareShowListener pass it the
     * shareDialog context; jsmethod_closeActivity calls closeActivity.
     */
    public interface IShareShow {
        public void setShareTitleVisibility(UZModuleContext context);

        public void closeActivity();
    }

}
