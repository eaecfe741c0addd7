/*
 * Reads device, version, city and login details from DecorationApplication and formats them as a
 * URL-encoded query string. It also checks login state, opens links through IntentRedirect, stores
 * string values, copies text to the clipboard and passes login requests to a listener. The values
 * map and the login listener are its only per-instance state. setOnLoginListener must be called
 * before login, or login only reports an error.
 */
package com.jalrarix.sdecoration.js;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.tool.IntentRedirect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class House365JavascriptInterface {
    private DecorationApplication app;
    private Context context;
    /**
     * Filled by setValue and read by getValue. A later setValue with the same key replaces the
     * earlier value, and an unset key reads null.
     */
    private HashMap<String, String> values = new HashMap<String, String>();
    private OnLoginListener mOnLoginListener = null;
    public House365JavascriptInterface(Context context, DecorationApplication app) {
        this.app = app;
        this.context = context;
    }

    @SuppressWarnings("unused")
    public String getDeviceInfo() {
        // Pairs are added in a fixed order. For a logged-in user this gives deviceid, u_id, phone,
        // city, v, client, api_key and app_channel, encoded as key=value pairs joined by &.
        // Without a user, the u_id and phone pairs are left out.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("deviceid", app.getDeviceID()));
        if (app.getLoginUser() != null) {
            olist.add(new BasicNameValuePair("u_id", app.getLoginUser().getU_id()));
            olist.add(new BasicNameValuePair("phone", app.getLoginUser().getU_phone()));
        }
        olist.add(new BasicNameValuePair("city", app.getCity()));
        olist.add(new BasicNameValuePair("v", app.getVersion()));
        olist.add(new BasicNameValuePair("client", "s_decoration"));
        olist.add(new BasicNameValuePair("api_key", "android"));
        olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(app).getCoreConfig().getAnalyseChannel()));
        return URLEncodedUtils.format(olist, "UTF-8");
    }

    @SuppressWarnings("unused")
    public boolean isLogin() {
        // Counts as logged in only when a user object exists and its phone is neither null nor
        // empty.
        return app.getLoginUser() != null && !TextUtils.isEmpty(app.getLoginUser().getU_phone());
    }

    @SuppressWarnings("unused")
    public void linkTo(String type) {
        IntentRedirect.infoLink(type, context);
    }

    @SuppressWarnings("unused")
    public void login() {
        if (mOnLoginListener != null) {
            mOnLoginListener.onLogin();
        } else {
            CorePreferences.ERROR("OnLoginLister is not set.");
        }
    }

    @SuppressWarnings("unused")
    public void setValue(String key, String value) {
        values.put(key, value);
    }

    @SuppressWarnings("unused")
    public String getValue(String key) {
        return values.get(key);
    }

    @SuppressWarnings("unused")
    public void copyToClipboard(String str) {
        // str must not be null. Whitespace at both ends is trimmed before the text is copied.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str.trim());
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    public interface OnLoginListener {
        void onLogin();
    }
}
