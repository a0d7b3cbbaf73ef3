/*
 * Keeps invitation messages in a local SQLite table keyed by sender name. The helper creates the
 * table on the first open, and deleteMessage removes every row from one sender.
 */
package com.bralevo.guard.android.teacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The invitation messages kept on the phone, by the chat user they came from.
 */
public class InviteMessgeDao {
	private static final String TABLE_NAME = "new_friends_msgs";
	private static final String COLUMN_NAME_FROM = "username";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/** Drops the invitation messages from that user. */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The name is passed as a bound argument, so quotes in it are not read as SQL. No matching
		// rows simply deletes nothing.
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {
		DbOpenHelper(Context context) {
			// The database is version 1 and onUpgrade is empty, so a schema change needs a higher
			// version here and upgrade steps below.
			super(context, "invite_msgs.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NAME_FROM + " TEXT, reason TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
