/*
 * Robolectric tests of the wb3 paper screen, started with the database row whose _id is 3. They
 * cover loading, the bottom-sheet actions, the floating buttons, link refusal, ad blocking when
 * "nad" is set, and the back key. The static helpers fresh, row and sheet are also used by
 * MainActTest. Each test copies the bundled database again before starting the screen, so vc
 * values always begin from the bundled data.
 */
package com.zalsalor.news.india.hindi.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zalsalor.news.india.hindi.newspaper.db.dbhelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Wb3Test {

    static final String URL = "https://www.amarujala.com";
    wb3 activity;
    WebView web;
    ShadowWebView shadowWeb;

    /** Starts the app's data fresh: the bundled database copy and the shared values. */
    static void fresh() {
        // Deleting the copied database file makes the next dbhelp(context) copy the bundled one
        // again. The Data statics are reset because they otherwise keep their values from test to
        // test.
        new File("/data/data/com.zalsalor.news.india.hindi.newspaper/databases/img.png").delete();
        Data.FontZoom = 100;
        Data.ImgRemove = false;
        Data.SrchG1t = "";
    }

    /** The first row that this SQL gives for this id, from the copied database. */
    static Cursor row(String sql, int id) throws Exception {
        // The no-argument dbhelp opens the copy that already exists, so a copy must have been made
        // first. The cursor is left on the first row for callers to read columns from.
        Cursor c = new dbhelp().myDataBase.rawQuery(sql, new String[]{String.valueOf(id)});
        c.moveToFirst();
        return c;
    }

    static int vc(int id) throws Exception {
        return row("select vc from nps where _id = ?", id).getInt(0);
    }

    @Before
    public void start() throws Exception {
        fresh();
        start(false);
    }

    void start(boolean nad) throws Exception {
        // This constructor makes the database copy that row() and the screen then read.
        new dbhelp(RuntimeEnvironment.getApplication());
        Cursor row = row("select _id, url, name from nps where _id = ?", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), wb3.class)
                .putExtra("sid", row.getInt(0)).putExtra("url", row.getString(1)).putExtra("name", row.getString(2));
        // The "nad" extra switches on the ad blocking that
        // refusesNonWebAndMarketLinksButNoAdsUnlessAsked checks.
        if (nad) intent.putExtra("nad", true);
        activity = Robolectric.buildActivity(wb3.class, intent).setup().get();
        web = activity.webView;
        shadowWeb = shadowOf(web);
    }

    /** Opens the sheet through fab and clicks the item with this id. */
    static void sheet(wb3 activity, int id) {
        activity.findViewById(R.id.fab).performClick();
        // The bottom sheet appears through the main looper, so the looper is run before the dialog
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sheet's items sit in the bottom-sheet library's grid view, and each item is a
        // MenuItem. The matching item is clicked by position, and an AssertionError is thrown if
        // no item has this id.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == id) {
                grid.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + id);
    }

    @Test
    public void loadsThePaperWithZoomImagesTitleAndProgress() {
        assertEquals(URL, shadowWeb.getLastLoadedUrl());
        assertEquals(100, web.getSettings().getTextZoom());
        assertTrue(web.getSettings().getLoadsImagesAutomatically());
        // The title comes from the "name" extra.
        assertEquals("अमर उजाला", activity.getTitle().toString());
        ProgressBar pb = activity.progressBar;
        shadowWeb.getWebChromeClient().onProgressChanged(web, 5);
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertEquals(5, pb.getProgress());
        shadowWeb.getWebChromeClient().onProgressChanged(web, 95);
        assertEquals(View.INVISIBLE, pb.getVisibility());
        // After the bar is hidden at 95, a lower value of 50 still sets the progress but does not
        // make the bar visible again.
        shadowWeb.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.INVISIBLE, pb.getVisibility());
        assertEquals(50, pb.getProgress());
    }

    @Test
    public void sheetNavigates() {
        sheet(activity, R.id.refresh);
        assertEquals("javascript:window.location.reload(true)", shadowWeb.getLastLoadedUrl());
        shadowWeb.pushEntryToHistory(URL);
        shadowWeb.pushEntryToHistory(URL + "/a");
        shadowWeb.pushEntryToHistory(URL + "/b");
        // Back goes from /b to /a. Home then leaves no back history, and a back with nothing to go
        // back to finishes the screen.
        sheet(activity, R.id.back);
        assertEquals(URL + "/a", web.getUrl());
        sheet(activity, R.id.home);
        assertFalse(web.canGoBack());
        assertFalse(activity.isFinishing());
        sheet(activity, R.id.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sheetCloses() {
        sheet(activity, R.id.close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionBarRefreshesAndCloses() {
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals("javascript:window.location.reload(true)", shadowWeb.getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sheetZoomsAndTogglesPhotosAndSavesThem() {
        Context app = RuntimeEnvironment.getApplication();
        sheet(activity, R.id.fontzoomin);
        // Each zoom step is 10: 100 goes up to 110, then two steps down reach 90. The value is
        // saved under "fsz".
        assertEquals(110, web.getSettings().getTextZoom());
        sheet(activity, R.id.fontzoomout);
        sheet(activity, R.id.fontzoomout);
        assertEquals(90, web.getSettings().getTextZoom());
        assertEquals(90, app.getSharedPreferences(Data.PrefName, 0).getInt("fsz", 0));

        sheet(activity, R.id.photo);
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
        // Turning photos off stops automatic image loading and injects a script into the page. The
        // choice is saved as "ImgRemove", and the script is injected again when each later page
        // finishes.
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:(function(){var scan"));
        assertTrue(app.getSharedPreferences(Data.PrefName, 0).getBoolean("ImgRemove", false));
        web.loadUrl(URL);
        shadowWeb.getWebViewClient().onPageFinished(web, URL);
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:(function(){var scan"));
        sheet(activity, R.id.photo);
        assertTrue(web.getSettings().getLoadsImagesAutomatically());
        // Turning photos back on allows images again and reloads the page.
        assertEquals("javascript:window.location.reload(true)", shadowWeb.getLastLoadedUrl());
        assertFalse(app.getSharedPreferences(Data.PrefName, 0).getBoolean("ImgRemove", true));
    }

    @Test
    public void sheetSharesTheShownPage() {
        shadowWeb.pushEntryToHistory(URL + "/news");
        sheet(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the url of the page now shown, not the paper's start url.
        assertEquals(URL + "/news", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sheetDeletesUndoesAndFavours() throws Exception {
        sheet(activity, R.id.del);
        // The first delete sets vc to -50, a second delete brings it to 5, and favouring sets it
        // to 20.
        assertEquals(-50, vc(3));
        sheet(activity, R.id.del);
        assertEquals(5, vc(3));
        sheet(activity, R.id.fevo);
        assertEquals(20, vc(3));
    }

    @Test
    public void fabsCloseAndGoHomeAndHomeShowsOnlyWithHistory() {
        WebViewClient client = shadowWeb.getWebViewClient();
        View fabh = activity.findViewById(R.id.fabh);
        client.onPageFinished(web, URL);
        // With no back history, fabh stays hidden even 16 seconds after the page finished.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertEquals(View.GONE, fabh.getVisibility());

        shadowWeb.pushEntryToHistory(URL);
        shadowWeb.pushEntryToHistory(URL + "/a");
        client.onPageFinished(web, URL + "/a");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(14));
        assertEquals(View.GONE, fabh.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // With back history, fabh is still hidden after 14 seconds and visible after 16, so it
        // appears after a delay within that window.
        assertEquals(View.VISIBLE, fabh.getVisibility());

        fabh.performClick();
        assertFalse(web.canGoBack());
        // Home clears the back history, and starting a page hides fabh again.
        client.onPageStarted(web, URL, null);
        assertEquals(View.GONE, fabh.getVisibility());

        activity.findViewById(R.id.fabc).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * A minimal sub-resource GET request with no headers, enough for shouldInterceptRequest.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void refusesNonWebAndMarketLinksButNoAdsUnlessAsked() throws Exception {
        WebViewClient client = shadowWeb.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://x"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://x.example/?r=market://details"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://ad.doubleclick.net/x"));
        assertNull(client.shouldInterceptRequest(web, request("https://ad.doubleclick.net/x")));
        // Without "nad", ad hosts load normally and intercepting returns null, yet a data: request
        // still gets a response.
        assertNotNull(client.shouldInterceptRequest(web, request("data:x")));

        start(true);
        client = shadowWeb.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ad.doubleclick.net/x"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://taboola.com/"));
        // Matching drops leading labels one at a time, as ABc.isABc does, so a subdomain of a
        // listed host matches. A host that merely ends in the same letters does not.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://notdoubleclick.net/x"));
        assertFalse(client.shouldOverrideUrlLoading(web, URL + "/news"));
        WebResourceResponse blocked = client.shouldInterceptRequest(web, request("https://pagead2.googlesyndication.com/a.js"));
        // A blocked request gets a response with an empty body, while the paper's own script gets
        // null and loads normally.
        assertEquals(-1, blocked.getData().read());
        assertNull(client.shouldInterceptRequest(web, request(URL + "/a.js")));
    }

    @Test
    public void backKeyGoesBackThenLeaves() {
        shadowWeb.pushEntryToHistory(URL);
        shadowWeb.pushEntryToHistory(URL + "/a");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        assertEquals(URL, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        // The first back press goes back one page; the second, with no history left, finishes the
        // screen.
        assertTrue(activity.isFinishing());
    }
}
