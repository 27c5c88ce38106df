/*
 * Shows a payment web page in a WebView, with JavaScript and DOM storage enabled, loading the URL
 * given in the "__URL" extra. Pages whose URL begins with "http" load inside the WebView. Any
 * other scheme is handed to the system through an ACTION_VIEW intent, except URLs starting with
 * "hjback", which close this activity instead.
 */
package com.quamevo.android.jni;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortano.android.bzws.R;

public class NowPay_H5 extends Activity {


    private WebView mWebView;

    private String URL;
    private int PayType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
    	URL = getIntent().getStringExtra("__URL");
    	// "__PayType" falls back to 1 when the caller leaves it out, as startAiPay does.
    	PayType = getIntent().getIntExtra("__PayType", 1);
    	setContentView(R.layout.webview);
    	initWebView();

    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webView_bg);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The client is set before loadUrl so that links from the very first page already pass
        // through the scheme check below.
        mWebView.setWebViewClient(new myWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(URL);
    }

    final class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Any URL beginning with "http" fails this test, so both http and https pages return
            // false and load normally. An empty or null URL also returns false.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https")) {
                // "hjback" closes the payment page
                if (url.startsWith("hjback")) {
                    NowPay_H5.this.finish();
                    // The activity is already finishing, so the return value only lets the WebView
                    // handle the URL as usual.
                    return false;
                }
                toLoadInnerApp(url);
                // Returning true stops the WebView from trying to load the foreign scheme itself
                // after the intent has been sent.
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            super.shouldOverrideUrlLoading(view, request);

            // super hands the url to the String version above, which opens it
            String url=String.valueOf(request.getUrl());
            // This repeats the scheme test so that a non-http URL is reported as handled and never
            // loaded by the WebView.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    /**
     * Any failure, such as no installed app accepting the scheme, is swallowed and the payment
     * page stays as it was.
     */
    private void toLoadInnerApp(String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    
}
