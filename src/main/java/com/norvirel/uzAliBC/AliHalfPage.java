package com.norvirel.uzAliBC;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * The item page of showHalfPage: AliGoodsDetail in the lower half of the screen, the caller's page
 * showing above it through the translucent theme.
 */
public class AliHalfPage extends AliGoodsDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After super, so the WebView is already set. Height is half the display: 1920 px gives
        // 960.
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
    }
}
