/*
 * Takes both values from the launching Intent, putting the title into the header TextView and
 * loading the address into the injected WebView.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows a web page: the extras "title" and "url".
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.web)
    WebView web;

    @Override
    public void initData() {
        title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        // A plain WebViewClient keeps clicked links and redirects inside this WebView instead of
        // handing them to a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
