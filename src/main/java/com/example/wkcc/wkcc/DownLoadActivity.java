/*
 * Shows a fixed web page in a WebView under a header titled 示例, with a back button that closes the
 * screen.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class DownLoadActivity extends Activity{
	WebView backView;
	private ImageView back;
	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupactivity);
		tv=(TextView) findViewById(R.id.tv);
		tv.setText("示例");
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backView = (WebView) findViewById(R.id.backview); 
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        backView.setWebViewClient(new WebViewClient()); 
        // JavaScript is enabled so the page's own scripts run.
        backView.getSettings().setJavaScriptEnabled(true); 
        String url = "http://www.company.example"; 
        backView.loadUrl(url); 
	}
	
	
}
