/*
 * Start screen that loads the saved text zoom and photo choice into Data, opens the database and
 * fills the grid with newspaper rows. The search button starts wg1 with the typed text. When a
 * started screen returns, the grid is reloaded from the database, so visits, deletions and newly
 * added papers made there show up.
 */
package com.zalsalor.news.india.hindi.newspaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalsalor.news.india.hindi.newspaper.db.dbhelp;
import com.zalsalor.news.india.hindi.newspaper.view.GVA;

/**
 * The start screen: the newspaper grid and a search that adds a newspaper through wg1.
 */
public class MainAct extends AppCompatActivity {

    dbhelp db;
    GVA gva;
    EditText srch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before any other screen starts, so later screens see the stored zoom and photo
        // choice; the current Data values act as defaults when nothing has been saved.
        SharedPreferences prefs = getSharedPreferences(Data.PrefName, MODE_PRIVATE);
        Data.FontZoom = prefs.getInt("fsz", Data.FontZoom);
        Data.ImgRemove = prefs.getBoolean("ImgRemove", Data.ImgRemove);
        try {
            db = new dbhelp(this);
        } catch (Exception e) {
            e.printStackTrace();
            // If the database cannot be opened, onCreate stops here, and the grid gets no adapter
            // and the search button no listener.
            return;
        }
        gva = new GVA(this, null, db, false);
        ((GridView) findViewById(R.id.grid)).setAdapter(gva);
        loadGrid();
        srch = (EditText) findViewById(R.id.srch);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Data.SrchG1t = srch.getText().toString().trim();
                // The request code is REQc1 + 1, which is 2, so onActivityResult reloads the grid
                // for this screen only when it returns RESULT_OK.
                startActivityForResult(new Intent(MainAct.this, wg1.class), Data.REQc1 + 1);
            }
        });
    }

    void loadGrid() {
        // Rows with a negative vc are hidden and the rest are sorted by vc, highest first, so the
        // visit counts decide the tile order.
        gva.changeCursor(db.query_raw("select _id, name, url, img, t from nps where vc >= 0 order by vc desc"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens started with REQc1 reload the grid on any result; other requests reload it only
        // on RESULT_OK.
        if (requestCode == Data.REQc1 || resultCode == RESULT_OK) loadGrid();
    }
}
