// Stand-in for the host engine: its path and XML helpers.
package com.uzmap.pkg.uzkit;

import android.util.Xml;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UZUtility {

	/** widget:// is the widget folder, fs:// the app's files and cache:// its cache; others stay. */
	public static String makeRealPath(String path, UZWebView page) {
		if (path.startsWith("widget://")) {
			return new File(page.getWidgetPath(), path.substring(9)).getPath();
		} else if (path.startsWith("fs://")) {
			return new File(page.getActivity().getFilesDir(), path.substring(5)).getPath();
		} else if (path.startsWith("cache://")) {
			return new File(page.getActivity().getCacheDir(), path.substring(8)).getPath();
		}
		return path;
	}

	/** Opens a file path or a file:// URL. */
	public static InputStream guessInputStream(String path) throws IOException {
		return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
	}

	/** {root: value}; see element. Malformed XML gives what was read before the fault. */
	public static JSONObject xmlToJsonObject(String xml, String textKey) {
		JSONObject json = new JSONObject();
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(xml));
			p.nextTag();
			json.put(p.getName(), element(p, textKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * An element with attributes or children is an object: attributes as strings, children by
	 * name (an array where a name repeats), its text under textKey. One with text alone is that text.
	 */
	private static Object element(XmlPullParser p, String textKey) throws Exception {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < p.getAttributeCount(); i++) {
			obj.put(p.getAttributeName(i), p.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
			if (t == XmlPullParser.START_TAG) {
				obj.accumulate(p.getName(), element(p, textKey));
			} else if (t == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		String value = text.toString().trim();
		if (obj.length() == 0) {
			return value;
		}
		if (value.length() > 0) {
			obj.put(textKey, value);
		}
		return obj;
	}
}
