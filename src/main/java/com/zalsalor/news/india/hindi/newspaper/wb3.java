package com.zalsalor.news.india.hindi.newspaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.zalsalor.news.india.hindi.newspaper.db.dbhelp;

import java.io.ByteArrayInputStream;

public class wb3 extends AppCompatActivity implements MyWebChromeClient.ProgressListener {

    WebView webView;
    Context context;
    String url,tag;
    BottomSheet bottomSheet;
    ProgressBar progressBar;
    FloatingActionButton fabh;
    ABc adChecker;
    /**
     * Set from the "nad" extra; adChecker is created only when this is true, and the web client
     * calls adChecker only while it is true.
     */
    private boolean adsEnabled = true;
    /**
     * The _id of the nps row that delete and fevo update; Bundle.getInt gives 0 when the "sid"
     * extra is absent.
     */
    int newspaperId = 0;
    boolean topFlg = true;
    /**
     * Starts false, so the first delete press writes -50 and the next one writes 5; it flips only
     * after the SQL succeeds.
     */
    boolean DelFlg = false;

    /**
     * Interval and total are both 15 seconds, so onTick does no work and only onFinish matters;
     * onPageFinished cancels and restarts it, so only the latest page's countdown reaches checkIt.
     */
    CountDownTimer checkTimer = new CountDownTimer(15*1000, 15*1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            checkIt();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wb3);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        tag = getLocalClassName();
        context = this;
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        newspaperId= extras.getInt("sid");
        String name = extras.getString("name");
        adsEnabled = extras.getBoolean("nad");
        if (adsEnabled){
            adChecker = new ABc(this);
        }
        setTitle(name);
        webView = (WebView) findViewById(R.id.web);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(false);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Text zoom and image loading start from Data so they match what SetFontZoom and photoLoad
        // last stored.
        webSettings.setTextZoom(Data.FontZoom);
        webView.getSettings().setLoadsImagesAutomatically(!Data.ImgRemove);
        webView.setWebViewClient(new mWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient(this));

        CookieManager.getInstance().setAcceptCookie(true);

