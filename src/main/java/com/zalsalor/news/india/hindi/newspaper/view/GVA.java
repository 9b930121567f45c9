/*
 * Fills grid cells from a cursor of site rows: each cell shows a remote logo when the row names an
 * image, or the site name over a fallback drawable otherwise. bindView reads columns by position
 * and stores the row's id, name, url and time in a Vtag on the cell. The adapter is every cell's
 * click listener; onClick reads that tag back, records the visit through dbhelp, and opens wb3
 * with the site's id, url and name.
 */
package com.zalsalor.news.india.hindi.newspaper.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalor.news.india.hindi.newspaper.wb3;
import com.zalsalor.news.india.hindi.newspaper.Data;
import com.zalsalor.news.india.hindi.newspaper.R;
import com.zalsalor.news.india.hindi.newspaper.db.dbhelp;
import com.squareup.picasso.Picasso;

public class GVA extends CursorAdapter implements View.OnClickListener {

    Context context;
    dbhelp db;
    Resources res;
    String tag = "GVA";
    boolean type = true;
    // Fallback images for sites without a logo, picked by id
    int img_def_id[] = {R.drawable.img_def, R.drawable.img_def2, R.drawable.img_def3, R.drawable.img_def4, R.drawable.img_def5,
            R.drawable.img_def6, R.drawable.img_def8};

    /**
     * The dbhelp is kept for onClick; the context must be an Activity because onClick casts it to
     * start wb3.
     */
    public GVA(Context cxt, Cursor c, dbhelp db, boolean autoRequery) {
        super(cxt, c, autoRequery);
        this.context = cxt;
        this.res = cxt.getResources();
        this.db = db;
    }

    @Override
    public View newView(final Context context, final Cursor cursor,
                        final ViewGroup parent) {

        return LayoutInflater.from(this.context).inflate(
                R.layout.row_grid_2, parent, false);
    }

    @Override
    public void bindView(final View v, final Context context,
                         final Cursor cursor) {

        // Columns are read by index, so the cursor must select them in the order id, name, url,
        // image name, time.
        final int id = cursor.getInt(0);
        final String name = cursor.getString(1);
        final String url = cursor.getString(2);
        final String img = cursor.getString(3);
        final long t = cursor.getLong(4);

        TextView tvN = (TextView) v.findViewById(R.id.text_up);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        // An empty or one-character image name counts as no logo.
        if (img.length() > 1) {
            String imgUrl = "http://newsimages.example/" + img;
            Picasso.with(this.context).load(imgUrl)
                    .placeholder(R.drawable.img)
                    .into(image);
            // Both branches set the label's visibility because recycled cells keep the state of
            // the row they showed before.
            tvN.setVisibility(View.GONE);

        } else {
            tvN.setText(name);
            tvN.setVisibility(View.VISIBLE);
            // With seven fallbacks, id 10 gives 10 % 7 = 3 and loads img_def4, so a site always
            // gets the same fallback.
            int color_id = id % img_def_id.length;
            Picasso.with(this.context).load(img_def_id[color_id])
                    .placeholder(R.drawable.img)
                    .into(image);

        }

        if (name.length() > 2) {
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(name);
        } else {
            // The view may be recycled, so a short name clears the previous row's text.
            ((TextView) v.findViewById(R.id.text)).setText("");
        }

        // A fresh tag on each bind replaces the recycled cell's old row data.
        Vtag vtag = new Vtag();

        vtag.id = id;
        vtag.name = name;
        vtag.url = url;
        vtag.t = t;

        v.setTag(vtag);
        v.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Vtag vh = (Vtag) v.getTag();
        // Incremented on every click, before the database update.
        Data.BUC++;
        try {

            // Failures here are ignored so the site still opens even if the visit count cannot be
            // saved.
            db.setSiteVisit_Updatex(vh.id, System.currentTimeMillis());

        } catch (Exception e) {

        }

        // The extras carry the tag's id, url and name; the launch uses startActivityForResult with
        // request code Data.REQc1, which is why the context is cast to Activity.
        Intent i = new Intent(this.context, wb3.class);
        i.putExtra("sid", vh.id);
        i.putExtra("url", vh.url);
        i.putExtra("name", vh.name);

        ((Activity) this.context).startActivityForResult(i, Data.REQc1);
    }

    static class Vtag {

        int id;
        String name;
        String url;
        long t;
    }

}
