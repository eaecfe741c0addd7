/*
 * Sets up the application process by starting the IM client and the image loader, and keeps a
 * static handle to itself. It also wraps the inherited sharedPrefsUtil for city, mobile, login
 * credentials, flags, the logged-in User and per-city search history. Search-history keys are
 * built from KEY_APICACHE, the current city and a search type, so changing the city switches
 * histories and clearPrefsCache wipes them. setUser keeps the stored user, the login flag and
 * LOGINSUCCESS/MYLOGOUT broadcasts in step. getLoginUser restores the user lazily, and
 * resetIMAccount relies on it to log into IM.
 */
package com.jalrarix.sdecoration.application;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.util.store.SharedPreferenceException;
import com.jalrarix.im.client.IMAccount;
import com.jalrarix.im.client.IMConfiguration;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.listener.Notifier;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.api.HttpApi;
import com.jalrarix.sdecoration.interfaces.OnPageReturnListener;
import com.jalrarix.sdecoration.model.KeyItemArray;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.util.Constant;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The base class is parameterised with HttpApi, and instanceApi supplies the instance, built over
 * the same sharedPrefsUtil this class uses.
 */
public class DecorationApplication extends BaseApplicationWithMapService<HttpApi> {
	public final String KEY_CITY = "city";
	public final String KEY_MOBILE = "moblie";
	/**
	 * This prefix starts every search-history key built by getKeyWordsSearch, and clearPrefsCache
	 * removes every preference key that contains it.
	 */
	public final String KEY_APICACHE = "apicache_";
	public final String KEY_LAST_DATE = "last_request_date_";
	private final String PREFERENCE_KEYSEARCH_HISTORY = "keysearch";
	private final String SPLIT_CHAR = "_";

	public final int CACHE_MAX_SIZE = 50;

	private PullServiceManager pullServiceManager = null;

	private final String KEY_FIRST = "first";

	/**
	 * Assigned in onAppCreate only after the IM client has been started, so getInstance returns
	 * null before that point.
	 */
	private static DecorationApplication instance;

	/**
	 * getAwardPics hands out this list itself rather than a copy, so callers that modify it change
	 * what later callers see.
	 */
	private List<Bitmap> awardPics = new ArrayList<Bitmap>();

	private PendingIntent replyPendingIntent;

	/**
	 * When true, isEnableImg reports true regardless of the base class setting; when false the
	 * base setting decides.
	 */
	private boolean noImgUnact;
	public static final int PIC_MAX_COUNT = 5;
	/**
	 * Starts at 0 until setPic_max_count is called; it is separate from the PIC_MAX_COUNT
	 * constant.
	 */
	private int pic_max_count;
	public static final String XQB_USER = "1";
	public static final String TEAHOUSE_USER = "2";
	public static final String PREFERENCE_MESSAGE_NOTIFY_SETTED = "PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED";
	/**
	 * These credential keys are written and read straight through SharedPreferences by the static
	 * helpers below, not through sharedPrefsUtil's own put/get methods.
	 */
	private static final String PREFERENCE_USERNAME = "username";
	private static final String PREFERENCE_PASSWORD = "password";
	private static final String PREFERENCE_USER_TYPE = "user_type";
	private static final String PREFERENCE_REM_PASSWORD = "rem_password";
	private static final String PREFERENCE_AUTO_LOGIN = "auto_login";

	private static boolean isAutoLogin = false;

	private static final String PREFERENCE_AVATAR_DATE = "avatar_date";
	private static final String PREFERENCE_AVATAR_LARGE = "avatar_large";

	private OnPageReturnListener pageReturnListener;

	private User user;
	/**
	 * Each value is expected to hold two comma-separated numbers, which getCiytLoaction parses.
	 */
	private HashMap<String, String> cityLocation;

	/**
	 * Host, port and upload URL are passed into the IMConfiguration built in onAppCreate.
	 */
	private String IM_HOST = "im.decoration.example";
	private int IM_PORT = 6222;
	private String IM_UPLOAD_URL = "http://im.decoration.example:8484/im-server/file_api.do";

