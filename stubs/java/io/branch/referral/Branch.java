package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch deep-link SDK: a session's referring params are the query parameters
 * of the link that opened the app, with no link service behind it.
 */
public class Branch {

	public interface BranchReferralInitListener {
		void onInitFinished(JSONObject referringParams, BranchError error);
	}

	private static Branch _instance;

	public static synchronized Branch getInstance(Context context) {
		if (_instance == null) {
			_instance = new Branch();
		}
		return _instance;
	}

	public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
		JSONObject params = new JSONObject();
		try {
			if (data != null && data.isHierarchical()) {
				for (String name : data.getQueryParameterNames()) {
					params.put(name, data.getQueryParameter(name));
				}
			}
		} catch (JSONException e) {
			callback.onInitFinished(params, new BranchError(e.getMessage()));
			return false;
		}
		callback.onInitFinished(params, null);
		return true;
	}

	public void closeSession() {
		// a link's params last only for its session; nothing is kept
	}
}
