/*
 * Robolectric tests that start the app through its launch intent and drive the start screen. They
 * check the grid contents, and check that a tap opens wb3 and counts the visit. They also check
 * that the search opens wg1 and can add a paper, and that zoom and photo settings outlive a
 * relaunch. Each test first calls Wb3Test.fresh(), so the bundled database is copied again and the
 * shared Data values are reset. Results from the started screens are fed back with receiveResult
 * to trigger the grid reload.
 */
package com.zalsalor.news.india.hindi.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalsalor.news.india.hindi.newspaper.db.dbhelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    Activity main;
    GridView grid;

    /** Starts the app as the launcher does. */
    @SuppressWarnings("unchecked")
    Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class comes from the launch intent's component rather than a fixed class.
        // setup() runs the whole create, start and resume sequence before the grid is looked up.
        main = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        grid = (GridView) main.findViewById(R.id.grid);
        return main;
    }

    @Before
    public void start() throws Exception {
        Wb3Test.fresh();
        launch();
    }

    View tile(int position) {
        // A null convertView makes the adapter build a new tile each time, so each call reflects
        // the current cursor.
        return grid.getAdapter().getView(position, null, grid);
    }

    int position(String name) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((TextView) tile(i).findViewById(R.id.text)).getText().toString().equals(name)) return i;
        }
        // Returns -1 when no tile shows this name, which tests use to prove a row was hidden.
        return -1;
    }

    @Test
    public void gridShowsTheRowsWithNamesAndFallbackImages() throws Exception {
        // The bundled database yields 8 visible rows, and the first tile is the row with _id 1.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(1, grid.getAdapter().getItemId(0));
        View withLogo = tile(0);
        assertEquals(View.GONE, withLogo.findViewById(R.id.text_up).getVisibility());
        // This paper has no logo, so its name is shown in text_up over the image instead of being
        // hidden.
        View noLogo = tile(position("अमर उजाला"));
        TextView up = (TextView) noLogo.findViewById(R.id.text_up);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals("अमर उजाला", up.getText().toString());
        ImageView image = (ImageView) noLogo.findViewById(R.id.image);
        Drawable placeholder = image.getDrawable();
        // The fallback image arrives asynchronously. The loop polls up to 100 times at 50 ms,
        // about 5 seconds, and runs the main looper each time until the placeholder drawable is
        // replaced.
        for (int i = 0; i < 100 && image.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap fallback = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The fallback bitmap's centre pixel is expected to be this fixed colour.
        assertEquals(0xFF6A1B9A, fallback.getPixel(fallback.getWidth() / 2, fallback.getHeight() / 2));
    }

    @Test
    public void tapOpensThePaperCountsTheVisitAndBackShowsDeleteAndFavourite() throws Exception {
        int p = position("अमर उजाला");
        long before = System.currentTimeMillis();
        tile(p).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(wb3.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(Data.REQc1, opened.requestCode);
        // The row with _id 3 is passed to wb3 as its sid, url and name extras.
        assertEquals(3, opened.intent.getIntExtra("sid", 0));
        assertEquals("https://www.amarujala.com", opened.intent.getStringExtra("url"));
        assertEquals("अमर उजाला", opened.intent.getStringExtra("name"));
        Cursor c = Wb3Test.row("select vc, t from nps where _id = ?", 3);
        // After the tap, row 3 has vc 8 and a visit time no earlier than the click.
        assertEquals(8, c.getInt(0));
        assertTrue(c.getLong(1) >= before);

        wb3 paper = Robolectric.buildActivity(wb3.class, opened.intent).setup().get();
        // Deleting from the paper's sheet gives the row a negative vc. The reload on the REQc1
        // result then drops it from the grid, taking it from 8 tiles to 7.
        Wb3Test.sheet(paper, R.id.del);
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(-1, position("अमर उजाला"));

        tile(position("प्रभात खबर")).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        paper = Robolectric.buildActivity(wb3.class, opened.intent).setup().get();
        // The favourite action raises this row's vc enough to put it first in the vc-descending
        // order, at position 0.
        Wb3Test.sheet(paper, R.id.fevo);
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, position("प्रभात खबर"));
    }

    @Test
    public void searchOpensWg1AndSaveAddsTheOpenedPaper() throws Exception {
        ((EditText) main.findViewById(R.id.srch)).setText("Jansatta");
        main.findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(wg1.class.getName(), search.intent.getComponent().getClassName());
        wg1 web = Robolectric.buildActivity(wg1.class, search.intent).setup().get();
        // wg1 searches for the typed text with "newspaper" in front, taking it from Data.SrchG1t.
        assertEquals("https://google.com/search?q=newspaper+Jansatta", shadowOf(web.webView).getLastLoadedUrl());

        // With only the search page loaded there is nothing to add. The screen shows a toast,
        // stays open and leaves the table at 8 rows.
        shadowOf(web).clickMenuItem(R.id.save);
        assertEquals("Open Newspaper you want to Add", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertEquals(8, new dbhelp().query("nps").getCount());

        shadowOf(web.webView).pushEntryToHistory("https://google.com/search?q=newspaper+Jansatta");
        shadowOf(web.webView).pushEntryToHistory("jansatta.com/hindi");
        // Once a second page is in history, saving adds it and finishes with RESULT_OK.
        shadowOf(web).clickMenuItem(R.id.save);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Cursor c = Wb3Test.row("select name, url, pid, vc, r, img from nps where _id = ?", 9);
        assertEquals("Jansatta", c.getString(0));
        assertEquals("http://jansatta.com/hindi", c.getString(1));
        assertEquals(Data.Pid, c.getInt(2));
        assertEquals(10, c.getInt(3));
        assertEquals(10, c.getInt(4));
        assertEquals("", c.getString(5));

        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, null);
        // RESULT_OK for the search request reloads the grid, which now shows 9 tiles.
        assertEquals(9, grid.getAdapter().getCount());
        assertTrue(position("Jansatta") >= 0);
    }

    @Test
    public void zoomAndPhotoChoiceSurviveARestart() throws Exception {
        tile(0).performClick();
        Intent paperIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        wb3 paper = Robolectric.buildActivity(wb3.class, paperIntent).setup().get();
        Wb3Test.sheet(paper, R.id.fontzoomin);
        Wb3Test.sheet(paper, R.id.photo);

        // The statics are reset by hand, so after the relaunch the values can only come back from
        // SharedPreferences, read in MainAct.onCreate.
        Data.FontZoom = 100;
        Data.ImgRemove = false;
        launch();
        paper = Robolectric.buildActivity(wb3.class, paperIntent).setup().get();
        // One zoom-in step took the zoom from 100 to 110, and the photo toggle turned automatic
        // image loading off.
        assertEquals(110, paper.webView.getSettings().getTextZoom());
        assertFalse(paper.webView.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void searchScreenFollowsProgressRefusesNonWebLinksGoesBackAndCloses() {
        // wg1 is built without an intent here, so its loading and menu behaviour are checked apart
        // from the search text.
        wg1 search = Robolectric.buildActivity(wg1.class).setup().get();
        WebView web = search.webView;
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 5);
        assertEquals(View.VISIBLE, search.progressBar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 95);
        // Progress 5 shows the bar and progress 95 hides it.
        assertEquals(View.INVISIBLE, search.progressBar.getVisibility());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.jansatta.com"));
        shadowOf(search).clickMenuItem(R.id.refresh);
        assertEquals("javascript:window.location.reload(true)", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://a.example");
        shadowOf(web).pushEntryToHistory("https://b.example");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back with two history entries goes to the earlier page and keeps the screen open; the
        // close menu item then finishes it.
        assertEquals("https://a.example", web.getUrl());
        assertFalse(search.isFinishing());
        shadowOf(search).clickMenuItem(R.id.close);
        assertTrue(search.isFinishing());
    }
}
