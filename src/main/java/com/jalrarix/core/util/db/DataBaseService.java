package com.jalrarix.core.util.db;

import android.content.Context;
import android.database.Cursor;

/**
 * Runs statements and queries on one database.
 */
public class DataBaseService {
	private DataBaseOpenHelper dbOpenHelper;

	public DataBaseService(Context context, String dbName, int version, DataBaseOpenHelper.DataBaseOpenListener listener) {
		dbOpenHelper = new DataBaseOpenHelper(context, dbName, version, listener);
	}

	public DataBaseOpenHelper getDbOpenHelper() {
		return dbOpenHelper;
	}

	/** Runs the query and returns what callback makes of its cursor, which is closed after. */
	public Object query(String sql, String[] selectionArgs, DBQuery callback) {
		// selectionArgs fill the ? placeholders in order.
		Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			return callback.onQueryResult(cursor);
		} finally {
			// The cursor is closed even when callback throws, so callback must not keep it.
			cursor.close();
		}
	}

	public void execute(String sql, Object[] bindArgs) {
		// For statements that return no rows; bindArgs fill the ? placeholders.
		dbOpenHelper.getWritableDatabase().execSQL(sql, bindArgs);
	}

	public interface DBQuery {
		Object onQueryResult(Cursor cursor);
	}
}
