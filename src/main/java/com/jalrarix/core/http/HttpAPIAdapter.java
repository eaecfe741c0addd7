/*
 * Builds GET or form POST requests from name/value pairs and sends each through a new Apache
 * DefaultHttpClient. The JSON body then becomes a new object of the template's class through
 * ReflectUtil.copy. Both public methods go through request, which checks the network first, logs
 * the request and the body, and maps failures onto three exceptions: no network, HTTP failure (an
 * I/O error or a non-200 status) and parse failure. CHARENCODE, changed by setEncode, encodes the
 * query and the form and decodes the answer.
 */
package com.jalrarix.core.http;

import android.content.Context;

import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.DeviceUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Base of the app's API: GET and form POST requests whose JSON answer fills a new object of the
 * template's class.
 */
public abstract class HttpAPIAdapter {
	/**
	 * Milliseconds: 20 s to connect, 30 s waiting for data.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SO_TIMEOUT = 30000;
	protected String CHARENCODE = "UTF-8";
	private Context context;

	public HttpAPIAdapter(Context context) {
		this.context = context;
	}

	public abstract VersionInfo getAppNewVersion();

	public void setEncode(String encode) {
		CHARENCODE = encode;
	}

	public <T> T getWithObject(String url, List<NameValuePair> params, T template) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		String query = URLEncodedUtils.format(params, CHARENCODE);
		return request(new HttpGet(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query), template);
	}

	public <T> T postWithObject(String url, List<NameValuePair> params, T template) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARENCODE));
		} catch (IOException e) {
			// UrlEncodedFormEntity throws UnsupportedEncodingException, an IOException, when
			// CHARENCODE names no known charset.
			throw new HtppApiException("bad encoding " + CHARENCODE, e);
		}
		return request(post, template);
	}

	@SuppressWarnings("unchecked")
	private <T> T request(HttpUriRequest request, T template) throws HtppApiException, NetworkUnavailableException, HttpParseException {
		if (!DeviceUtil.isNetConnect(context)) {
			throw new NetworkUnavailableException("Network Unavailable.");
		}
		CorePreferences.DEBUG(request.getMethod() + " " + request.getURI());
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SO_TIMEOUT);
		String body;
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so a non-200 answer is read in full and
			// then dropped.
			body = EntityUtils.toString(response.getEntity(), CHARENCODE);
			if (status != HttpStatus.SC_OK) {
				throw new HtppApiException("HTTP " + status + " from " + request.getURI(), null);
			}
		} catch (IOException e) {
			throw new HtppApiException("request failed: " + request.getURI(), e);
		} finally {
			// Runs whether execute succeeded or threw, so each call closes the client it made.
			client.getConnectionManager().shutdown();
		}
		CorePreferences.DEBUG("result:" + body);
		try {
			// Only the template's class is used, not its values, and that class needs a
			// no-argument constructor. Any failure, including malformed JSON, becomes
			// HttpParseException with the body in its message.
			return (T) ReflectUtil.copy(template.getClass(), new JSONObject(body));
		} catch (Exception e) {
			throw new HttpParseException("cannot read " + template.getClass().getSimpleName() + " from: " + body, e);
		}
	}
}
