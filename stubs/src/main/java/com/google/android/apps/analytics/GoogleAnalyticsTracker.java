package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old Google Analytics Android SDK's GoogleAnalyticsTracker (a jar that Maven
 * Central does not serve). It keeps only the members SolonGame calls, records what it is given,
 * and sends nothing anywhere.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	/** The account id given to a(String, Context); null until then. */
	public String account;
	/** How many times d() and f() were called (obfuscated SDK set-up calls). */
	public int dCalls, fCalls;
	/** The last referrer accepted by setReferrer; null if none. */
	public String referrer;
	/** Custom variables by index: {name, value}. */
	public final Map<Integer, String[]> customVars = new HashMap<Integer, String[]>();
	/** Every page view path, in order. */
	public final List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/** Starts tracking for the account. */
	public void a(String accountId, Context context) {
		account = accountId;
	}

	public void d() {
		dCalls++;
	}

	public void f() {
		fCalls++;
	}

	/**
	 * As the SDK: accepts a referrer holding a click id (gclid) or utm_campaign, utm_medium and
	 * utm_source; returns false and keeps the old one otherwise.
	 */
	public boolean setReferrer(String referrer) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : referrer.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		boolean valid = params.containsKey("gclid") || (params.containsKey("utm_campaign")
				&& params.containsKey("utm_medium") && params.containsKey("utm_source"));
		if (valid) {
			this.referrer = referrer;
		}
		return valid;
	}

	public boolean setCustomVar(int index, String name, String value) {
		customVars.put(index, new String[] { name, value });
		return true;
	}

	public void trackPageView(String pageUrl) {
		pageViews.add(pageUrl);
	}
}
