/*
 * Hands a database's creation and upgrade to a listener: on creation it runs every create
 * statement, then every index statement, so tables exist before their indexes; upgrades go
 * straight to onVersionUpgrade with both version numbers.
 */
package com.jalrarix.core.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose tables and indexes, and their upgrade, the listener gives.
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {
	private DataBaseOpenListener listener;

	public DataBaseOpenHelper(Context context, String name, int version, DataBaseOpenListener listener) {
		// The null factory makes the database use default cursors.
		super(context, name, null, version);
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : listener.getCreateSql()) {
			db.execSQL(sql);
		}
		for (String sql : listener.getIndexSql()) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		listener.onVersionUpgrade(db, oldVersion, newVersion);
	}

	public interface DataBaseOpenListener {
		void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

		String[] getIndexSql();

		String[] getCreateSql();
	}
}
