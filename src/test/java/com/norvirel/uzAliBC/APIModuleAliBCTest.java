/*
 * Robolectric tests that call APIModuleAliBC's jsmethod_ methods directly on a UZWebView page,
 * then check the replies, the page events, the started intents and the screens those intents open.
 * setUp rebuilds the shared state before each test, because aliBCApplication, mShareShow, the
 * sign-in and the preset SDK results are static and would carry over. The helpers take started
 * intents off the activity's queue one at a time, so each opened() or launch() must match one
 * start; idle() runs what the code posts to the main looper.
 */
package com.norvirel.uzAliBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alipay.sdk.app.PayTask;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APIModuleAliBCTest {
    private Activity activity;
    private UZWebView page;
    private APIModuleAliBC module;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity, new File("example/widget").getAbsolutePath());
        // A fresh holder, so no listener or context from an earlier test answers here.
        APIModuleAliBC.aliBCApplication = new AliBCApplication();
        // No share dialog from an earlier test is left listening.
        APIModuleAliBC.mShareShow = null;
        // No session, and no preset trade, taoke or pay result, until a test sets one.
        AlibcLogin.getInstance().signIn(null);
        AlibcTrade.setResult(null);
        AlibcTradeSDK.setTaokeParams(null);
        PayTask.setResult(null);
        module = new APIModuleAliBC(page);
        // Every test starts from an initialized module.
        module.jsmethod_initALSDK(call("{}"));
    }

    /**
     * Each context records its own replies, errors and ended flag.
     */
    private static UZModuleContext call(String json) throws JSONException {
        return new UZModuleContext(json);
    }

    private static String message(UZModuleContext context) throws JSONException {
        return context.replies.get(0).getString("message");
    }

    /**
     * Takes the next started intent off the queue and returns its address; each call uses up one
     * start.
     */
    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Creates and sets up the activity named by the next started intent, passing that intent, as
     * Android would.
     */
    private Activity launch() throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs the tasks due on the main looper, such as posted scripts and login events.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only openId varies; an empty one is the case that gives an event without a buyerId.
     */
    private static Session session(String openId) {
        Session session = new Session();
        session.openId = openId;
        session.nick = "nick";
        return session;
    }

    /**
     * payResult is always set with the given orders; with no orders its list is empty.
     */
    private static AlibcTradeResult result(AlibcResultType type, String... orders) {
        AlibcTradeResult result = new AlibcTradeResult();
        result.resultType = type;
        result.payResult = new AlibcTradeResult.PayResult();
        result.payResult.paySuccessOrders = Arrays.asList(orders);
        return result;
    }

    /**
     * The WebView is the first child of the content view, where setContentView placed it.
     */
    private static WebView itemWebView(Activity item) {
        return (WebView) ((ViewGroup) item.findViewById(android.R.id.content)).getChildAt(0);
    }

    private WebView showItem() throws JSONException {
        // Opens the cart at x 5, y 60, 300 by 400 inside page; the module's WebView becomes the
        // page's first child.
        module.jsmethod_showItem(call("{\"name\":\"cart\",\"rect\":{\"x\":5,\"y\":60,\"w\":300,\"h\":400}}"));
        return (WebView) page.getChildAt(0);
    }

    @Test
    public void initALSDKForwardsEachSignInAsTBLoginEvent() throws Exception {
        UZModuleContext init = call("{}");
        module.jsmethod_initALSDK(init);
        assertEquals("淘宝初始化成功", message(init));
        // A sign-in that showLogin sees is forwarded as a TBLoginEvent carrying the openId as
        // buyerId.
        AlibcLogin.getInstance().signIn(session("o1"));
        module.jsmethod_showLogin(call("{}"));
        idle();
        assertTrue(page.events.get(0).contains("\"buyerId\":\"o1\""));
        // An empty openId gives an event with an empty object.
        AlibcLogin.getInstance().signIn(session(""));
        module.jsmethod_showLogin(call("{}"));
        idle();
        assertEquals("TBLoginEvent {}", page.events.get(1));
        // initALSDK ran twice, in setUp and above, yet each sign-in gave only one event.
        assertEquals(2, page.events.size());
    }

    @Test
    public void showLoginGetUserInforAndLogout() throws Exception {
        AlibcLogin.getInstance().signIn(session("o2"));
        // Login, then user info, then logout; after logout getUserInfor fails with status false.
        UZModuleContext login = call("{}");
        module.jsmethod_showLogin(login);
        assertEquals("nick", login.replies.get(0).getJSONObject("data").getString("userNick"));
        UZModuleContext info = call("{}");
        module.jsmethod_getUserInfor(info);
        assertTrue(info.replies.get(0).getJSONObject("data").getBoolean("isLogin"));
        UZModuleContext logout = call("{}");
        module.jsmethod_logout(logout);
        assertEquals("登出成功", message(logout));
        UZModuleContext none = call("{}");
        module.jsmethod_getUserInfor(none);
        assertFalse(none.replies.get(0).getBoolean("status"));
        assertEquals("获取淘宝信息失败", message(none));
    }

    @Test
    public void settingsAndTeardown() throws Exception {
        UZModuleContext taoke = call("{\"pid\":\"mm_9\"}");
        module.jsmethod_setTaokeParams(taoke);
        UZModuleContext alipay = call("{\"isShould\":false}");
        module.jsmethod_setUseAlipayNative(alipay);
        // Both setting calls end their contexts, and the pid is then added to later addresses, as
        // in shop_id=7&pid=mm_9.
        assertTrue(taoke.ended && alipay.ended);
        module.jsmethod_showShopPage(call("{\"shopId\":\"7\"}"));
        assertTrue(opened().contains("shop_id=7&pid=mm_9"));

        // After unregistering, the flag is false and a sign-in sends no event.
        module.jsmethod_unregisterTbBrodcast(call("{}"));
        assertFalse(APIModuleAliBC.aliBCApplication.isHasLoginRegist());
        AlibcLogin.getInstance().signIn(session("o3"));
        module.jsmethod_showLogin(call("{}"));
        idle();
        assertTrue(page.events.isEmpty());

        // After destoryAli, showShopPage answers with status false and starts nothing.
        module.jsmethod_destoryAli(call("{}"));
        UZModuleContext shop = call("{\"shopId\":\"7\"}");
        module.jsmethod_showShopPage(shop);
        assertFalse(shop.replies.get(0).getBoolean("status"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showItemFullOpensThePageOfEachName() throws Exception {
        // Each row holds a call's JSON and a piece its address must contain; the piece also names
        // a failing row.
        String[][] cases = {
            {"{\"name\":\"item\",\"itemId\":\"https://example.com/i\"}", "https://example.com/i"},
            {"{\"name\":\"item\",\"itemId\":\"42\",\"openType\":\"native\"}", "item.htm?id=42"},
            {"{\"name\":\"cart\",\"openType\":\"auto\"}", "cart.html"},
            {"{\"name\":\"order\",\"orderType\":2,\"isAllOrder\":true}", "status=2&allOrder=true"},
            {"{\"name\":\"addCart\",\"itemId\":\"43\"}", "add.html?id=43"}};
        for (String[] c : cases) {
            module.jsmethod_showItemFull(call(c[0]));
            assertTrue(c[1], opened().contains(c[1]));
        }
    }

    @Test
    public void taokeAndTrackParamsReachTheAddress() throws Exception {
        // Every taoke and track field reaches the address, some under other names: adzoneId
        // becomes adzoneid and isvcode becomes isv_code.
        module.jsmethod_addTaoKeItem2Cart(call("{\"itemId\":\"1\",\"pid\":\"p\",\"subPid\":\"s\",\"unionId\":\"u\","
                + "\"adzoneId\":\"a\",\"taokeAppkey\":\"k\",\"isvcode\":\"i\",\"scm\":\"c\"}"));
        String address = opened();
        // pvid and isvParam appear even though the call gave neither.
        for (String part : new String[] {"pid=p", "subPid=s", "unionId=u", "adzoneid=a", "taokeAppkey=k",
                "isv_code=i", "scm=c", "pvid=pvid", "isvParam=isvParam"}) {
            assertTrue(part, address.contains(part));
        }
        // With difference false only id and pid remain; the subPid given in the call is dropped.
        module.jsmethod_addTaoKeItem2Cart(call("{\"itemId\":\"1\",\"pid\":\"p\",\"subPid\":\"s\",\"difference\":false}"));
        address = opened();
        assertTrue(address.endsWith("id=1&pid=p"));
    }

    @Test
    public void tradeResultsAreReplied() throws Exception {
        // Each call answers with whatever trade result is preset: a cart result gives 加购成功, and a
        // payment joins its order ids.
        AlibcTrade.setResult(result(AlibcResultType.TYPECART));
        UZModuleContext cart = call("{\"name\":\"item\",\"itemId\":\"1\"}");
        module.jsmethod_showItemFull(cart);
        assertEquals("加购成功", message(cart));
        AlibcTrade.setResult(result(AlibcResultType.TYPEPAY, "o1", "o2"));
        UZModuleContext pay = call("{\"shopId\":\"1\"}");
        module.jsmethod_showShopPage(pay);
        assertEquals("o1,o2", pay.replies.get(0).getString("orderid"));
        // The same pay result answers addTaoKeItem2Cart with status false.
        UZModuleContext unpaid = call("{\"itemId\":\"1\"}");
        module.jsmethod_addTaoKeItem2Cart(unpaid);
        assertFalse(unpaid.replies.get(0).getBoolean("status"));
    }

    @Test
    public void showItemLaysTheWebViewAtRectAndGoBackWalksItsHistory() throws Exception {
        WebView webView = showItem();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // The rect maps to leftMargin, topMargin, width and height.
        assertEquals(Arrays.asList(5, 60, 300, 400),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("cart.html"));
        UZModuleContext last = call("{}");
        // With no history goBack answers 最后一个页面了; once history exists it goes back one step.
        module.jsmethod_goBack(last);
        assertEquals("最后一个页面了", message(last));
        shadowOf(webView).setCanGoBack(true);
        module.jsmethod_goBack(call("{}"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // A second showItem reuses the same WebView and adds no child.
        assertSame(webView, showItem());
        assertEquals(1, page.getChildCount());
    }

    @Test
    public void listenersHearThePageEvents() throws Exception {
        UZModuleContext start = call("{\"name\":\"startLoad\"}");
        UZModuleContext finish = call("{\"name\":\"finishLoad\"}");
        UZModuleContext loading = call("{\"name\":\"loading\"}");
        module.jsmethod_addEventListener(start);
        module.jsmethod_addEventListener(finish);
        module.jsmethod_addEventListener(loading);
        WebView webView = showItem();
        // Each listener gets only its own event: start and finish see /1, and loading sees /2.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://a/1", null);
        client.onPageFinished(webView, "https://a/1");
        client.shouldOverrideUrlLoading(webView, "https://a/2");
        assertEquals("https://a/1", start.replies.get(0).getString("url"));
        assertEquals("https://a/1", finish.replies.get(0).getString("url"));
        assertEquals("https://a/2", loading.replies.get(0).getString("url"));
    }

    /** Runs the backDetails listener of json on a new module's home page and another: "+" for a run. */
    private String backDetailsRuns(String json) throws Exception {
        // Calls setUp again so every case starts with a fresh module and listener.
        setUp();
        module.jsmethod_addEventListener(call(json));
        WebView webView = showItem();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String runs = "";
        for (String url : new String[] {"https://home", "https://other"}) {
            client.onPageFinished(webView, url);
            idle();
            // "+" when that page's finish loaded a javascript: address; loading the URL afterwards
            // keeps the next check from seeing this script.
            runs += shadowOf(webView).getLastLoadedUrl().startsWith("javascript") ? "+" : "-";
            webView.loadUrl(url);
        }
        return runs;
    }

    @Test
    public void backDetailsRunsItsScriptByItsRules() throws Exception {
        String js = "\"name\":\"backDetails\",\"javaScript\":\"javascript:go()\"";
        // The default justHome runs only on home, justHome false runs only elsewhere, and backAll
        // runs on both.
        assertEquals("+-", backDetailsRuns("{" + js + "}"));
        assertEquals("-+", backDetailsRuns("{" + js + ",\"justHome\":false}"));
        assertEquals("++", backDetailsRuns("{" + js + ",\"backAll\":true}"));
    }

    @Test
    public void backGoodsDetailsAnswersOnceWhenAsked() throws Exception {
        UZModuleContext back = call("{\"name\":\"backDetails\",\"javaScript\":\"javascript:go()\",\"once\":true}");
        module.jsmethod_addEventListener(back);
        WebView webView = showItem();
        APIModuleAliBC.WebContent content = (APIModuleAliBC.WebContent) shadowOf(webView).getJavascriptInterface("content");
        content.backGoodsDetails(new String[] {"1", "2"}, new String[] {"a", "b"});
        JSONObject reply = back.replies.get(1);
        assertEquals("1,2", reply.getString("itemId"));
        assertEquals("a__b", reply.getString("goodsTitle"));
        // once ends the context, and the next home finish runs no script, so the cart page stays
        // last loaded.
        assertTrue(back.ended);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://home");
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("cart.html"));
    }

    @Test
    public void removeEventListenerOfAnUnknownNameClearsEveryListener() throws Exception {
        UZModuleContext start = call("{\"name\":\"startLoad\"}");
        module.jsmethod_addEventListener(start);
        module.jsmethod_addEventListener(call("{\"name\":\"shareRight\"}"));
        // An unknown name clears every listener slot, the share one included.
        module.jsmethod_removeEventListener(call("{\"name\":\"any\"}"));
        WebView webView = showItem();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://a", null);
        assertTrue(start.replies.isEmpty());
        assertNull(APIModuleAliBC.aliBCApplication.getStartContext());
        assertNull(APIModuleAliBC.aliBCApplication.getShareContext());
    }

    @Test
    public void payOrderPayUrlAndPayVersion() throws Exception {
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        paid.put("result", "sign=x");
        PayTask.setResult(paid);
        UZModuleContext v2 = call("{\"orderInfo\":\"o\"}");
        module.jsmethod_payOrder(v2);
        // payOrder uses v2 unless v2 is false; await(0) waits for the first reply.
        assertEquals("9000", v2.await(0).getString("resultStatus"));
        UZModuleContext v1 = call("{\"orderInfo\":\"o\",\"v2\":false}");
        module.jsmethod_payOrder(v1);
        assertEquals("sign=x", v1.await(0).getString("result"));
        // Only the mclient.alipay.com address is answered, with a returnCode; the other host gets
        // no reply.
        UZModuleContext h5 = call("{\"url\":\"https://mclient.alipay.com/h5?token=1\"}");
        module.jsmethod_payUrl(h5);
        assertEquals("9000", h5.await(0).getString("returnCode"));
        UZModuleContext other = call("{\"url\":\"https://example.com/h5?token=1\"}");
        module.jsmethod_payUrl(other);
        assertTrue(other.replies.isEmpty());
        // A _sync method answers through the value of the object it returns.
        assertEquals("1.0-stand-in", module.jsmethod_payVersion_sync(call("{}")).value);
    }

    @Test
    public void getFeatureSyncReadsConfigXml() throws Exception {
        // Reads the appKey of the aliBC feature from the widget's config.xml.
        assertEquals("24000000",
                module.jsmethod_getFeature_sync(call("{\"featureName\":\"aliBC\",\"paramName\":\"appKey\"}")).value);
    }

    @Test
    public void showItemPageOpensTheItemAndCloseItemPageClosesIt() throws Exception {
        AlibcTrade.setResult(result(AlibcResultType.TYPECART));
        UZModuleContext detail = call("{\"itemId\":\"52\",\"pid\":\"p\"}");
        module.jsmethod_showItemPage(detail);
        Activity item = launch();
        // The launched item page is recorded as current and loads the id and pid from the call.
        assertSame(item, APIModuleAliBC.aliBCApplication.getNowAliContext());
        assertTrue(shadowOf(itemWebView(item)).getLastLoadedUrl().contains("id=52&pid=p"));
        // The preset cart result reaches the showItemPage call through the item page's trade
        // callback.
        assertEquals("加购成功", message(detail));
        UZModuleContext close = call("{\"message\":\"bye\"}");
        // closeItemPage finishes the current page, replies 页面已关闭 and shows the message as a toast.
        module.jsmethod_closeItemPage(close);
        assertTrue(item.isFinishing());
        assertEquals("页面已关闭", message(close));
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showHalfPageOpensTheItemInTheLowerHalf() throws Exception {
        module.jsmethod_showHalfPage(call("{\"itemId\":\"https://example.com/i\"}"));
        Activity half = launch();
        assertTrue(half instanceof AliHalfPage);
        assertEquals(Gravity.BOTTOM, half.getWindow().getAttributes().gravity);
    }

    @Test
    public void closeItemPageWithoutAPageOnlyClearsWhenAsked() throws Exception {
        UZModuleContext close = call("{}");
        // With no item page shown, there is no reply.
        module.jsmethod_closeItemPage(close);
        assertTrue(close.replies.isEmpty());
        module.jsmethod_addEventListener(call("{\"name\":\"finishLoad\"}"));
        module.jsmethod_showItemPage(call("{\"itemId\":\"1\"}"));
        // removeAllLis clears the listener and detail slots even though no page was launched.
        module.jsmethod_closeItemPage(call("{\"removeAllLis\":true}"));
        assertNull(APIModuleAliBC.aliBCApplication.getFinishContext());
        assertNull(APIModuleAliBC.aliBCApplication.getDetailContext());
    }

    @Test
    public void theItemPageReportsToTheModulesListeners() throws Exception {
        UZModuleContext start = call("{\"name\":\"startLoad\"}");
        UZModuleContext finish = call("{\"name\":\"finishLoad\"}");
        UZModuleContext back = call("{\"name\":\"backDetails\",\"javaScript\":\"javascript:go()\",\"once\":true}");
        module.jsmethod_addEventListener(start);
        module.jsmethod_addEventListener(finish);
        module.jsmethod_addEventListener(back);
        module.jsmethod_showItemPage(call("{\"itemId\":\"1\"}"));
        Activity item = launch();
        WebView webView = itemWebView(item);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://home", null);
        client.onPageFinished(webView, "https://home");
        idle();
        assertEquals("https://home", start.replies.get(0).getString("url"));
        assertEquals("https://home", finish.replies.get(0).getString("url"));
        // The backDetails script runs on the item page's first finish.
        assertEquals("javascript:go()", shadowOf(webView).getLastLoadedUrl());
        AliGoodsDetail.WebContent content = (AliGoodsDetail.WebContent) shadowOf(webView).getJavascriptInterface("content");
        content.backGoodsDetails(new String[] {"9"}, null);
        assertEquals("9", back.replies.get(1).getString("itemId"));
        webView.loadUrl("https://home");
        client.onPageFinished(webView, "https://home");
        idle();
        // With once already answered, the next home finish runs no script, so the home URL loaded
        // just before stays last.
        assertEquals("https://home", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void showSharePageChoosesTheDialogOnlyForType1WithDetails() throws Exception {
        // Only share_type 1 together with good_details opens the dialog; either one alone opens
        // the share page.
        String[][] cases = {{"{\"share_type\":1,\"good_details\":\"g\"}", "AlibcShareDialog"},
            {"{\"share_type\":1}", "AlibcShareActivity"}, {"{\"good_details\":\"g\"}", "AlibcShareActivity"}};
        for (String[] c : cases) {
            module.jsmethod_showSharePage(call(c[0]));
            assertEquals(c[1], launch().getClass().getSimpleName());
        }
        UZModuleContext share = call("{\"good_details\":\"g\"}");
        module.jsmethod_showSharePage(share);
        AlibcShareActivity activity = (AlibcShareActivity) launch();
        // The button answers the share call with status true.
        activity.shareTitle.performClick();
        assertTrue(share.replies.get(0).getBoolean("status"));
    }

    @Test
    public void theDialogsShareTitleShowsForAShareDialogListener() throws Exception {
        module.jsmethod_showSharePage(call("{\"share_type\":1,\"good_details\":\"g\"}"));
        AlibcShareDialog dialog = (AlibcShareDialog) launch();
        // The dialog's button stays hidden until a shareDialog listener is added.
        assertEquals(View.GONE, dialog.shareTitle.getVisibility());
        UZModuleContext listener = call("{\"name\":\"shareDialog\"}");
        module.jsmethod_addEventListener(listener);
        assertEquals(View.VISIBLE, dialog.shareTitle.getVisibility());
        dialog.shareTitle.performClick();
        assertTrue(listener.replies.get(0).getBoolean("status"));
        // closeActivity finishes the open dialog.
        module.jsmethod_closeActivity(call("{}"));
        assertTrue(dialog.isFinishing());

        module.jsmethod_showSharePage(call("{\"share_type\":1,\"good_details\":\"g\"}"));
        // With the listener still held, a new dialog shows the button from the start.
        assertEquals(View.VISIBLE, ((AlibcShareDialog) launch()).shareTitle.getVisibility());
    }

    @Test
    public void onCleanClearsTheListenersAndTakesTheWebViewOff() throws Exception {
        module.jsmethod_addEventListener(call("{\"name\":\"loading\"}"));
        module.jsmethod_addEventListener(call("{\"name\":\"shareDialog\"}"));
        WebView webView = showItem();
        // onClean takes the WebView off page and destroys it, clears the listener slots and resets
        // isShow_shareGet.
        module.onClean();
        assertEquals(0, page.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(APIModuleAliBC.aliBCApplication.getLoadingContext());
        assertNull(APIModuleAliBC.aliBCApplication.getShareDialogContext());
        assertFalse(APIModuleAliBC.isShow_shareGet);

        UZWebView nextPage = new UZWebView(activity, page.getWidgetPath());
        // A module initialized on a new page now receives the sign-in events, and the old page
        // gets none.
        new APIModuleAliBC(nextPage).jsmethod_initALSDK(call("{}"));
        AlibcLogin.getInstance().signIn(session("o4"));
        module.jsmethod_showLogin(call("{}"));
        idle();
        assertTrue(page.events.isEmpty());
        assertEquals(1, nextPage.events.size());
    }
}
