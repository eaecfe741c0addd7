/*
 * Shows a web page in the app's WebView, with the title and address taken from the starting
 * intent's extras. The base class calls preparedCreate to inflate the layout, then initView to
 * configure the WebView, then initData to read the extras and load the page. initData depends on
 * topbar and webView having been found first. Links tapped inside the page are not followed in the
 * WebView; they are handed to whatever external app handles ACTION_VIEW.
 */
package com.jalrarix.sdecoration.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.view.Topbar;

public class AppRecommendActivity extends BaseCommonActivity {
    public static String INTENT_TITLE = "title";
    // 要加载的地址，为空时加载默认地址
    public static String INTENT_LOADFILE = "loadFile";
    private final String APP_KEY = "community";
    private final String DEFAULT_URL = "http://app.portal.example/client/?app=community&type=android";
    private Topbar topbar;
    private WebView webView;
    private ProgressBar progress;
    private String title;

    private String loadFile;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.webview_layout);
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        webView = (WebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.progress);
        // Color 0 is fully transparent, so the layout's background shows through behind the page.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        // The JavaScript bridge named "someThing" exposes this activity to page scripts, and it is
        // only registered on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "someThing");
        }
        webView.getSettings().setDefaultTextEncodingName("gb2312");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // 链接交给外部应用打开
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有应用能打开此链接，留在当前页
                }
                // Returning true stops the WebView from navigating, whether or not an external app
                // was found to open the link.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // A null intent leaves both title and loadFile null, so the layout's default title and the
        // built-in default address are kept.
        if (getIntent() != null) {
            title = getIntent().getStringExtra(INTENT_TITLE);
            loadFile = getIntent().getStringExtra(INTENT_LOADFILE);
        }
        if (!TextUtils.isEmpty(title))
            topbar.setTitle(title);
        if (TextUtils.isEmpty(loadFile))
            loadFile = DEFAULT_URL;
        webView.loadUrl(loadFile);
    }
}
