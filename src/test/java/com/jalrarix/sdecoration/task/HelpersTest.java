/*
 * Exercises helper code under Robolectric. It covers LocationTask with a shadowed geocoder and
 * with location turned off, the bitmap cache after a clear, DateUtil's IM time labels and time
 * ranges, MaxDigitsFilter on typed text, TopRadioGroup's first tab, and a detail screen built from
 * its manifest entry. locate runs a LocationTask and polls the main looper until its listener has
 * fired.
 */
package com.jalrarix.sdecoration.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.cache.BitmapLruCache;
import com.jalrarix.sdecoration.ui.cache.ImageCache;
import com.jalrarix.sdecoration.ui.cache.LruCacheManager;
import com.jalrarix.sdecoration.ui.filter.MaxDigitsFilter;
import com.jalrarix.sdecoration.ui.util.DateUtil;
import com.jalrarix.sdecoration.ui.view.TopRadioGroup;
import com.jalrarix.sdecoration.ui.workorder.WorkOrderSecondaryItemDetailActivity;

/** The helpers the app's screens rest on: LocationTask on the host's location, the bitmap caches, DateUtil, MaxDigitsFilter. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final DecorationApplication app = (DecorationApplication) RuntimeEnvironment.getApplication();

	/** The host's geocoder: the city and street of any fix. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("合肥市");
			address.setAddressLine(0, "合肥市蜀山区长江西路");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Returns the listener's location in slot 0, which may be null, and in slot 1 a marker that
	 * only shows the listener ran, so a null location still ends the wait.
	 */
	private Location[] locate(Activity host, final Location fix) throws Exception {
		final Location[] result = new Location[2];
		LocationTask task = new LocationTask(host);
		task.setLocationListener(new LocationTask.LocationListener() {
			public void onFinish(Location location, boolean sameCity) {
				result[0] = location;
				result[1] = new Location("done");
			}
		});
		task.execute();
		final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The fix is fed on every poll, so it reaches the task whenever the task starts
				// listening.
				if (fix != null) {
					locations.simulateLocation(fix);
				}
				return result[1] != null;
			}
		});
		return result;
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void locationTaskGivesTheHostsFixWithItsCity() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.86);
		fix.setLongitude(117.28);
		fix.setTime(System.currentTimeMillis());
		// The geocoder's answer comes back in the fix's extras under city and addr.
		Location found = locate(AppTestSupport.startLauncher(), fix)[0];
		assertEquals("合肥市", found.getExtras().getString("city"));
		assertEquals("合肥市蜀山区长江西路", found.getExtras().getString("addr"));
		// The static busy flag is cleared once the task has finished.
		assertFalse(LocationTask.isdoing);
	}

	@Test
	public void locationTaskWithLocationOffSendsToSettings() throws Exception {
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity host = AppTestSupport.startLauncher();
		// With both providers off, the listener gets a null location.
		assertNull(locate(host, null)[0]);
		// The host is sent to the location settings screen, and a toast is shown.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
		assertEquals("请打开位置服务", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes a 4x4 PNG, empties the memory cache, and expects the bitmap to be read back from the
	 * file by its path.
	 */
	@Test
	public void clearedBitmapCacheLoadsTheFileAgain() throws Exception {
		File file = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageCache cache = BitmapLruCache.getBitmapLruCache();
		LruCacheManager.getLruCacheManager().clearCache();
		assertNotNull(cache.getBitmap(file.getPath()));
	}

	@Test
	public void imTimesNameTodayYesterdayAndTheDayBefore() {
		// getImBetween takes seconds while toDateAndTime takes milliseconds, hence the * 1000
		// below.
		long now = System.currentTimeMillis() / 1000;
		long day = 24 * 3600;
		// The same day gives the time only; one and two days back add a day prefix to the time;
		// three days back gives the full date and time.
		assertEquals(DateUtil.toTime(now), DateUtil.getImBetween(now));
		assertEquals("昨天" + DateUtil.toTime(now - day), DateUtil.getImBetween(now - day));
		assertEquals("前天" + DateUtil.toTime(now - 2 * day), DateUtil.getImBetween(now - 2 * day));
		assertEquals(DateUtil.toDateAndTime((now - 3 * day) * 1000), DateUtil.getImBetween(now - 3 * day));
	}

	@Test
	public void timeRangeCountsTheHourAfterNoon() {
		// 12:15 lies between 11:30 and 13:00, a range that crosses the noon hour.
		assertTrue(DateUtil.compare_date_string("11:30", "13:00", "12:15"));
	}

	@Test
	public void maxDigitsFilterRefusesALeadingZeroAndNumbersOverMax() {
		EditText field = new EditText(app);
		// With limit 100, the first 0 is refused as a leading zero; 1, 0 and 0 build 100; 9 would
		// make 1009, over the limit; x is not a digit. So 100 remains.
		field.setFilters(new android.text.InputFilter[] { new MaxDigitsFilter(100) });
		field.append("0");
		field.append("1");
		field.append("0");
		field.append("0");
		field.append("9");
		field.append("x");
		assertEquals("100", field.getText().toString());
	}

	@Test
	public void maxDigitsFilterTestsTheTextAsItWillRead() {
		EditText field = new EditText(app);
		// With limit 20, inserting 1 before 3 gives 13, which passes; checked as 31, the result of
		// appending, it would be refused.
		field.setFilters(new android.text.InputFilter[] { new MaxDigitsFilter(20) });
		field.append("3");
		field.getText().insert(0, "1");
		assertEquals("13", field.getText().toString());
	}

	@Test
	public void radioGroupsFirstTabIsCheckedAfterSetContent() throws Exception {
		// Inflated with the launcher activity as its context.
		View layout = LayoutInflater.from(AppTestSupport.startLauncher()).inflate(R.layout.uncheck_main_layout, null);
		TopRadioGroup group = (TopRadioGroup) layout.findViewById(R.id.uncheck_radio_group);
		group.setContent(new String[] { "验房", "监理" }, R.color.green, R.drawable.search_bottom_select, null, 14f);
		assertTrue(group.isChecked(0));
	}

	@Test
	public void unstartedDetailScreenOpensFromItsManifestEntry() {
		Intent intent = new Intent(app, WorkOrderSecondaryItemDetailActivity.class);
		// The manifest declares the screen, and setup leaves it running.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		assertFalse(Robolectric.buildActivity(WorkOrderSecondaryItemDetailActivity.class, intent).setup().get().isFinishing());
	}
}
