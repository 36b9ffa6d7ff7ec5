/*
 * Builds a vertical layout: a bar holding the title label and the 分享 button, then a text body
 * showing good_details. Every read goes through shareContext(), the hook that AlibcShareDialog
 * overrides to pick its own context.
 */
package com.norvirel.uzAliBC;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share page of showSharePage: a title bar whose 分享 button answers the share context, and
 * the call's good_details below it. Back closes it.
 */
public class AlibcShareActivity extends Activity {
    /**
     * Protected so subclasses can hide or show it.
     */
    protected Button shareTitle;

    /** The context that good_details comes from and that 分享 answers. */
    protected UZModuleContext shareContext() {
        // Null when no share call is held; the button then replies nothing and the body stays
        // empty.
        return APIModuleAliBC.aliBCApplication.getShareContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText("分享宝贝");
        // Width 0 with weight 1 gives the label all the space left over, which pushes the button
        // to the right end.
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        shareTitle = new Button(this);
        shareTitle.setText("分享");
        shareTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so whichever context is current then gets the answer.
                UZModuleContext context = shareContext();
                if (context != null) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        // false keeps the context open, so each click replies again.
                        context.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        bar.addView(shareTitle);
        root.addView(bar);
        TextView body = new TextView(this);
        if (shareContext() != null) {
            body.setText(shareContext().optString("good_details"));
        }
        root.addView(body);
        setContentView(root);
    }
}
