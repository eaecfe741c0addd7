/*
 * Builds and sends the app's server requests: login, work-order and house-check lists and details,
 * check-result submissions, password and avatar changes, feedback, version check and image upload.
 * Most public methods follow one path: record the action with HouseAnalyse, put their own fields
 * in a NameValuePair list, append the shared identity fields through addCommonParams, and pass a
 * URL from getUrl to the inherited getWithObject or postWithObject. The shared state is the
 * DecorationApplication, which each call reads for the version, device id, city and logged-in
 * user. Image upload works differently: postDecorationImg builds a multipart body on its own
 * thread with a fresh HttpClient, adds each image through prepare2Upload and revitionBitmap, and
 * reports back through a Handler to an ImgCallback on the calling thread.
 */
package com.jalrarix.sdecoration.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalrarix.app.analyse.HouseAnalyse;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.HttpAPIAdapter;
import com.jalrarix.core.http.MD5Util;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.store.SharedPreferencesUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.UserInfoListInfo;
import com.jalrarix.sdecoration.model.WorkOrderCheckProblemInfo;
import com.jalrarix.sdecoration.ui.cache.BitmapLruCache;
import com.jalrarix.sdecoration.ui.picture.Bimp;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 请求参数- 公共的部分：deviceid,city,client,u_id api_key值：android
 */
public class HttpApi extends HttpAPIAdapter {
    /**
     * Sent unchanged as the api_key parameter by every addCommonParams overload.
     */
    private static final String API_KEY = "android";
    private SharedPreferencesUtil mPrefs;
    /**
     * Sent as client in every common-parameter set, and as app in getAppNewVersion.
     */
    public static final String CLIENT_SRC = "s_decoration";
    /**
     * Obtained once per HttpApi instance and passed from postDecorationImg down to prepare2Upload
     * and revitionBitmap.
     */
    private BitmapLruCache bitmapLruCache = BitmapLruCache.getBitmapLruCache();
    /**
     * Version checks go to this separate endpoint rather than through getUrl, so no ".action"
     * suffix is added.
     */
    private static String versionUrl = "http://app.decoration.example/ver.php";
    /**
     * Prefix for every action URL built by getUrl and for the image upload URL.
     */
    private static final String baseUrl = "http://api.decoration.example/";
    /**
     * Read at call time for the version, device id, city, login user and analytics context, so a
     * change of logged-in user shows up on the next request without rebuilding HttpApi.
     */
    private DecorationApplication mApplication;

    public HttpApi(SharedPreferencesUtil prefs, DecorationApplication application) {
        super(application);
        this.mPrefs = prefs;
        this.mApplication = application;
    }

    /**
     * Appends ".action" to the action name under baseUrl; "loginAction_supervisionLogin" becomes
     * baseUrl followed by "loginAction_supervisionLogin.action". Callers pass action names without
     * the suffix.
     */
    private String getUrl(String actionMethod) {
        return baseUrl + actionMethod + ".action";
    }

    @Override
    public VersionInfo getAppNewVersion() {
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // Stays null if the request throws, so callers get null instead of an exception on any
        // failure.
        VersionInfo info = null;
        // Only the app name is sent; none of the common identity parameters are added to this
        // request.
        olist.add(new BasicNameValuePair("app", CLIENT_SRC));

        try {
            info = this.getWithObject(versionUrl, olist, new VersionInfo());
        } catch (Exception e) {
            // Any exception, network or parse, is logged here and swallowed.
            CorePreferences.ERROR(e);
        }
        return info;
    }

    private void addPageInfo(Map<String, String> params) {
        // Page size is fixed at 20 items; each caller adds the page number itself.
        params.put("pagesize", "20");
    }

    private void addPageInfo(List<NameValuePair> olist) {
        // List form used by the two work-order list requests, appended after the common
        // parameters.
        olist.add(new BasicNameValuePair("pagesize", "20"));
    }

