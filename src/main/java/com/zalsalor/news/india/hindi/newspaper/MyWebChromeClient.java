/*
 * Passes each WebView progress change, from 0 to 100, to the listener given at construction.
 */
package com.zalsalor.news.india.hindi.newspaper;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the WebView's loading progress to a ProgressListener.
 */
public class MyWebChromeClient extends WebChromeClient {

    public interface ProgressListener {
        void onUpdateProgress(int progressValue);
    }

    ProgressListener listener;

    public MyWebChromeClient(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The listener runs before WebChromeClient's own handling, so the screen's progress
        // display updates first.
        listener.onUpdateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
