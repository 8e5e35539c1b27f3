/*
 * Opens the version-1 RequestRecord.db SQLite database, whose record table CrashHandler uses to
 * keep unsent crash reports keyed by their encrypted content.
 */
package com.seldato.game.cn.offline.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDbHelper extends SQLiteOpenHelper {

	public RecordDbHelper(Context context) {
		super(context, "RequestRecord.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY" + ",action TEXT " + ",url TEXT "
				+ ",content TEXT " + ",time TEXT )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS record");
		onCreate(db);
	}

}