    /**
     * Map form of the common parameters; unlike the list and multipart forms it sends the fixed
     * city value "hf" instead of the application's current city.
     */
    private void addCommonParams(Map<String, String> params) {
        params.put("city", "hf");
        params.put("api_key", API_KEY);
        params.put("version", mApplication.getVersion());
        params.put("deviceid", mApplication.getDeviceID());
        // When no user is logged in, or the user has no phone, an empty string is sent instead of
        // null, so the key is always present.
        params.put("account_phone",
                mApplication.getLoginUser() == null ? ""
                        : (mApplication.getLoginUser() != null && mApplication.getLoginUser().getU_phone() != null ? mApplication.getLoginUser().getU_phone()
                        : ""));
        // Same empty-string fallback for the user id: anonymous calls send u_id="".
        params.put("u_id",
                mApplication.getLoginUser() == null ? ""
                        : (mApplication.getLoginUser() != null && mApplication.getLoginUser().getU_id() != null) ? mApplication.getLoginUser().getU_id() : "");
        params.put("client", CLIENT_SRC);
        params.put("app_channel", CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel());
    }

    /**
     * List form used by every getWithObject and postWithObject call in this class; it runs after
     * each request adds its own fields, so request-specific pairs come first in the list.
     */
    private void addCommonParams(List<NameValuePair> olist) {
        // Sets the adapter's encoding to UTF-8 on every call, before any common pair is built.
        setEncode("UTF-8");
        olist.add(new BasicNameValuePair("api_key", API_KEY));
        olist.add(new BasicNameValuePair("version", mApplication.getVersion()));
        olist.add(new BasicNameValuePair("deviceid", mApplication.getDeviceID()));
        // City is read from the application at call time, unlike the Map form.
        olist.add(new BasicNameValuePair("city", mApplication.getCity()));
        olist.add(new BasicNameValuePair("account_phone",
                mApplication.getLoginUser() == null ? ""
                        : (mApplication.getLoginUser() != null && mApplication.getLoginUser().getU_phone() != null ? mApplication.getLoginUser().getU_phone()
                        : "")));
        // Several requests also add their own u_id, so the list can carry two u_id pairs: the
        // caller's value and the logged-in user's value (or "").
        olist.add(new BasicNameValuePair("u_id", mApplication.getLoginUser() == null ? ""
                : (mApplication.getLoginUser() != null && mApplication.getLoginUser().getU_id() != null) ? mApplication.getLoginUser().getU_id() : ""));
        olist.add(new BasicNameValuePair("client", CLIENT_SRC));
        olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel()));
    }

    /**
     * Multipart form, used only by the image upload. Each value is wrapped in a StringBody with
     * the CHARENCODE charset, which is read after setEncode("UTF-8") has run.
     */
    private void addCommonParams(MultipartEntity multipartEntity) throws UnsupportedEncodingException {
        setEncode("UTF-8");
        multipartEntity.addPart("api_key", new StringBody(API_KEY, Charset.forName(CHARENCODE)));
        multipartEntity.addPart("version", new StringBody(mApplication.getVersion(), Charset.forName(CHARENCODE)));
        multipartEntity.addPart("deviceid", new StringBody(mApplication.getDeviceID(), Charset.forName(CHARENCODE)));
        multipartEntity.addPart("city", new StringBody(mApplication.getCity(), Charset.forName(CHARENCODE)));
        multipartEntity.addPart(
                "account_phone",
                new StringBody(mApplication.getLoginUser() == null ? "" : (mApplication.getLoginUser() != null && mApplication.getLoginUser().getU_phone() != null ? mApplication
                        .getLoginUser().getU_phone() : ""), Charset.forName(CHARENCODE)));
        // Same empty-string fallback for anonymous users as in the list form.
        multipartEntity.addPart("u_id", new StringBody(mApplication.getLoginUser() == null ? "" : (mApplication.getLoginUser() != null && mApplication.getLoginUser().getU_id() != null) ? mApplication.getLoginUser().getU_id() : "",
                Charset.forName(CHARENCODE)));
        multipartEntity.addPart("client", new StringBody(CLIENT_SRC, Charset.forName(CHARENCODE)));
        multipartEntity.addPart("app_channel", new StringBody(CorePreferences.getInstance(mApplication).getCoreConfig().getAnalyseChannel(), Charset.forName(CHARENCODE)));
    }

    public UserInfoListInfo getUserInfoList(String u_ids) {
        return null;
    }

    /**
     * 登 录
     */
    public HasHeadResult login(String phone, String pwd) throws HtppApiException, NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
        // Each request method first records its action name with HouseAnalyse, using the same
        // string that later builds its URL.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "loginAction_supervisionLogin", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("phone", phone));
        // The password is hashed with MD5Util before it enters the parameter list, so the plain
        // text is never sent.
        olist.add(new BasicNameValuePair("password", MD5Util.GetMD5Code(pwd)));
        addCommonParams(olist);

        // Sent by POST through the inherited postWithObject; its result is returned as is.
        return postWithObject(getUrl("loginAction_supervisionLogin"), olist, new HasHeadResult());
    }

    /**
     * 获取装修工单列表
     */
    public HasHeadResult getWorkOrderInfo(int check_status, int type, String u_id, int page) throws HtppApiException, NetworkUnavailableException,
            HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getWorkOrderList", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // The caller's u_id is sent in addition to the one that addCommonParams appends.
        olist.add(new BasicNameValuePair("u_id", u_id));
        // Status and type go out as decimal strings; type is sent under the key check_type.
        olist.add(new BasicNameValuePair("check_status", String.valueOf(check_status)));
        olist.add(new BasicNameValuePair("check_type", String.valueOf(type)));
        // The caller's page index; page size 20 is added by addPageInfo below.
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addCommonParams(olist);
        addPageInfo(olist);

        return getWithObject(getUrl("decoration_getWorkOrderList"), olist, new HasHeadResult());

    }

    /**
     * 获取验房 工单列表
     */
    public HasHeadResult getHouseCheckOrderInfo(int check_status, int page) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getHouseCheckWorkOrderList", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // Unlike getWorkOrderInfo, no explicit u_id or type is sent; only the logged-in user's
        // u_id reaches the server, through the common parameters.
        olist.add(new BasicNameValuePair("check_status", String.valueOf(check_status)));
        olist.add(new BasicNameValuePair("page", String.valueOf(page)));
        addCommonParams(olist);
        addPageInfo(olist);

        return getWithObject(getUrl("decoration_getHouseCheckWorkOrderList"), olist, new HasHeadResult());
    }

    /**
     * 修改头像
     */
    public CommonResultInfo updateavatar(String u_avatar) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // Same action as modifyPic, but this method uses GET where modifyPic uses POST.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "userAction_updateUserInfo", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_avatar", u_avatar));
        addCommonParams(olist);

        return getWithObject(getUrl("userAction_updateUserInfo"), olist, new CommonResultInfo());
    }

    /**
     * 上传图片
     */
    @SuppressLint("HandlerLeak")
    public void postDecorationImg(final List<ImageItem> images, final ImgCallback callback, final Context context, final boolean isDialogShow,
            int dialog_message_id) {
        // A message id of 0 selects the default upload text.
        final CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog,
                dialog_message_id != 0 ? dialog_message_id : R.string.text_upload_loading);
        // isDialogShow guards every show and dismiss below, so the dialog is only touched when it
        // was shown.
        if (isDialogShow)
            dialog.show();
        // With no network, failure is reported before any thread or client is created: toast,
        // dialog dismissed, badResult, then return.
        if (!DeviceUtil.isNetConnect(mApplication)) {
            try {
                throw new NetworkUnavailableException("Network Unavailable.");
            } catch (NetworkUnavailableException e) {
                String message = context.getResources().getString(R.string.text_no_network);
                ActivityUtil.showToast(context, message);
                if (isDialogShow)
                    dialog.dismiss();
                callback.badResult();
                return;
            }

        }
        // Filled on the worker thread and handed to the handler as msg.obj; the handler reads that
        // object, not this variable.
        final ArrayList<DecorationImage> imgList = new ArrayList<DecorationImage>();// 存放返回的图片的列表
        // Created with the no-argument constructor, so it binds to the calling thread's Looper.
        // The caller must therefore run on a thread with a Looper, and every callback and toast
        // runs on that thread.
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // 257 carries the parsed list; if the list is null no callback is invoked and only
                // the dialog is dismissed.
                if (msg.what == 257) {// 上传成功
                    @SuppressWarnings("unchecked")
                    ArrayList<DecorationImage> imgList = (ArrayList<DecorationImage>) msg.obj;
                    if (imgList != null) {
                        ActivityUtil.showToast(context, "图片上传成功");
                        callback.result(imgList);

                    }
                    if (isDialogShow)
                        dialog.dismiss();
                } else if (msg.what == 401) {
                    // 401 is sent when building or executing the request, or parsing the
                    // response's outer JSON, throws.
                    ActivityUtil.showToast(context, "图片上传失败,请检查网络");
                    callback.badResult();
                    if (isDialogShow)
                        dialog.dismiss();
                } else if (msg.what == 402) {
                    // 402 is sent for any HTTP status other than 200.
                    ActivityUtil.showToast(context, "图片上传失败,服务器数据异常");
                    callback.badResult();
                    if (isDialogShow)
                        dialog.dismiss();
                } else if (msg.what == 403) {
                    // 403 is sent when reading or copying an entry of the data array fails.
                    ActivityUtil.showToast(context, "图片地址解析失败,请重试");
                    callback.badResult();
                    if (isDialogShow)
                        dialog.dismiss();
                } else if (msg.what == 1092) {// 压缩图片失败
                    // 1092 comes from revitionBitmap when reading an image throws IOException.
                    if (isDialogShow)
                        dialog.dismiss();
                    callback.badResult();
                    ActivityUtil.showToast(context, "图片压缩失败,请勿上传过高质量的图片");
                } else if (msg.what == 404) {// 请求超时
                    // 404 comes from the timed wait on the executor further below.
                    if (isDialogShow)
                        dialog.dismiss();
                    callback.badResult();
                    ActivityUtil.showToast(context, "网络超时,请重试");
                } else {
                    // Any other code is still reported as a failure.
                    callback.badResult();
                    if (isDialogShow)
                        dialog.dismiss();
                }

            }
        };
        // Built directly from baseUrl, so this path has no ".action" suffix, unlike URLs from
        // getUrl.
        final HttpPost httpPost = new HttpPost(baseUrl + "imageAction_upload");
        final HttpClient httpClient = new DefaultHttpClient();
        // 20000 ms (20 s) to connect, then 60000 ms (60 s) of socket inactivity before a read
        // fails.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
        final Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Common parameters go in first, then one "pic" part for each non-null image,
                    // all in a single request.
                    MultipartEntity multipartEntity = new MultipartEntity();
                    addCommonParams(multipartEntity);// 添加公共参数
                    // A null or empty image list sends a request that carries only the common
                    // parameters.
                    if (images != null && images.size() != 0) {
                        for (int i = 0; i < images.size(); i++)
                            if (images.get(i) != null) {

                                prepare2Upload(handler, bitmapLruCache, multipartEntity, images.get(i));

                            }
                    }
                    httpPost.setEntity(multipartEntity);
                    // Blocking network call, which is why the request runs on this separate
                    // thread.
                    HttpResponse response = httpClient.execute(httpPost);

                    // Only status 200 is parsed; any other status becomes 402.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                        CorePreferences.DEBUG("result:" + result);

                        // The body must be a JSON object with a "data" array. If it is not, the
                        // exception falls to the outer catch and becomes 401, not 403.
                        JSONObject jo = new JSONObject(result);
                        JSONArray ja = jo.getJSONArray("data");
                        CorePreferences.DEBUG("result:" + "成功");
                        try {
                            // Reads data[i] for each index of images, so 3 images need objects at
                            // data[0], data[1] and data[2]; a shorter array throws and sends 403.
                            for (int i = 0; i < images.size(); i++) {
                                imgList.add(ReflectUtil.copy(DecorationImage.class, ja.getJSONObject(i)));
                            }

                            Message mes = Message.obtain();
                            mes.what = 257;
                            mes.obj = imgList;
                            handler.sendMessage(mes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(403);
                        }
                    } else {
                        CorePreferences.DEBUG("result:" + "获取失败");
                        handler.sendEmptyMessage(402);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(401);
                } finally {
                    // The client is shut down whatever the outcome, so each upload uses its own
                    // DefaultHttpClient.
                    if (httpClient != null)
                        httpClient.getConnectionManager().shutdown();
                }
            }

        });
        // A new cached pool is created for each upload and shut down at the end of this method.
        ExecutorService exec = Executors.newCachedThreadPool();
        Future<String> future = exec.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The submitted task only starts the worker thread and returns "", so the future
                // completes once the thread has been started.
                t.start();
                return "";
            }
        });
        try {
            // Waits at most 2 * 60 * 1000 = 120000 ms (two minutes) for that task.
            future.get(2 * 60 * 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // On timeout, interruption or task failure, 404 goes to the handler and the client's
            // connections are closed.
            handler.sendEmptyMessage(404);
            httpClient.getConnectionManager().shutdown();
        }
        exec.shutdown();
    }

    /**
     * result receives the server's image records after a successful upload, and badResult is
     * called on each failure code. Both run on the thread that called postDecorationImg.
     */
    public interface ImgCallback {

        void result(ArrayList<DecorationImage> imgList);

        void badResult();
    }

    /**
     * Picks a value from the file size and passes it as option to revitionBitmap: up to 1,048,576
     * bytes gives 90, up to 3,145,728 gives 70, and anything larger gives 50. For example, a
     * 2,000,000-byte file gives 70.
     */
    private void prepare2Upload(final Handler handler, final BitmapLruCache bitmapLruCache, MultipartEntity multipartEntity, ImageItem imageItem) {
        // 按文件大小选择压缩质量
        String path = imageItem.getImagePath();
        File file = new File(path.replace("file://", ""));
        long lenth = file.length();
        CorePreferences.DEBUG("lenth==========" + lenth);
        CorePreferences.DEBUG("path==========" + path);
        if (file.length() <= 1024 * 1024) {
            revitionBitmap(handler, bitmapLruCache, multipartEntity, path, 90);
        } else if (lenth > 1024 * 1024 && lenth <= 3 * 1024 * 1024) {
            revitionBitmap(handler, bitmapLruCache, multipartEntity, path, 70);
        } else {
            revitionBitmap(handler, bitmapLruCache, multipartEntity, path, 50);
        }
    }

    /**
     * Gets the image bytes for path from Bimp.revitionBitmap and appends them as a "pic" part with
     * the path as its file name. With several images, the same part name is used for each.
     */
    private void revitionBitmap(Handler handler, BitmapLruCache bitmapLruCache, MultipartEntity multipartEntity, String path, int option) {
        CorePreferences.DEBUG("OPTION==========" + option);
        try {
            multipartEntity.addPart("pic", new ByteArrayBody(Bimp.revitionBitmap(path), path));

        } catch (IOException e) {
            // The handler is told of the failure, this image is left out, and the caller's loop
            // goes on to the next image.
            handler.sendEmptyMessage(1092);
        }
    }

    /**
     * 修改头像
     */
    public CommonResultInfo modifyPic(String u_avatar) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // POST counterpart of updateavatar, with the same action and parameters.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "userAction_updateUserInfo", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_avatar", u_avatar));
        addCommonParams(olist);

        return postWithObject(getUrl("userAction_updateUserInfo"), olist, new CommonResultInfo());
    }

    /**
     * 获取工单 详情
     */
    public HasHeadResult getWorkOrderDetailsInfo(String u_id, String w_id) throws HtppApiException, NetworkUnavailableException, HttpParseException,
            UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getWorkOrderDetailInfo", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // Both ids are sent alongside the common u_id.
        olist.add(new BasicNameValuePair("u_id", u_id));
        olist.add(new BasicNameValuePair("w_id", w_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_getWorkOrderDetailInfo"), olist, new HasHeadResult());
    }

    /**
     * 获取验房 工单 详情
     */
    public HasHeadResult getHouseCheckWorkOrderDetailInfo(String w_id) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getHouseCheckWorkOrderDetailInfo", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // House-check details take only the work-order id.
        olist.add(new BasicNameValuePair("w_id", w_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_getHouseCheckWorkOrderDetailInfo"), olist, new HasHeadResult());
    }

    /**
     * 获取工单项目 数据
     */
    public HasHeadResult getWorkOrderSecondaryItemList(String u_id, String w_id, String big_item_id) throws HtppApiException, NetworkUnavailableException,
            HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getWorkOrderSecondaryItemList", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_id", u_id));
        olist.add(new BasicNameValuePair("w_id", w_id));
        // big_item_id selects which parent item's secondary items are listed.
        olist.add(new BasicNameValuePair("big_item_id", big_item_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_getWorkOrderSecondaryItemList"), olist, new HasHeadResult());
    }

    /**
     * 获取二级项目详情
     */
    public HasHeadResult getWorkOrderSecondaryDetails(String u_id, String w_id, String secondary_item_id) throws HtppApiException, NetworkUnavailableException,
            HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getWorkOrderSecondaryItemDetail", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_id", u_id));
        olist.add(new BasicNameValuePair("w_id", w_id));
        // secondary_item_id selects the single secondary item whose details are returned.
        olist.add(new BasicNameValuePair("secondary_item_id", secondary_item_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_getWorkOrderSecondaryItemDetail"), olist, new HasHeadResult());
    }

    /**
     * 获取验房二级项目详情
     */
    public HasHeadResult getHouseCheckWorkOrderSecondaryDetails(String w_id) throws HtppApiException, NetworkUnavailableException, HttpParseException,
            UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_getHouseCheckWorkOrderSecondaryItemDetail", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("w_id", w_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_getHouseCheckWorkOrderSecondaryItemDetail"), olist, new HasHeadResult());
    }

    /**
     * 工单提交
     */
    public CommonResultInfo commitWorkOrder(String u_id, String w_id) throws HtppApiException, NetworkUnavailableException, HttpParseException,
            UnsupportedEncodingException {
        // The whole work order is committed by GET, while the item-level commits below use POST.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_commitWorkOrder", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_id", u_id));
        olist.add(new BasicNameValuePair("w_id", w_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_commitWorkOrder"), olist, new CommonResultInfo());
    }

    /**
     * 验房提交工单提交
     */
    public CommonResultInfo commitHouseCheckWorkOrder(String w_id) throws HtppApiException, NetworkUnavailableException, HttpParseException,
            UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_commitHouseCheckWorkOrder", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("w_id", w_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_commitHouseCheckWorkOrder"), olist, new CommonResultInfo());
    }

    /**
     * 项目结果提交
     */
    public CommonResultInfo commitSecondaryItemWorkOrder(String u_id, String w_id, String secondary_item_id, int check_result,
            List<WorkOrderCheckProblemInfo> problems, List<DecorationImage> imgs) throws HtppApiException, NetworkUnavailableException, HttpParseException,
            UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_submit_secondary_item_check_result", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_id", u_id));
        olist.add(new BasicNameValuePair("w_id", w_id));
        // check_result is sent as qualified_state in every case.
        olist.add(new BasicNameValuePair("qualified_state", String.valueOf(check_result)));
        olist.add(new BasicNameValuePair("secondary_item_id", secondary_item_id));
        // 1 sends the images as a JSON array string with problems empty; 2 sends the problems as a
        // JSON array string with images empty; any other value sends neither key.
        switch (check_result) {
            case 1:// 合格
                // new JSONArray(imgs) serialises the DecorationImage list, and its string form
                // goes into one parameter.
                olist.add(new BasicNameValuePair("qualified_imgs", new JSONArray(imgs).toString()));
                olist.add(new BasicNameValuePair("problems", ""));
                break;
            case 2:// 不合格
                olist.add(new BasicNameValuePair("qualified_imgs", ""));
                olist.add(new BasicNameValuePair("problems", new JSONArray(problems).toString()));
                break;
            default:
                break;
        }

        addCommonParams(olist);
        return postWithObject(getUrl("decoration_submit_secondary_item_check_result"), olist, new CommonResultInfo());
    }

    /**
     * 验房项目结果提交
     */
    public CommonResultInfo commitHouseCheckWorkOrderSecondaryItem(String w_id, List<DecorationImage> imgs) throws HtppApiException, NetworkUnavailableException,
            HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_submit_secondary_item_house_check_result", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("w_id", w_id));
        // The whole image list is sent as one JSON array string.
        olist.add(new BasicNameValuePair("h_check_imgs", new JSONArray(imgs).toString()));
        addCommonParams(olist);

        return postWithObject(getUrl("decoration_submit_secondary_item_house_check_result"), olist, new CommonResultInfo());
    }

    /**
     * 问题 项目列表
     */
    public HasHeadResult getProblemsList(String u_id, String w_id, String secondary_item_id) throws HtppApiException, NetworkUnavailableException,
            HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "decoration_secondary_item_problemList", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_id", u_id));
        olist.add(new BasicNameValuePair("w_id", w_id));
        olist.add(new BasicNameValuePair("secondary_item_id", secondary_item_id));
        addCommonParams(olist);

        return getWithObject(getUrl("decoration_secondary_item_problemList"), olist, new HasHeadResult());
    }

    /**
     * Sends app="b_decoration" together with the common client value; String.valueOf turns a null
     * phone into the text "null".
     */
    public HasHeadResult Feedback(String uid, String content, String phone) throws HtppApiException, NetworkUnavailableException, HttpParseException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "moreAction_feedback", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("u_id", uid));
        olist.add(new BasicNameValuePair("tel", String.valueOf(phone)));
        olist.add(new BasicNameValuePair("content", content));
        olist.add(new BasicNameValuePair("app", "b_decoration"));

        addCommonParams(olist);
        return postWithObject(getUrl("moreAction_feedback"), olist, new HasHeadResult());
    }

    /**
     * 修改密碼
     */
    public CommonResultInfo changePassWordSubmit(String pre_pwd, String passWord) throws HtppApiException, NetworkUnavailableException, HttpParseException,
            UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "userAction_updatePassword", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // Old and new passwords are both hashed with the same MD5Util call before they are sent.
        olist.add(new BasicNameValuePair("pre_pwd", MD5Util.GetMD5Code(pre_pwd)));
        olist.add(new BasicNameValuePair("password", MD5Util.GetMD5Code(passWord)));
        addCommonParams(olist);

        return postWithObject(getUrl("userAction_updatePassword"), olist, new CommonResultInfo());
    }

    /**
     * 单一的装修公司详情
     */
    public HasHeadResult getCSSInfoTask(String uid) throws HtppApiException, NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "imAction_getCSSInfoById", "sdecoration");

        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // The uid argument goes out under the key css_id.
        olist.add(new BasicNameValuePair("css_id", uid));
        addCommonParams(olist);

        return getWithObject(getUrl("imAction_getCSSInfoById"), olist, new HasHeadResult());
    }

    public HasHeadResult getCSSInfoListTask(String css_ids) throws HtppApiException, NetworkUnavailableException, HttpParseException, UnsupportedEncodingException {
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(), "imAction_getCSSInfoListById", "sdecoration");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        // css_ids is passed through unchanged as a single value, so its format is up to the
        // caller.
        olist.add(new BasicNameValuePair("css_ids", css_ids));
        addCommonParams(olist);
        return getWithObject(getUrl("imAction_getCSSInfoListById"), olist, new HasHeadResult());
    }
}
