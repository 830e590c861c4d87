/*
 * Resolves the device's location through an IP lookup service and hands the result to listeners
 * that are waiting for it. Callers queue a listener through the static getLocation. The singleton
 * then issues up to three HTTP lookups, caches the response body in memory and in device storage,
 * and drains the queued listeners. Each listener receives a LocationData parsed from the
 * pipe-separated response, or one with "unknown" fields when nothing is cached or parsing fails.
 * The parsed country code and IP are also published in static fields, which SendDataPool reads.
 */
package com.weltazo.tool;

import android.content.Context;
import android.content.res.Configuration;

import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;

import java.util.ArrayList;
import java.util.Locale;

public class LocationManager {
	private static final String KEY_LOCATION = "key_location";
	private static LocationManager instance;
	/**
	 * Overwritten on each successful parse in notifyListeners; keeps its placeholder until then.
	 */
	public static String DefaultCountryCode = "unKnown";
	public static String DefaultIP = "unKnown";

	private static final String TAG = "LocationManager";
	private ArrayList<LocationListener> listeners = new ArrayList<>();
	private boolean inited = false;
	/**
	 * Counts lookups started; the guard below permits a request only at 0, 1 and 2, so three
	 * requests at most.
	 */
	private int reqCount = 0;
	private String locationInfo = null;
	private Context mContext;

	private static LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}

	public static void getLocation(Context context, LocationListener listener) {
		// The most recent caller's context replaces any earlier one and is used later for the
		// storage fallback and the locale reads.
		getInstance().mContext = context;
		if (getInstance().listeners == null) {
			getInstance().listeners = new ArrayList<>();
		}
		getInstance().listeners.add(listener);
		getInstance().getLocation(context);
	}

	private void getLocation(final Context context) {
		// At most three lookups; afterwards fall back to the cached result
		if (reqCount > 2 || inited) {
			notifyListeners();
			return;
		}
		// Counted before the request, so the recursive retry from onFailure sees the new value and
		// stops at the guard after the third attempt.
		reqCount++;
		String url = "http://iplookup.example/api/v2/ip2region";
		OKHttp3Helper.getInstance().get(url, new NetListener() {
			@Override
			public void onSuccess(Object object, String body) {
				try {
					// Set before saving, so if saving throws, the retry in the catch does not send
					// a new request and goes straight to notifyListeners.
					inited = true;
					locationInfo = body;
					if (body != null && body.trim().length() > 0) {
						DeviceUtil.saveData(context, KEY_LOCATION, body);
					}
					notifyListeners();
				} catch (Exception e) {
					e.printStackTrace();
					getLocation(context);
				}


			}

			@Override
			public void onFailure(Object object, Exception e) {
				Logd.e(TAG, "获取地址信息失败");
				e.printStackTrace();
				getLocation(context);
			}
		});

	}

	private void notifyListeners() {
		// Snapshot and clear before calling out, so listeners added during a callback wait for the
		// next drain instead of being iterated now.
		ArrayList<LocationListener> curr = new ArrayList<>();
		if (listeners != null && listeners.size() > 0) {
			curr.addAll(listeners);
			listeners.clear();
		}
		for (int i = 0; i < curr.size(); i++) {
			notifyListeners(curr.get(i));
		}
	}

	private void notifyListeners(LocationListener listener) {
		if (listener == null) {
			return;
		}
		if (locationInfo == null || locationInfo.trim().length() == 0) {
			// Falls back to the body persisted by an earlier successful lookup.
			locationInfo = DeviceUtil.getData(mContext, KEY_LOCATION);
		}
		if (locationInfo == null || locationInfo.trim().length() == 0) {
			listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown", getLanguage(), getLanguageCountryCode(), "unknown"));
			return;
		}
		try {
			// Response fields are separated by '|'
			String[] infos = this.locationInfo.split("\\|");
			// A body such as "a|b|c|d|e|f" gives country a, region c, city d and ip f, skipping
			// fields 1 and 4; fewer than six fields throws and reaches the "unknown" branch below.
			String country = infos[0];
			String countryCode = LocationUtil.getCountryCode(country);
			String region = infos[2];
			String city = infos[3];
			String ip = infos[5];

			DefaultCountryCode = countryCode;
			DefaultIP = ip;

			listener.onEvent(new LocationData(countryCode, country, region, city, getLanguage(), getLanguageCountryCode(), ip));
		} catch (Exception e) {
			e.printStackTrace();
			listener.onEvent(new LocationData("unknown", "unknown", "unknown", "unknown", getLanguage(), getLanguageCountryCode(), "unknown"));
		}

	}

	private String getLanguageCountryCode() {
		// Returned unchanged if reading the configuration throws, for example while mContext is
		// still null.
		String languageCountryCode = "CN";
		try {
			Configuration config = mContext.getResources().getConfiguration();
			Locale locale = config.locale;
			languageCountryCode = locale.getCountry();
			Logd.e(TAG, "getLanguageCountryCode: " + languageCountryCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return languageCountryCode;
	}

	private String getLanguage() {
		String language = "CN";
		try {
			Configuration config = mContext.getResources().getConfiguration();
			Locale locale = config.locale;
			language = locale.getLanguage();
			Logd.e(TAG, "getLanguage: " + language);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return language;
	}

	public interface LocationListener {
		void onEvent(LocationData data);
	}
}
