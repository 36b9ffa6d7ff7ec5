/*
 * Holds state shared between the module and the screens it starts, reached through the static
 * APIModuleAliBC.aliBCApplication; each slot keeps only the latest context set for it, and null
 * means no listener or call.
 */
package com.norvirel.uzAliBC;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Holds each call's context for the screens that the module starts, and the current item page.
 */
public class AliBCApplication {
    /**
     * Answered by the item page's onPageStarted.
     */
    private UZModuleContext startContext;
    /**
     * Answered by the item page's onPageFinished.
     */
    private UZModuleContext finishContext;
    /**
     * Answered by the item page's shouldOverrideUrlLoading.
     */
    private UZModuleContext loadingContext;
    /**
     * Its javaScript, loadType, delayEvaluating, once, justHome and backAll options drive the
     * script run after each page finishes; backGoodsDetails answers it.
     */
    private UZModuleContext backDetailsContext;
    /**
     * Supplies good_details to AlibcShareActivity and is answered by its button.
     */
    private UZModuleContext shareContext;
    /**
     * AlibcShareDialog uses this context until a listener hands it one of its own.
     */
    private UZModuleContext shareDialogContext;
    /**
     * The showItemPage call; AliGoodsDetail.onCreate reads it and needs it set beforehand.
     */
    private UZModuleContext detailContext;
    /**
     * The item page currently shown; AliGoodsDetail clears it on destroy, but only while it still
     * points at that activity.
     */
    private Activity nowAliContext;
    private boolean hasLoginRegist = false;

    public UZModuleContext getStartContext() {
        return startContext;
    }

    public void setStartContext(UZModuleContext startContext) {
        this.startContext = startContext;
    }

    public UZModuleContext getFinishContext() {
        return finishContext;
    }

    public void setFinishContext(UZModuleContext finishContext) {
        this.finishContext = finishContext;
    }

    public UZModuleContext getLoadingContext() {
        return loadingContext;
    }

    public void setLoadingContext(UZModuleContext loadingContext) {
        this.loadingContext = loadingContext;
    }

    public UZModuleContext getBackDetailsContext() {
        return backDetailsContext;
    }

    public void setBackDetailsContext(UZModuleContext backDetailsContext) {
        this.backDetailsContext = backDetailsContext;
    }

    public UZModuleContext getShareContext() {
        return shareContext;
    }

    public void setShareContext(UZModuleContext shareContext) {
        this.shareContext = shareContext;
    }

    public UZModuleContext getShareDialogContext() {
        return shareDialogContext;
    }

    public void setShareDialogContext(UZModuleContext shareDialogContext) {
        this.shareDialogContext = shareDialogContext;
    }

    public UZModuleContext getDetailContext() {
        return detailContext;
    }

    public void setDetailContext(UZModuleContext detailContext) {
        this.detailContext = detailContext;
    }

    public Activity getNowAliContext() {
        return nowAliContext;
    }

    public void setNowAliContext(Activity nowAliContext) {
        this.nowAliContext = nowAliContext;
    }

    public boolean isHasLoginRegist() {
        return hasLoginRegist;
    }

    public void setHasLoginRegist(boolean hasLoginRegist) {
        this.hasLoginRegist = hasLoginRegist;
    }
}
