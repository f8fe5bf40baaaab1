/*
 * Creates and versions the local SQLite file holding one table, TB_MANAGE, of box rows: an
 * auto-assigned _id, a sequence number, a code, a status, a content type, an original file name, a
 * size, create and expire times and a URL, all nullable. onCreate drops any existing table before
 * building it and its indexes, so it doubles as the full reset that onUpgrade runs.
 */
package com.zalriza.dkp.al.android.x.co.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XDBHelper extends SQLiteOpenHelper {

    Context context;

    public XDBHelper(Context context) {
        // Fixes the file name and schema version 2 with no cursor factory; raising the version
        // makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "xtransbox.db", null, 2 );
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_create_table_str = "";
        String sql_all_clear_str = "";
        try {

            sql_all_clear_str = "DROP TABLE IF EXISTS TB_MANAGE;";
            db.execSQL(sql_all_clear_str);

            sql_create_table_str = "CREATE TABLE TB_MANAGE";
            sql_create_table_str += " (";
            sql_create_table_str += "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
            sql_create_table_str += "BoxListItemSeq INTEGER NULL,";
            sql_create_table_str += "BoxCode TEXT NULL,";
            sql_create_table_str += "BoxStatus TEXT NULL,";
            sql_create_table_str += "TitleBoxContentsType TEXT NULL,";
            sql_create_table_str += "TitleBoxContentsOriginalFileName TEXT NULL,";
            sql_create_table_str += "BoxByteSize TEXT NULL,";
            sql_create_table_str += "BoxCreateDateTimeSecSince1970 TEXT NULL,";
            sql_create_table_str += "BoxExpireDateTimeSecSince1970 TEXT NULL,";
            sql_create_table_str += "BoxUrl TEXT NULL";
            sql_create_table_str += ")";
            sql_create_table_str += ";";
            db.execSQL(sql_create_table_str);

            // These indexes let BoxListItemSeq and BoxCode each identify at most one row, though
            // SQLite still lets several rows hold NULL in either column.
            sql_create_table_str = "CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX01_TB_MANAGE ON TB_MANAGE ('BoxListItemSeq');";
            db.execSQL(sql_create_table_str);

            sql_create_table_str = "CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX02_TB_MANAGE ON TB_MANAGE ('BoxCode');";
            db.execSQL(sql_create_table_str);

        } catch(Exception e) {

        }
        return;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from 1 to 2 rebuilds through onCreate, which drops the table, so rows stored under
        // version 1 are lost; any other version pair leaves the schema untouched.
        if (oldVersion == 1 && newVersion == 2) {
            onCreate(db);
        }
        return;
    }
}
