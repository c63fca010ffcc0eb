/*
 * Shows the web page whose address arrives in the "link" intent extra inside an in-app WebView
 * with JavaScript on. onCreate must run seUpBrowser before getIntentData, because initWebView
 * loads into mBrowser. A progress wheel is shown when loading starts, and MyBrowser hides it when
 * the page finishes.
 */
package com.teltelin.quicpay.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.tools.CommomUtil;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView mBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        initIds();
        seUpBrowser();
        getIntentData();
    }

    private void initIds() {
        TextView app_name = findViewById(R.id.app_name);
        app_name.setText(Html.fromHtml(getString(R.string.quickpay)));
        findViewById(R.id.back_press).setOnClickListener(this);
    }

    /**
     * Cache and history are wiped every time the screen is created, so each visit fetches the page
     * fresh and back history starts empty.
     */
    private void seUpBrowser() {
        mBrowser = findViewById(R.id.swan_web_view);
        mBrowser.setWebViewClient(new MyBrowser());
        mBrowser.clearCache(true);
        mBrowser.clearHistory();
        mBrowser.getSettings().setLoadsImagesAutomatically(true);
        mBrowser.getSettings().setJavaScriptEnabled(true);
        mBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void getIntentData() {
        if (getIntent() != null) {
            String link = getIntent().getStringExtra("link");
            String titlename = getIntent().getStringExtra("titlename");
            initWebView(link);
        } else {
            Toast.makeText(this, "Opps error !!! Web page not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The wheel is shown before loading and is hidden in MyBrowser.onPageFinished.
     */
    private void initWebView(String link) {
        CommomUtil.ShowProgressWheel(this);
        mBrowser.loadUrl(link);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_press) {
                finish();
        }
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CommomUtil.HideProgressWheel();
        }
    }
}
