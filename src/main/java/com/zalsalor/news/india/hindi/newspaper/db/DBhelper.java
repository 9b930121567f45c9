package com.zalsalor.news.india.hindi.newspaper.db;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the database bundled in the assets under DB_NAME into the databases folder.
 */
public class DBhelper {

	Context cxt;
	/**
	 * DB_PATH is joined to DB_NAME with no separator, so it has to end with "/".
	 */
	String DB_PATH, DB_NAME;

	public DBhelper(Context context, String path, String name) {
		this.cxt = context;
		this.DB_PATH = path;
		this.DB_NAME = name;
	}

	/**
	 * Copies the bundled database only when no file is there yet.
	 */
	public void createDataBase() throws IOException {
		if (!new File(DB_PATH + DB_NAME).exists()) {
			copyDataBase();
		}
	}

	/**
	 * Copies the bundled database over whatever file is there.
	 */
	public void copyDataBase() throws IOException {
		new File(DB_PATH).mkdirs();
		// copy closes both streams, even when the copy fails.
		copy(cxt.getAssets().open(DB_NAME), new FileOutputStream(DB_PATH + DB_NAME));
	}

	/**
	 * Copies the database file at path into the external storage folder under its own name.
	 */
	public static boolean DbDump(String path) {
		try {
			File src = new File(path);
			File dst = new File(Environment.getExternalStorageDirectory(), src.getName());
			copy(new FileInputStream(src), new FileOutputStream(dst));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing source file, returns false instead of throwing.
			return false;
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		try {
			// The loop stops at the -1 that read returns at end of stream, and also on a 0-byte
			// read.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