	@Override
	protected void onAppCreate() {
		// IMManager.init must run before getIMManager().start(), since start is called on the
		// manager that init sets up.
		IMManager.init(this, new IMConfiguration(HomeActivity.class.getName(),
				"com.jalrarix.im.client.sdecoration.broadcast","com.jalrarix.im.client.sdecoration.heartbeat",
				getResources().getString(R.string.app_name), R.drawable.ic_launcher, "1234567890",
				IM_HOST, IM_PORT, IM_UPLOAD_URL,HomeActivity.class.getName()));
		IMManager.getIMManager().start();
		instance = this;
		initImageLoader(this);
	}

	public void cancelAllNotification() {
		// Does nothing when no XMPP manager exists; otherwise a new Notifier over it cancels all
		// of its notifications.
		if (IMManager.getXmppManager() != null) {
			Notifier notifier = new Notifier(IMManager.getXmppManager());
			notifier.cancelAll();
		}
	}

	public void disconnectIMandCancelAllNotification() {
		// Notifications are cancelled while the XMPP manager is still available, before the
		// connection is dropped.
		cancelAllNotification();
		IMManager.getIMManager().disconnect();
	}

	private static void initImageLoader(Context context) {
		// Runs loader threads below normal priority and handles queued tasks LIFO, so the most
		// recently requested images load first. Disc cache files get MD5 names, and only one size
		// of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static DecorationApplication getInstance() {
		return instance;
	}

	public boolean notifySetted() {
		return sharedPrefsUtil.getBoolean(PREFERENCE_MESSAGE_NOTIFY_SETTED, false);
	}

	public void setNotifySetted(boolean flag) {
		sharedPrefsUtil.putBoolean(PREFERENCE_MESSAGE_NOTIFY_SETTED, flag);
	}

	public double[] getCiytLoaction(String city) {
		// Splits on the comma, so "1.5,2.5" gives {1.5, 2.5}. A non-numeric part throws
		// NumberFormatException, and a value without a comma throws
		// ArrayIndexOutOfBoundsException.
		String s = cityLocation.get(city);
		double[] location = new double[2];
		location[0] = Double.parseDouble(s.split(",")[0]);
		location[1] = Double.parseDouble(s.split(",")[1]);
		return location;
	}

	@Override
	protected void onAppDestory() {

	}

	@Override
	public void onAppCancel() {

	}

	public void setCity(String city) {
		sharedPrefsUtil.putString(KEY_CITY, city);
	}

	@Override
	protected HttpApi instanceApi() {
		return new HttpApi(sharedPrefsUtil, this);
	}

	@Override
	public String getCityName() {

		return null;

	}

	public String getCity() {
		// Falls back to "hf" when no city has been stored. The returned value becomes part of
		// every search-history key.
		return sharedPrefsUtil.getString(KEY_CITY, "hf");
	}

	public List<Bitmap> getAwardPics() {
		return awardPics;
	}

	public void addAwardPic(Bitmap awardPics) {
		this.awardPics.add(awardPics);
	}

	public String getMobile() {
		return sharedPrefsUtil.getString(KEY_MOBILE, "");
	}

	public void setMobile(String mobile) {
		sharedPrefsUtil.putString(KEY_MOBILE, mobile);
	}

	public PullServiceManager getPullServiceManager() {
		return pullServiceManager;
	}

	public void setPullServiceManager(PullServiceManager pullServiceManager) {
		this.pullServiceManager = pullServiceManager;
	}

	public void removePullServiceManager() {
		if (pullServiceManager != null) {
			pullServiceManager.stopService();
			pullServiceManager = null;
		}
	}

	private String getKeyWordsSearch(String search_type) {
		// With city "hf" and search_type "case", the key is "apicache_hf_case_keysearch".
		StringBuilder key = new StringBuilder(KEY_APICACHE).append(getCity()).append(SPLIT_CHAR).append(search_type).append(SPLIT_CHAR);
		return key.append(PREFERENCE_KEYSEARCH_HISTORY).toString();
	}

	public void cleanKeySearchHistroy(String search_type) {
		sharedPrefsUtil.clean(getKeyWordsSearch(search_type));
	}

	public boolean hasKeyHistory(KeyItemArray histroy, String search_type) {
		return sharedPrefsUtil.hasListItem(getKeyWordsSearch(search_type), histroy);
	}

