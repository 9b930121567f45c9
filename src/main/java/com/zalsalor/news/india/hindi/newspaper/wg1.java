package com.zalsalor.news.india.hindi.newspaper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalsalor.news.india.hindi.newspaper.db.dbhelp;

import java.io.ByteArrayInputStream;

public class wg1 extends AppCompatActivity implements MyWebChromeClient.ProgressListener {

    WebView webView;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wg1);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        setTitle("Search On Google");
        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new mWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient(this));
        // The term is URL-encoded so characters such as &, # and + stay part of the query.
        String url = "https://google.com/search?q=newspaper+"+Uri.encode(Data.SrchG1t);
        webView.loadUrl(url);
    }
    @Override
    public void onUpdateProgress(int progressValue) {
        // Below 10 the bar is shown and above 90 it is hidden; values in between only move the
        // bar.
        progressBar.setProgress(progressValue);
        if (progressValue < 10) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progressValue > 90) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    public void save_newspaper(String name,String url1){
        try {
            dbhelp db = new dbhelp(this);
            ContentValues np = new ContentValues();
            String url = url1;
            if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;

            np.put("name", name);
            np.put("url", url);
            np.put("pid", Data.Pid);
            np.put("vc", 10);
            np.put("r", 10);
            np.put("img","");
            db.myDataBase.insert("nps", null, np);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void RunJS(){
        Log.i("XXX=>","Running Js");
        // Gives each element of class "rc" a click handler that passes the text and href of its
        // first link to Android.gotData.
        String js ="javascript:(function(){var result = document.getElementsByClassName(\"rc\");var i;for (i = 0; i < result.length; i++) {var div = result[i]; div.onclick = function() { var a = this.getElementsByTagName('a')[0];Android.gotData(a.text,a.href); };}})()";
        webView.loadUrl(js);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.refresh) {
            webView.loadUrl("javascript:window.location.reload(true)");
        } else if (id == R.id.save) {
            // The ability to go back is taken to mean the user has left the results page and
            // opened a site.
            if (webView.canGoBack()) {
                save_newspaper(Data.SrchG1t, webView.getUrl());
                Toast.makeText(this, Data.SrchG1t, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }else {
                Toast.makeText(this,"Open Newspaper you want to Add", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the search history first and falls through to default handling once there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    class mWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return isInValidURL(url);
        }
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            WebResourceResponse response = null;
            // A blocked sub-resource is answered with an empty text/plain body instead of being
            // fetched; null lets the normal load proceed.
            if (isInValidURL(url)) {
                response = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return response;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        boolean isInValidURL(String str) {
            return (!str.startsWith("http:") && !str.startsWith("https:"))||str.contains("market://");
        }

    }
}
