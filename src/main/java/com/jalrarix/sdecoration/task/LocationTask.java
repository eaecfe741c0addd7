/*
 * Obtains a device location in the background through MyLocation and reports it to a
 * LocationListener, optionally updating a progress view and a text label. onPreExecute raises the
 * static isdoing flag and checks whether location services are on, opening the location settings
 * if they are off. onDoInBackgroup requests a fix only when they are on, and it records a status
 * code that onAfterDoInBackgroup reads. On success, the located city is compared with the
 * application's selected city, and the listener receives the location with the result of that
 * comparison.
 */
package com.jalrarix.sdecoration.task;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.lbs.MyLocation;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.tool.AppMethods;

public class LocationTask extends CommonAsyncTask<Location> {
	/**
	 * Of these codes, only SUCCESS, FAILURE and ERROR are ever assigned in this class.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_FAILURE = 2;
	public static final int STATUS_CANCLE = 3;
	public static final int STATUS_OUTCITYLIST = 4;

	private MyLocation myLocation;
	private Context context;
	private LocationListener locationListener;
	/**
	 * Starts as SUCCESS; when location services are off no fix is requested, so the null location
	 * still takes the failure branch.
	 */
	private int stauts = STATUS_SUCCESS;
	private int tag;

	private View locationing;
	private TextView locationText;

	/**
	 * Static, so it is shared by every instance: set in onPreExecute and cleared at the end of
	 * onAfterDoInBackgroup.
	 */
	public static boolean isdoing = false;

	public LocationListener getLocationListener() {
		return locationListener;
	}

	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	public LocationTask(Context context) {
		super(context);
		this.context = context;
		myLocation = new MyLocation(context);
	}

	public LocationTask(Context context, int resID) {
		super(context);
		this.context = context;
		this.loadingresid = resID;
		myLocation = new MyLocation(context);
	}

	/**
	 * The two views go together: later code checks only locationing before writing to
	 * locationText.
	 */
	public LocationTask(Context context, View locationing, TextView locationText) {
		super(context);
		this.context = context;
		this.locationing = locationing;
		this.locationText = locationText;
		myLocation = new MyLocation(context);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isdoing = true;
		if (locationing != null) {
			locationing.setVisibility(View.VISIBLE);
			locationText.setText("正在定位...");
		}
		// gps_open decides both whether a fix is requested and which failure toast is shown.
		boolean openloaction = DeviceUtil.isOpenLoaction(context);
		if (!openloaction) {
			AppMethods.showLocationSets(context);
		} else {
			gps_open = true;
			return;
		}
		gps_open = false;
	}

	private String locationCity;
	private boolean gps_open;
	private boolean sameCity;

	@Override
	public Location onDoInBackgroup() {
		Location location = null;
		try {
			if (gps_open) {
				location = myLocation.getLocationByBaiduLocApi(true, 1000 * 10, true);

				if (location != null) {
					// A missing extras bundle throws and is caught below as ERROR. An empty city
					// marks the fix as FAILURE, yet the location is still stored on the
					// application and returned non-null.
					locationCity = location.getExtras().getString("city");
					stauts = !TextUtils.isEmpty(locationCity) ? STATUS_SUCCESS : STATUS_FAILURE;
					mApplication.setLocation(location);
				} else {
					stauts = STATUS_FAILURE;
				}
			}

		} catch (Exception e) {
			CorePreferences.ERROR(e);
			stauts = STATUS_ERROR;
			location = null;
		}
		return location;
	}

	@Override
	public void onAfterDoInBackgroup(Location location) {
		if (location != null && stauts == STATUS_SUCCESS) {

			// Reached only when the city was found, so locationCity is not empty here.
			String currentCity = mApplication.getCityName();

			// Substring match, so a located city name that contains the selected name counts as
			// the same city; with no city selected it is never the same.
			sameCity = currentCity != null && locationCity.contains(currentCity);

			if (locationing != null) {
				// Only a same-city fix shows the address; otherwise the progress view is hidden.
				if (sameCity) {
					locationText.setText("当前位置: " + location.getExtras().getString("addr"));
				} else {
					locationing.setVisibility(View.GONE);
				}
			}
		} else {
			// gps_open false means the settings screen was opened and no fix was attempted.
			if (!gps_open) {
				Toast.makeText(context, "请打开位置服务", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
			}
			if (locationing != null) {
				locationText.setText("定位失败,请重新定位");
			}
		}
		// The listener is told in every case; on failure sameCity keeps its earlier value, false
		// for a new task.
		if (locationListener != null) {
			locationListener.onFinish(location, sameCity);
		}
		isdoing = false;
	}

	/**
	 * Reports the failure to the listener with a null location, after setting the label and
	 * showing a toast.
	 */
	@Override
	protected void onNetworkUnavailable() {
		if (locationing != null) {
			locationText.setText("定位失败,请重新定位");
		}
		Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_SHORT).show();
		if (locationListener != null) {
			locationListener.onFinish(null, sameCity);
		}
	}

	@Override
	protected void onHttpRequestError() {

		// The base class's handling is kept, and only the label is changed.
		super.onHttpRequestError();
		if (locationing != null) {
			locationText.setText("定位失败,请重新定位");
		}
	}

	@Override
	protected void onParseError() {
		super.onParseError();
		if (locationing != null) {
			locationText.setText("定位失败,请重新定位");
		}
	}

	public interface LocationListener {
		public void onFinish(Location location, boolean sameCity);
	}
}
