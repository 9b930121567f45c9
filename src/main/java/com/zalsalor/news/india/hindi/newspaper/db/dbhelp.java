/*
 * Wraps one SQLite file under the app's databases directory and keeps its handle in myDataBase,
 * which every query and update method uses and which must already be open. The constructors open
 * the file read-write or read-only; the Context-taking paths fall back to DBhelper to create the
 * file when the first open throws, then reopen. After a successful open, createDBS records
 * DataBaseVersionCode under "DBVC" in the "CBX" preferences. Image methods store bitmaps as PNG
 * blobs and decode them back, and close releases the handle.
 */
package com.zalsalor.news.india.hindi.newspaper.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class dbhelp {

	Context cxt;
	public SQLiteDatabase myDataBase;
	public String DB_PATH = "/data/data/com.zalsalor.news.india.hindi.newspaper/databases/";
	/**
	 * Joined with DB_PATH by every open; the DbName constructor replaces it before createDBS runs,
	 * so that constructor opens the named file.
	 */
	public String DB_NAME = "img.png";
	public int DataBaseVersionCode = 1;
	/**
	 * Fixed when the instance is built from the default DB_NAME; the DbName constructor changes
	 * DB_NAME later, so this path keeps pointing at the default file while the other methods use
	 * the new name.
	 */
	public String myPath = DB_PATH + DB_NAME;
	String tag = "dbhelp";
	String IMEI = "000";
	int SdkVar = 0;

	/**
	 * Opens myPath, the default file, with no fallback, so a missing file ends construction with
	 * the exception.
	 */
	public dbhelp() throws Exception {
		try {
			this.myDataBase = SQLiteDatabase.openDatabase(this.myPath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			throw e;
		}
	}

	public dbhelp(Context c) throws Exception {
		try {
			this.createDBS(c);
		} catch (Exception e) {
			throw e;
		}
	}

	public dbhelp(Context cxt, String DbName) throws Exception {
		try {
			this.DB_NAME = DbName;
			this.createDBS(cxt);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Opens the default file read-only and never asks DBhelper to create it.
	 */
	public dbhelp(boolean readOnly) throws Exception {
		String path = this.DB_PATH + this.DB_NAME;
		try {
			this.myDataBase = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Tries a plain open first; on any exception dbh must run before the retry, because the retry
	 * opens the same path and would fail the same way otherwise.
	 */
	void createDBS(Context c) throws Exception {
		String path = this.DB_PATH + this.DB_NAME;

		try {
			this.myDataBase = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE);

			// Written only after an open succeeds, so a failed open leaves any earlier stored
			// value in place.
			SharedPreferences settings = c.getSharedPreferences("CBX", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("DBVC", this.DataBaseVersionCode);
			editor.commit();
		} catch (Exception e) {
			// Database could not be opened: create it from the bundled copy and retry
			try {
				this.dbh(c);
				this.myDataBase = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.OPEN_READWRITE);
				SharedPreferences settings = c.getSharedPreferences("CBX", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("DBVC", this.DataBaseVersionCode);
				editor.commit();
			} catch (Exception ex) {
				throw ex;
			}
		}
	}

	public void openDataBase() throws Exception {
		String path = this.DB_PATH + this.DB_NAME;
		try {
			this.myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the handle directly, so myDataBase must have been assigned by a successful open.
	 */
	public boolean isOpen() {
		if (this.myDataBase.isOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * Same open-then-create fallback as createDBS, but without writing the version code.
	 */
	public void openDataBase(Context c) throws Exception {
		String path = this.DB_PATH + this.DB_NAME;
		try {
			this.myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			try {
				this.dbh(c);
				this.myDataBase = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception ex) {

				throw ex;
			}
		}
	}

	/**
	 * Hands the current path and name to a DBhelper and asks it to create the database; SdkVar is
	 * set only when that call returns normally.
	 */
	public void dbh(Context context) throws Exception {
		DBhelper myDbHelper = new DBhelper(context, DB_PATH, DB_NAME);
		try {
			myDbHelper.createDataBase();
			// Build.VERSION.SDK is the API level as a string, parsed here to an int.
			SdkVar = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception ioe) {
			throw ioe;
		}
	}

	/**
	 * A failure during the copy reaches the caller.
	 */
	public void DBRESET(Context context) throws Exception {
		DBhelper myDbHelper = new DBhelper(context, DB_PATH, DB_NAME);
		try {
			myDbHelper.copyDataBase();
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean DBCopy() {
		// Passes the full file path to DBhelper's static DbDump and returns its result unchanged.
		return DBhelper.DbDump(DB_PATH + DB_NAME);
	}


	/**
	 * The table name is wrapped in double quotes as an SQL identifier; any exception is swallowed,
	 * so callers get null and must check before using the cursor.
	 */
	public Cursor query(String table) {
		Cursor cursor = null;
		String sql = "select * from \"" + table + "\"";

		try {
			cursor = myDataBase.rawQuery(sql, null);
		} catch (Exception e) {

		}
		return cursor;
	}

	public Cursor query_raw(String sql) {
		Cursor cursor = null;

		try {
			cursor = myDataBase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * For id 5 and time 1000 this builds "update nps set vc = vc+1, t = 1000 where _id = 5";
	 * errors are printed, not thrown.
	 */
	public void setSiteVisit_Updatex(int id, long time) {
		String sql = "update nps set vc = vc+1, t = " + time + " where _id = "
				+ id;
		try {

			myDataBase.execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCatVisit_Update(int id) {
		String sql = "update cat set vc = vc+1 where _id = " + id;
		try {
			myDataBase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the counter to exactly 10 instead of incrementing it.
	 */
	public void setCatVisit_UpdateX(int id) {
		String sql = "update cat set vc = 10 where _id = " + id;
		try {

			myDataBase.execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InsQuery(String sql) {
		try {
			myDataBase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row matches.
	 */
	public Bitmap getImage(String Table, int id) {
		Bitmap bitmap = null;
		String sql = "select image from " + Table + " where _id = " + id;
		// Unlike the query methods, this call is not wrapped, so SQL errors reach the caller; only
		// the first matching row is read.
		Cursor cursor = myDataBase.rawQuery(sql, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			byte[] bb = cursor.getBlob(cursor.getColumnIndex("image"));
			bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
		}
		cursor.close();
		return bitmap;
	}

	private byte[] getBitmapAsByteArray(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 is ignored and the full image is kept.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}

	public void update_image(Bitmap src, String Table, int id) {
		byte[] b = getBitmapAsByteArray(src);
		// The blob and id are bound as arguments while the table name is concatenated; errors here
		// are thrown, unlike the other update methods.
		myDataBase.execSQL("UPDATE " + Table + " SET image = ? WHERE _id = ?",
				new Object[]{b, id});
	}

	public void close() {
		Log.i(tag, "close()=====>");
		// A null check lets close be called even when no open ever assigned the handle.
		if (myDataBase != null) {
			this.myDataBase.close();
		}
	}
}
