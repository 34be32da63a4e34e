/*
 * Shows a web page in a WebView under a toolbar, taking the address from the "url" extra and the
 * title from the "title" extra; the up arrow closes the screen.
 */
package com.dalnotix.superimpose;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public final class GenericWebActivity extends AppCompatActivity {

    public String url;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_webview);
        this.url = getIntent().getStringExtra("url");

        String title = getIntent().getStringExtra("title");

        Toolbar toolbar = findViewById(R.id.toolbarOnOSSTop);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so the action bar exists here.
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.webView = findViewById(R.id.genericWebView);
        // Without a url extra the WebView stays blank.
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
        // The toolbar's up arrow reports android.R.id.home, and finishing returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
