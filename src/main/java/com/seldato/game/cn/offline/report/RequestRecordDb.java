/*
 * Opens the SQLite file holding the record table, whose rows keep an action, url, request body and
 * a time counter for requests still to be sent.
 */
package com.seldato.game.cn.offline.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Resend failed records dbinfo
 */
public class RequestRecordDb extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public RequestRecordDb(Context context) {
        super(context, "RequestRecord.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer("CREATE TABLE record (");
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("action TEXT ,");
        sql.append("url TEXT ,");
        sql.append("content TEXT ,");
        // content has no unique constraint, so callers query for a matching row before inserting.
        sql.append("time TEXT )");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when VERSION is raised; it drops every stored row and recreates an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS record");
        onCreate(db);
    }
}
