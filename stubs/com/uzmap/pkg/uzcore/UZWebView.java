// Stand-in for the host engine: the page that script modules belong to.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The page: the activity's content view, with the widget folder that its scripts come from. */
public class UZWebView extends RelativeLayout {
	private final String widgetPath;
	/** Each event sent to the page, as "name data". */
	public final List<String> events = new ArrayList<String>();

	public UZWebView(Activity activity, String widgetPath) {
		super(activity);
		this.widgetPath = widgetPath;
		activity.setContentView(this);
	}

	public Activity getActivity() {
		return (Activity) getContext();
	}

	public String getWidgetPath() {
		return widgetPath;
	}

	public synchronized void sendEvent(String name, JSONObject data) {
		events.add(name + " " + data);
	}
}