        // Restores the saved history and page; the starting url loads only when there is none.
        boolean restored = false;
        if(savedInstanceState != null) {
            restored = webView.restoreState(savedInstanceState) != null;
        }
        webView.setKeepScreenOn(true);
        if(!restored) webView.loadUrl(url);
        // Dispatches on the id of the chosen menu_sheet item; ids not matched below do nothing.
        bottomSheet = new BottomSheet.Builder(this,R.style.BottomSheet_StyleDialog).grid().sheet(R.menu.menu_sheet).listener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==R.id.close){
                            finish();
                        }else if(which==R.id.refresh){
                            // The no-cache mode stays set for every later load in this WebView,
                            // since nothing here resets it; the reload runs as page script through
                            // a javascript: URL.
                            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            webView.loadUrl("javascript:window.location.reload(true)");
                        }else if(which==R.id.home){
                            while(webView.canGoBack()) webView.goBack();
                        } else if(which==R.id.back){
                            // When no history is left, Back closes the activity instead.
                            if (webView.canGoBack()) webView.goBack();
                            else finish();
                        }
                        else if(which==R.id.fontzoomin){
                            // Each press adds 10 percentage points, e.g. 100 becomes 110, and
                            // SetFontZoom then applies and stores the new value.
                            Data.FontZoom+=10;
                            SetFontZoom();
                        }
                        else if(which==R.id.fontzoomout){
                            // Stops at 10 so the text zoom stays above zero.
                            if(Data.FontZoom>10) Data.FontZoom-=10;
                            SetFontZoom();
                        } else if (which==R.id.share) {
                            share();
                        } else if (which==R.id.del) {
                            delete();
                        }
                        else if (which==R.id.fevo) {
                            fevo();
                        }
                        else if (which==R.id.photo) {
                            photoLoad();
                        }
                    }
                }
        ).build();


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.show();
            }
        });
        FloatingActionButton fabc = (FloatingActionButton) findViewById(R.id.fabc);
        fabc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fabh=(FloatingActionButton) findViewById(R.id.fabh);
        fabh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                while(webView.canGoBack()) webView.goBack();
            }
        });

    }

    /**
     * Alternates the vc value of this newspaper's row between -50 and 5 and shows a toast for
     * each. The id is concatenated into the SQL, and a new dbhelp is made on every call. If
     * execSQL throws, the catch skips both the toast and the DelFlg flip.
     */
    void delete(){
        try {
            dbhelp db = new dbhelp(this);
            if(DelFlg) {
                db.myDataBase.execSQL("UPDATE nps SET vc = " + 5 + "   where _id = " + newspaperId);
                Toast.makeText(this, "Undo Done.", Toast.LENGTH_LONG).show();
            }else {
                db.myDataBase.execSQL("UPDATE nps SET vc = " + -50 + " where _id = " + newspaperId);
                Toast.makeText(this, "Deleted, To Undo press this button again.", Toast.LENGTH_LONG).show();
            }
            DelFlg=!DelFlg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets vc to 20 for this newspaper's row; a failure is only printed, and the user sees no
     * message.
     */
    void fevo(){
        try {
            dbhelp db = new dbhelp(this);
            db.myDataBase.execSQL("UPDATE nps SET vc = " + 20 + " where _id = " + newspaperId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called from the timer, so the home button shows only when the WebView holds an earlier page
     * to return to.
     */
    void checkIt(){
        if(webView.canGoBack())showHome(); else hideHome();
    }

    void showHome(){
        fabh.setVisibility(View.VISIBLE);
    }
    void hideHome() { fabh.setVisibility(View.GONE);
    }

    /**
     * Sends the current page URL as plain text through the system chooser.
     */
    void share(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Via"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onUpdateProgress(int progressValue) {
        progressBar.setProgress(progressValue);
        if (progressValue < 10) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progressValue > 90) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the zoom, shows it as e.g. "110%", and writes it under "fsz" with commit, which
     * blocks until it is stored.
     */
    void SetFontZoom(){
        webView.getSettings().setTextZoom(Data.FontZoom);
        Toast.makeText(this,Data.FontZoom+"%",Toast.LENGTH_LONG).show();
        SharedPreferences prefs = getSharedPreferences(Data.PrefName,MODE_PRIVATE);
        prefs.edit().putInt("fsz", Data.FontZoom).commit();
    }

    void photoLoad(){
        // Data.ImgRemove still holds the old state here: false means images were loading, so
        // passing false turns loading off, and passing true turns it back on.
        webView.getSettings().setLoadsImagesAutomatically(Data.ImgRemove);
        webView.loadUrl("javascript:window.location.reload(true)");
        // Strips images from the page still on screen; after the reload, onPageFinished strips
        // them again because ImgRemove has been flipped to true by then.
        if(!Data.ImgRemove){
            RemoveImg();
        }
        if(!Data.ImgRemove){
            Toast.makeText(context,"Do Not Load Photo.",Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(context, "Load Photo.", Toast.LENGTH_LONG).show();
        }

        Data.ImgRemove= !Data.ImgRemove;
        SharedPreferences prefs = getSharedPreferences(Data.PrefName,MODE_PRIVATE);
        // The new state and the "setByUser" mark are stored in two separate commits.
        prefs.edit().putBoolean("ImgRemove", Data.ImgRemove).commit();
        prefs.edit().putBoolean("setByUser", true).commit();
    }

    // Removes images, embeds and background images from the loaded page
    void RemoveImg(){
        // The script walks each element's children from last to first, so a removal never shifts
        // an index still to be visited. It deletes img, object, iframe and embed elements and
        // clears the background of any element whose computed backgroundImage contains "url". It
        // then recurses into the remaining children, starting at the document root.
        String js = "javascript:(function(){var scan = function(par){var n=par.childNodes,i=n?n.length:0,e,s;while(--i>=0){if((s=(e=n[i]).tagName)&&((s=s.toLowerCase())=='img'||s=='object'||s=='iframe'||s=='embed'))par.removeChild(e);else{if(s&&((typeof(getComputedStyle)!='undefined'?getComputedStyle(e,''):e.currentStyle||{}).backgroundImage||'').indexOf('url') > -1)e.style.background='none';scan(e);}}};scan(document.body.parentNode);})()";
        webView.loadUrl(js);
    }


    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the WebView history into the bundle so restoreState in onCreate can reopen the same
        // page after recreation.
        webView.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==R.id.close){
            finish();
        }else if(id==R.id.refresh){
            // Unlike the bottom sheet's refresh, this keeps the current cache mode.
            webView.loadUrl("javascript:window.location.reload(true)");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and the key falls through to default handling only
        // once there is none left; the inner check repeats the outer one.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (webView .canGoBack()) {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Empties the page, and cancels the timer so that onFinish cannot reach checkIt after the
        // activity is gone.
        webView.loadData("", "text/html", "utf-8");
        checkTimer.cancel();
        super.onDestroy();
    }

    class mWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView on its current page, so e.g. a "mailto:" link or a
            // URL flagged by adChecker never loads.
            return isInValidURL(url) || (adsEnabled && adChecker.isABc(url));
        }
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            WebResourceResponse response = null;
            // A blocked sub-resource gets an empty text/plain response and is never fetched;
            // returning null lets the WebView load it normally.
            if (isInValidURL(url) || ( adsEnabled && adChecker.isABc(url))) {
                response = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return response;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // The home button stays hidden while a page loads and is reconsidered 15 seconds after
            // it finishes.
            hideHome();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
            // Image stripping has to run again on every finished page, because the DOM is new each
            // time.
            if(Data.ImgRemove) RemoveImg();
            checkTimer.cancel();
            checkTimer.start();
        }

        boolean isInValidURL(String str) {
            return (!str.startsWith("http:") && !str.startsWith("https:"))||str.contains("market://");
        }


    }
}
