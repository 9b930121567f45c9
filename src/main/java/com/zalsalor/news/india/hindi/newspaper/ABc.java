package com.zalsalor.news.india.hindi.newspaper;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;

/**
 * Ad host checker: the hosts are listed one per line in the asset adhosts.txt.
 */
public class ABc {

    HashSet<String> hosts = new HashSet<>();

    public ABc(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("adhosts.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                // Entries are trimmed and lowercased to match the lowercased host in isABc. Blank
                // lines are skipped.
                if (line.trim().length() > 0) hosts.add(line.trim().toLowerCase());
            }
            reader.close();
        } catch (Exception e) {
            // A failed read keeps the hosts added before it. With an empty set, isABc returns
            // false for every url.
            e.printStackTrace();
        }
    }

    /**
     * True when the url's host is a listed host or a subdomain of one.
     */
    public boolean isABc(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase();
        // Drops one leading label per pass, so "a.b.example.com" is checked as itself, then
        // "b.example.com", "example.com" and "com".
        while (true) {
            if (hosts.contains(host)) return true;
            int dot = host.indexOf('.');
            if (dot < 0) return false;
            host = host.substring(dot + 1);
        }
    }
}
