/*
 * Robolectric tests of dbhelp, the helper that copies the bundled database to the databases folder
 * and opens it. They check copying, opening, reopening, read-only mode and reset. They also check
 * queries on missing tables, visit counters, storing images and dumping the file to external
 * storage. Before each test the copied file is deleted, so every test starts from the bundled
 * data.
 */
package com.zalsalor.news.india.hindi.newspaper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbhelpTest {

    Context context = RuntimeEnvironment.getApplication();
    File file = new File("/data/data/com.zalsalor.news.india.hindi.newspaper/databases/img.png");

    @Before
    public void noCopyYet() {
        file.delete();
    }

    static int number(dbhelp db, String sql, int id) {
        Cursor c = db.myDataBase.rawQuery(sql, new String[]{String.valueOf(id)});
        c.moveToFirst();
        // Reads the first column of the first row as an int.
        return c.getInt(0);
    }

    @Test
    public void opensCopiesAndResets() throws Exception {
        try {
            // The no-argument constructor only opens an existing copy, so it has to throw while no
            // file is there.
            new dbhelp();
            fail("opened a database that is not there");
        } catch (Exception expected) {
        }
        dbhelp db = new dbhelp(context, "img.png");
        assertTrue(file.exists());
        // Copying also records a value of 1 under "DBVC" in the "CBX" preferences.
        assertEquals(1, context.getSharedPreferences("CBX", 0).getInt("DBVC", 0));
        new dbhelp().InsQuery("insert into nps (name, url, img) select name, url, img from nps");
        // The insert duplicates all 8 rows through a second helper. The first helper then sees 16
        // rows, which shows both use the same file.
        assertEquals(16, db.query("nps").getCount());
        db.close();
        assertFalse(db.isOpen());
        db.openDataBase();
        assertTrue(db.isOpen());

        dbhelp readOnly = new dbhelp(true);
        readOnly.InsQuery("delete from nps");
        // A write through the read-only helper leaves all 16 rows and raises no exception.
        assertEquals(16, readOnly.query("nps").getCount());

        db.DBRESET(context);
        db.openDataBase();
        // DBRESET puts the bundled data back, returning the table to 8 rows.
        assertEquals(8, db.query("nps").getCount());

        db.close();
        file.delete();
        // With the file gone, openDataBase(context) copies the bundled database again before
        // opening it.
        db.openDataBase(context);
        assertEquals(8, db.query("nps").getCount());
    }

    @Test
    public void queriesAndVisitUpdates() throws Exception {
        dbhelp db = new dbhelp(context);
        // A missing table gives null from both query methods instead of an exception.
        assertNull(db.query("nope"));
        assertNull(db.query_raw("select * from nope"));
        db.setSiteVisit_Updatex(2, 12345L);
        // The visit update for row 2 leaves vc at 9 and stores the given time, 12345, in t.
        assertEquals(9, number(db, "select vc from nps where _id = ?", 2));
        assertEquals(12345, number(db, "select t from nps where _id = ?", 2));
        db.setCatVisit_Update(1);
        db.setCatVisit_Update(1);
        // Each setCatVisit_Update call adds one, so two calls give 2; setCatVisit_UpdateX then
        // leaves vc at 10.
        assertEquals(2, number(db, "select vc from cat where _id = ?", 1));
        db.setCatVisit_UpdateX(1);
        assertEquals(10, number(db, "select vc from cat where _id = ?", 1));
    }

    @Test
    public void storesAndReadsImages() throws Exception {
        dbhelp db = new dbhelp(context);
        Bitmap src = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xFF2E7D32);
        db.update_image(src, "cat", 2);
        Bitmap back = db.getImage("cat", 2);
        assertEquals(3, back.getWidth());
        assertEquals(0xFF2E7D32, back.getPixel(1, 1));
        // A 3 by 2 bitmap comes back with its size and colour kept, and a missing row gives null.
        assertNull(db.getImage("cat", 99));
    }

    @Test
    public void dumpsToExternalStorageOnlyWhenThereIsAFile() throws Exception {
        dbhelp db = new dbhelp(context);
        File dump = new File(Environment.getExternalStorageDirectory(), "img.png");
        dump.delete();
        assertTrue(db.DBCopy());
        assertEquals(file.length(), dump.length());
        file.delete();
        // The dump copies the file to external storage under the same name with the same length,
        // and returns false once the file is gone.
        assertFalse(db.DBCopy());
    }
}
