// Stand-in for the host engine: one script call, its parameters and its replies.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject params;
	/** Each reply's ret and err (null for a success), copied as they were sent. */
	public final List<JSONObject> replies = new ArrayList<JSONObject>();
	public final List<JSONObject> errors = new ArrayList<JSONObject>();
	/** True once a reply deleted the callback, or the call was interrupted. */
	public boolean ended;

	public UZModuleContext(String json) throws JSONException {
		params = new JSONObject(json);
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public String optString(String name, String fallback) {
		return params.optString(name, fallback);
	}

	public boolean optBoolean(String name) {
		return params.optBoolean(name);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return params.optBoolean(name, fallback);
	}

	public int optInt(String name) {
		return params.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return params.optInt(name, fallback);
	}

	public double optDouble(String name, double fallback) {
		return params.optDouble(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		return params.optJSONObject(name);
	}

	public boolean isNull(String name) {
		return params.isNull(name);
	}

	public void success(JSONObject ret, boolean delete) {
		reply(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		reply(ret, err, delete);
	}

	private synchronized void reply(JSONObject ret, JSONObject err, boolean delete) {
		if (!ended) {
			replies.add(copy(ret));
			errors.add(copy(err));
			ended = delete;
			notifyAll();
		}
	}

	private static JSONObject copy(JSONObject json) {
		try {
			return json == null ? null : new JSONObject(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void interrupt() {
		ended = true;
		notifyAll();
	}

	/** Waits up to five seconds for reply number index; null if it does not come. */
	public synchronized JSONObject await(int index) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (replies.size() <= index && System.currentTimeMillis() < end) {
			wait(100);
		}
		return replies.size() > index ? replies.get(index) : null;
	}
}
