package com.norvirel.uzAliBC;

import android.os.Bundle;
import android.view.View;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The share dialog of showSharePage (share_type 1): the shareDialog context's good_details, and a
 * 分享 button kept hidden until a shareDialog listener asks for it through setShareTitleVisibility.
 */
public class AlibcShareDialog extends AlibcShareActivity implements APIModuleAliBC.IShareShow {
    /**
     * Set by setShareTitleVisibility. When set, it takes precedence over the shareDialog slot.
     */
    private UZModuleContext titleContext = null;

    @Override
    protected UZModuleContext shareContext() {
        return null != titleContext ? titleContext : APIModuleAliBC.aliBCApplication.getShareDialogContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the button that super just made, until a listener asks for it.
        shareTitle.setVisibility(View.GONE);
        // Lets the module reach this dialog for setShareTitleVisibility and closeActivity.
        APIModuleAliBC.setShareShowListener(this);
    }

    @Override
    public void setShareTitleVisibility(UZModuleContext context) {
        titleContext = context;
        shareTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeActivity() {
        finish();
    }
}
