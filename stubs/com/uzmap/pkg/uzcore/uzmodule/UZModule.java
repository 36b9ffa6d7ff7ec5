// Stand-in for the host engine: the base of every script module.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UZModule {
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
	}

	public Context context() {
		return mWebView.getActivity();
	}

	public Activity activity() {
		return mWebView.getActivity();
	}

	public void startActivity(Intent intent) {
		activity().startActivity(intent);
	}

	public void sendEventToHtml5(String name, JSONObject data) {
		mWebView.sendEvent(name, data);
	}

	/** The value of param under feature in the widget's config.xml, or null. */
	public String getFeatureValue(String feature, String param) {
		try (FileReader reader = new FileReader(new File(mWebView.getWidgetPath(), "config.xml"))) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(reader);
			boolean inFeature = false;
			for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
				if (t == XmlPullParser.START_TAG && "feature".equals(p.getName())) {
					inFeature = feature.equals(p.getAttributeValue(null, "name"));
				} else if (t == XmlPullParser.END_TAG && "feature".equals(p.getName())) {
					inFeature = false;
				} else if (t == XmlPullParser.START_TAG && inFeature && "param".equals(p.getName())
						&& param.equals(p.getAttributeValue(null, "name"))) {
					return p.getAttributeValue(null, "value");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The page has one window: fixedOn and fixed name no frame here. */
	public void insertViewToCurWindow(View child, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
		mWebView.addView(child, params);
	}

	public void removeViewFromCurWindow(View child) {
		mWebView.removeView(child);
	}

	public String makeRealPath(String path) {
		return UZUtility.makeRealPath(path, mWebView);
	}

	public UZWebView getWidgetInfo() {
		return mWebView;
	}

	protected void onClean() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
