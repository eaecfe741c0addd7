/*
 * A stand-in for the analytics SDK (com.jalrarix.app.analyse), which is outside code and cannot be
 * had: it only logs each API call it is told of, with a running count per API, and sends nothing.
 */
package com.jalrarix.app.analyse;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HouseAnalyse {
	private static final Map<String, Integer> calls = new HashMap<String, Integer>();

	/** Records that the app called the API apiName; never throws. */
	public static synchronized void onCallAPI(Context context, String apiName, String appName) {
		Integer count = calls.get(apiName);
		calls.put(apiName, count == null ? 1 : count + 1);
		System.out.println("HouseAnalyse: " + appName + " called " + apiName + " (" + calls.get(apiName) + ")");
	}
}