	public void delKeyHistory(KeyItemArray histroy, String search_type) {
		sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type), histroy);
	}

	public List<KeyItemArray> getKeySearchHistory(String search_type) throws ReflectException, JSONException {
		return sharedPrefsUtil.getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
	}

	public void addKeySearchHistroy(KeyItemArray histroy, String search_type) {

		// An entry that is already present is removed first, so re-adding it moves it to the end
		// instead of storing a duplicate.
		if (hasKeyHistory(histroy, search_type))
			delKeyHistory(histroy, search_type);
		// If reading the list throws, hcount stays 0 and histroys stays null, so the trimming
		// branch is skipped and the get(0) call is never reached.
		int hcount = 0;
		List<KeyItemArray> histroys = null;
		try {

			histroys = sharedPrefsUtil.getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
			hcount = histroys.size();
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// keep at most 10 entries by dropping the oldest one
		if (hcount >= 10) {
			// With 10 stored entries, removing index 0 and then adding leaves 10.
			sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type), histroys.get(0));
		}
		sharedPrefsUtil.addListItem(getKeyWordsSearch(search_type), histroy);
	}

	@Override
	public boolean isEnableImg() {
		return noImgUnact ? noImgUnact : super.isEnableImg();
	}

	public void clearPrefsCache() {

		// Clears cached API data and the search histories of every city at once, because all of
		// their keys share this prefix.
		sharedPrefsUtil.cleanContain(KEY_APICACHE);
	}

	@SuppressWarnings("unused")
	private boolean hasFull(String key, int max) {
		// Any failure while reading leaves the count at 0, so the result is false.
		int hcount = 0;
		try {
			hcount = sharedPrefsUtil.getList(key).length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hcount >= max;
	}

	public OnPageReturnListener getPageReturnListener() {
		return pageReturnListener;
	}

	/**
	 * Sets the same field that getPageReturnListener returns.
	 */
	public void setLoginReturnListener(OnPageReturnListener pageReturnListener) {
		this.pageReturnListener = pageReturnListener;
	}

	public boolean getRemPassword() {
		// Each instance accessor passes sharedPrefsUtil's SharedPreferences to a static twin, so
		// the static versions can work with any SharedPreferences object.
		return getRemPassword(sharedPrefsUtil.getSharedPreferences());
	}

	public void setRemPassword(boolean isrem) {
		setRemPassword(sharedPrefsUtil.getSharedPreferences(), isrem);
	}

	public boolean getAutoLogin() {
		return getAutoLogin(sharedPrefsUtil.getSharedPreferences());
	}

	public void setAutoLogin(boolean isauto) {
		setAutoLogin(sharedPrefsUtil.getSharedPreferences(), isauto);
	}

	public void setUserPass(String username, String password, String userType) {
		setUserPass(sharedPrefsUtil.getSharedPreferences(), username, password, userType);
	}

	public String getUsername() {
		return getUsername(sharedPrefsUtil.getSharedPreferences());
	}

	public String getPassword() {
		return getPassword(sharedPrefsUtil.getSharedPreferences());
	}

	public void setPassword(String pass) {
		setPassword(sharedPrefsUtil.getSharedPreferences(), pass);
	}

	public String getUserType() {
		return getUserType(sharedPrefsUtil.getSharedPreferences());
	}

	public static void setUserPass(SharedPreferences prefs, String username, String password, String type) {
		// All three values go in one editor, and commit writes them synchronously.
		prefs.edit().putString(PREFERENCE_USERNAME, username).putString(PREFERENCE_PASSWORD, password).putString(PREFERENCE_USER_TYPE, type).commit();
	}

	public static String getUsername(SharedPreferences prefs) {
		// Username defaults to null, while password and user type default to "".
		return prefs.getString(PREFERENCE_USERNAME, null);
	}

	public static String getPassword(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_PASSWORD, "");
	}

	public static boolean setPassword(SharedPreferences prefs, String pass) {
		return prefs.edit().putString(PREFERENCE_PASSWORD, pass).commit();
	}

	public static String getUserType(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_USER_TYPE, "");
	}

	public static boolean setRemPassword(SharedPreferences prefs, boolean isrem) {
		return prefs.edit().putBoolean(PREFERENCE_REM_PASSWORD, isrem).commit();
	}

	public static boolean getRemPassword(SharedPreferences prefs) {
		// Remember-password and auto-login both read as true until they are explicitly set.
		return prefs.getBoolean(PREFERENCE_REM_PASSWORD, true);
	}

	public static boolean setAutoLogin(SharedPreferences prefs, boolean isauto) {
		return prefs.edit().putBoolean(PREFERENCE_AUTO_LOGIN, isauto).commit();
	}

	public static boolean getAutoLogin(SharedPreferences prefs) {
		return prefs.getBoolean(PREFERENCE_AUTO_LOGIN, true);
	}

	public void setUser(User user) {
		// The in-memory user is replaced in either branch. A user with an empty id is still kept
		// in memory while the stored copy is cleared and the login flag is set to false.
		this.user = user;
		if (user != null && !TextUtils.isEmpty(user.getU_id())) {
			Intent intent = new Intent(Constant.LOGINSUCCESS);
			sendBroadcast(intent);
			sharedPrefsUtil.putObject("sdecoration_user", user);
			setIsLogined(true);
		} else {
			Intent intent = new Intent(Constant.MYLOGOUT);
			sendBroadcast(intent);
			sharedPrefsUtil.clean("sdecoration_user");
			setIsLogined(false);
		}
	}

	public User getLoginUser() {
		// Loads from preferences only while the cached field is null. If loading fails, the field
		// stays null and the next call tries again.
		if (user == null)
			try {
				user = (User) sharedPrefsUtil.getObject("sdecoration_user", User.class);
			} catch (SharedPreferenceException e) {
				e.printStackTrace();
			}
		return user;
	}

	public void setEnableNoImgModeUnact(boolean noImgUnact) {
		this.noImgUnact = noImgUnact;
	}

	public void setFirst() {
		// Marks first launch as done; isFirst returns true until this has been called.
		sharedPrefsUtil.putBoolean(KEY_FIRST, false);
	}

	public boolean isFirst() {
		return sharedPrefsUtil.getBoolean(KEY_FIRST, true);
	}

	public void setCommunityName(String name) {
		sharedPrefsUtil.putString("c_name", name);
	}

	public String getCommunityName() {
		return sharedPrefsUtil.getString("c_name", null);
	}

	public void setIsLogined(boolean isLogined) {
		// Stored apart from the user object; setUser keeps the two consistent.
		sharedPrefsUtil.putBoolean("sdecoration_isLogined", isLogined);
	}

	public boolean isLogined() {
		return sharedPrefsUtil.getBoolean("sdecoration_isLogined", false);
	}

	public int getPic_max_count() {
		return pic_max_count;
	}

	public void setPic_max_count(int pic_max_count) {
		this.pic_max_count = pic_max_count;
	}

	public void setAvatarDate(String date) {
		// The avatar date is stored as a plain string, and getAvatarDate returns "" when none is
		// set.
		setAvatarDate(sharedPrefsUtil.getSharedPreferences(), date);
	}

	private void setAvatarDate(SharedPreferences sp, String date) {
		sp.edit().putString(PREFERENCE_AVATAR_DATE, date).commit();
	}

	public String getAvatarDate() {
		return getAvatarDate(sharedPrefsUtil.getSharedPreferences());
	}

	private String getAvatarDate(SharedPreferences sp) {
		return sp.getString(PREFERENCE_AVATAR_DATE, "");
	}

	public void resetIMAccount() {
		// Disconnects first so the new account replaces any active session. getLoginUser must
		// return a non-null user here, because getU_id is called on it. With id "42" the account
		// name becomes "42|zxb_s".
		IMManager.getIMManager().disconnect();
		if (!StringUtils.isEmpty(getLoginUser().getU_id())) {
			// IM account name is the user id followed by the client suffix
			IMManager.getIMManager().setAccount(new IMAccount(new StringBuilder(getLoginUser().getU_id()).append("|").append("zxb_s").toString(), "IM_PASSWORD_PLACEHOLDER"));
			// login(true) runs on a new thread so the caller is not blocked while it works.
			new Thread() {
				@Override
				public void run() {
					IMManager.getIMManager().login(true);
				}
			}.start();
		}
	}
}
