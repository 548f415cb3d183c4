/*
 * About screen: the back icon finishes the activity, and a WebView with JavaScript enabled loads a
 * fixed page with a version query.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * 关于页面
 */
public class SetupActivity extends Activity {
    WebView backView;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setupactivity);

        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backView = (WebView) findViewById(R.id.backview);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        backView.setWebViewClient(new WebViewClient());

        backView.getSettings().setJavaScriptEnabled(true);

        // %20 is an encoded space, so the query decodes to ver=V1.0 Beta.
        String url = "http://www.examplecorp.example/about.html" + "?ver=V" + "1.0" + "%20Beta";

        backView.loadUrl(url);
    }
}
