/*
 * Loads a page in a WebView with JavaScript on. The title extra, read in initBundleExtra before
 * any view exists, takes priority; when it is empty, the page's own title from onReceivedTitle
 * fills the nav bar instead.
 */
package com.valravia.student.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valravia.student.graduate.R;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.navigation.NavBarLayout;

/**
 * Shows a web page: extras ActivityJumper.EXTRA_URL and, optionally, EXTRA_TITLE. Without a title
 * the page's own title is shown.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private String mTitle;
    private String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initBundleExtra() {
        mTitle = getIntent().getStringExtra(ActivityJumper.EXTRA_TITLE);
        mUrl = getIntent().getStringExtra(ActivityJumper.EXTRA_URL);
    }

    @Override
    protected void findViewById() {
        mWebView = (WebView) findViewById(R.id.activity_web_view_webview);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        if (!TextUtils.isEmpty(mTitle)) {
            navBarLayout.setTitle(mTitle);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links inside this WebView instead of handing them to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Skipped when an extra title was given, so a page can never overwrite it.
                if (TextUtils.isEmpty(mTitle) && title != null) {
                    navBarLayout.setTitle(title);
                }
            }
        });
        // With no url the WebView simply stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is nothing left
        // to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
