package com.jalrarix.core.util.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Finds where the device is, with the city and address it lies in.
 */
public class MyLocation {
	private Context context;

	public MyLocation(Context context) {
		this.context = context;
	}

	/**
	 * Waits up to timeout ms for a fix from the network (and, when useGps, the GPS) provider, or
	 * takes the last known one; with needAddress the fix gets the extras "city" and "addr" from
	 * the geocoder. Null when no fix came. Runs off the main thread.
	 */
	@SuppressLint("MissingPermission")
	public Location getLocationByBaiduLocApi(boolean useGps, int timeout, boolean needAddress) throws Exception {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Location[] fix = new Location[1];
		// A count of one means the first fix from either provider ends the wait.
		final CountDownLatch latch = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				fix[0] = location;
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		String[] providers = useGps ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			// Disabled providers are skipped; when none is enabled the wait runs the full timeout
			// before falling back.
			if (lm.isProviderEnabled(provider)) {
				// Fixes are delivered on the main thread, so calling this on the main thread would
				// block them until the timeout.
				lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			}
		}
		// A timeout is not an error; it falls through to the last known fix.
		latch.await(timeout, TimeUnit.MILLISECONDS);
		// Cancels the pending requests so a late fix does not reach the listener.
		lm.removeUpdates(listener);
		Location location = fix[0];
		// The network provider's last fix is tried before the GPS one.
		for (int i = 0; location == null && i < providers.length; i++) {
			location = lm.getLastKnownLocation(providers[i]);
		}
		if (location != null && needAddress) {
			// The geocoder may throw when it cannot be reached, and this method passes that on.
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			Bundle extras = new Bundle();
			if (addresses != null && !addresses.isEmpty()) {
				extras.putString("city", addresses.get(0).getLocality());
				extras.putString("addr", addresses.get(0).getAddressLine(0));
			}
			// The extras are set even when no address was found, and they replace any the fix
			// already had.
			location.setExtras(extras);
		}
		return location;
	}
}
