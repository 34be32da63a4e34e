package com.dalnotix.superimpose;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import l.b.c.e;

/**
 * Shows the page from the "url" extra, with the "title" extra in the toolbar.
 */
public final class GenericWebActivity extends e {

    public String url;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_webview);
        this.url = getIntent().getStringExtra("url");

        String title = getIntent().getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarOnOSSTop);
        v(toolbar);

        l.b.c.a actionBar = r();
        actionBar.p(title);

        l.b.c.a supportActionBar = r();
        supportActionBar.m(true);

        View view = findViewById(R.id.genericWebView);
        this.webView = (WebView) view;
        // Without a url, the WebView stays empty.
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the activity, and the event still goes to super.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
