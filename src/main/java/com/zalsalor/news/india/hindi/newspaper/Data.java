package com.zalsalor.news.india.hindi.newspaper;

/**
 * Values shared by the screens; FontZoom and ImgRemove are loaded from PrefName at start.
 */
public class Data {
    public static int BUC = 0;
    public static final int REQc1 = 1;
    /**
     * Text zoom in percent. 100 is the unscaled size.
     */
    public static int FontZoom = 100;
    public static boolean ImgRemove = false;
    public static final String PrefName = "npref";
    /**
     * The search words MainAct leaves here for wg1 to read.
     */
    public static String SrchG1t = "";
    public static int Pid = 1;
}
