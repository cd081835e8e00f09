/*
 * Shows one web page in an activity. onCreate reads a "url" or "content" extra from the launching
 * Intent and closes at once if both are empty. Otherwise it wires the title text and back button,
 * finds the CustomWebView in the layout and loads it. A non-empty URL wins over inline HTML when
 * both are given. Activity results for the file chooser and code 120 go to the web view, while
 * codes 2011 and 2012 go to ActivityResultHandler.
 */
package com.pridedor.zhuli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;

import java.nio.charset.StandardCharsets;

import utils.ActivityResultHandler;

import base.BaseWebActivity;
import base.BaseWebChromeClient;

/**
 * 浏览页面
 */
public class BrowserActivity extends BaseWebActivity  {
    public CustomWebView webView;
    public TextView titleText;
    public ImageView leftButton;
    /**
     * Set in onCreate before the empty-extras check, so it names the most recently created page
     * even if that page finishes at once.
     */
    public static BrowserActivity instance;
    public String url;
    public String content;

    @Override
    public void updateTitle(String title) {
        super.updateTitle(title);
        // titleText is only assigned in onCreate after setContentView, so titles arriving before
        // then have no view to land in.
        this.titleText.setText(title);
    }

    public void initWebView() {
        webView = findViewById(R.id.browser_webview);
    }

    public void loadContent() {
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(this.url);
        } else if (content != null && !content.isEmpty()) {
            // Inline HTML is turned into UTF-8 bytes and passed as Base64 with the "base64"
            // encoding flag, so characters in the markup are not taken as URL escapes; the MIME
            // type carries the charset for decoding.
            webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers results that arrive when onCreate returned before initWebView ran.
        if (requestCode == BaseWebChromeClient.FILE_CHOOSER_REQUEST_CODE || requestCode == 120) {
            if (this.webView != null) this.webView.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2011) {
            ActivityResultHandler.onRequest2011Result(requestCode, resultCode, data);
        } else if (requestCode == 2012) {
            ActivityResultHandler.onRequest2012Result(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        ImmersionBar.with(this)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(android.R.color.white)
                .init();

        setContentView(R.layout.activity_browser);

        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            this.url = intent.getStringExtra("url");
        }
        if (intent.hasExtra("content")) {
            this.content = intent.getStringExtra("content");
        }
        // Nothing to show: finish and return before any view lookup, so titleText, leftButton and
        // webView stay null on this path.
        if ((this.url == null || this.url.isEmpty()) && (this.content == null || this.content.isEmpty())) {
            finish();
            return;
        }

        this.titleText = findViewById(R.id.title_text);
        this.leftButton = findViewById(R.id.left_button);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.id.title_text);

        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();
        loadContent();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back walks the web history first and closes the page only when there is none; returning
        // true consumes the key so the base class does not act on it too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
