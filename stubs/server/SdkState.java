// Part of the stand-in for the SDK's server (see StandInServer): the SDK's side of its state (the
// campaign store of in-apps and experiments with its flags, the geofences) and everything the SDK
// sends it (session starts, session payloads, error logs, analytics hits, geofence requests and
// notices, social-proof views, recommendation requests), kept so a run can read it back.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkState {

	final List<JSONObject> sessionStarts = new ArrayList<>();
	final List<JSONObject> sessionStops = new ArrayList<>();
	final List<JSONObject> errorLogs = new ArrayList<>();
	final List<JSONObject> analyticsHits = new ArrayList<>();
	final List<JSONObject> geofenceRequests = new ArrayList<>();
	final List<JSONObject> geofenceNotices = new ArrayList<>();
	final List<JSONObject> socialViews = new ArrayList<>();
	final List<String> recommendationRequests = new ArrayList<>();
	/** Every SDK request as "METHOD path", in order. */
	final List<String> requests = new ArrayList<>();

	JSONArray inapps = new JSONArray();
	JSONArray experiments = new JSONArray();
	JSONArray apps = new JSONArray();
	JSONArray geofences = new JSONArray();
	boolean analyticsStatus = true;
	boolean sdkDisabled;

	private final State app;

	SdkState(State app) {
		this.app = app;
	}

	/** The campaign file: {inapps:[], experiments:[], analytics_status, sdk_disabled, apps:[], geofences:[]}. */
	synchronized void seed(JSONObject c) throws JSONException {
		if (c.has("inapps"))
			inapps = c.getJSONArray("inapps");
		if (c.has("experiments"))
			experiments = c.getJSONArray("experiments");
		if (c.has("apps"))
			apps = c.getJSONArray("apps");
		if (c.has("geofences"))
			geofences = c.getJSONArray("geofences");
		analyticsStatus = c.optBoolean("analytics_status", true);
		sdkDisabled = c.optBoolean("sdk_disabled", false);
	}

	static JSONObject parse(String body) {
		try {
			return body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
		} catch (JSONException e) {
			return State.o("unparsed", body);
		}
	}

	/**
	 * Answers one SDK request (path after "/sdk/"). The SDK's URL strings name these paths; the
	 * names are matched loosely (session start/stop, error log, geofences and their notices,
	 * analytics "i", social view, predictive/recommendation).
	 */
	synchronized String handle(String path, String method, String body, Map<String, String> params) {
		requests.add(method + " /sdk/" + path);
		String p = path.toLowerCase();
		if (p.equals("i") || p.startsWith("i/") || p.equals("analytics") || p.startsWith("analytics/")) {
			JSONObject hit = body != null && body.trim().startsWith("{") ? parse(body) : new JSONObject();
			for (Map.Entry<String, String> e : params.entrySet())
				State.put(hit, e.getKey(), e.getValue());
			analyticsHits.add(hit);
			System.out.println("[SDK analytics] " + hit);
			return State.o("result", "Success").toString();
		}
		if (p.contains("predictive") || p.contains("rec_engine") || p.contains("recommend")) {
			recommendationRequests.add(path + (params.isEmpty() ? "" : " " + params));
			return recommendations().toString();
		}
		JSONObject payload = parse(body);
		if (p.contains("social")) {
			socialViews.add(payload);
			int views = 0;
			for (JSONObject v : socialViews)
				if (v.optString("inapp_id").equals(payload.optString("inapp_id")))
					views++;
			return views + (views == 1 ? " person is" : " people are") + " looking at this now";
		}
		if (p.contains("error")) {
			errorLogs.add(payload);
			System.out.println("[SDK error log] " + payload);
			return State.o("success", true).toString();
		}
		if (p.contains("geofence") && p.contains("notif")) {
			geofenceNotices.add(payload);
			System.out.println("[SDK geofence notice] " + payload);
			return State.o("success", true).toString();
		}
		if (p.contains("geofence")) {
			geofenceRequests.add(payload);
			return State.o("geofences", geofences).toString();
		}
		if (p.contains("stop")) {
			sessionStops.add(payload);
			System.out.println("[SDK session stop] " + payload);
			return State.o("success", true).toString();
		}
		if (p.contains("start") || p.contains("session") || p.contains("inapp") || p.contains("init")) {
			sessionStarts.add(payload);
			System.out.println("[SDK session start] " + payload);
			return State.o("inapps", inapps, "experiments", experiments, "analytics_status", analyticsStatus,
					"sdk_disabled", sdkDisabled, "apps", apps).toString();
		}
		return null;
	}

	/** Recommended items: the best-rated posts of the app's own state. */
	JSONArray recommendations() {
		JSONArray a = new JSONArray();
		synchronized (app) {
			List<State.Post> list = app.visiblePosts(null);
			State.bestFirst(list);
			for (int i = 0; i < Math.min(10, list.size()); i++) {
				State.Post p = list.get(i);
				a.put(State.o("item_id", String.valueOf(p.id), "name", p.description, "image_url", app.fileUrl(p.photo),
						"url", app.base + "/post/" + p.id, "score", State.score(p)));
			}
		}
		return a;
	}
}
