package com.zalriza.dkp.al.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database behind DBProvider: TB_BASE (20 values), the list caches TB_ALLBOX
 * (31 values) and TB_MYBOX (33 values), which DBProvider drops and creates again per session,
 * and TB_PUSH, the last push events seen.
 */
public class DBHelper extends SQLiteOpenHelper {

    Context context;

    public DBHelper(Context context) {
        super(context, "transbox.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createValueTable(db, "TB_BASE", 20, false);
        createValueTable(db, "TB_ALLBOX", 31, true);
        createValueTable(db, "TB_MYBOX", 33, true);

        db.execSQL("DROP TABLE IF EXISTS TB_PUSH;");
        db.execSQL("CREATE TABLE TB_PUSH (SEQ TEXT PRIMARY KEY, ISEQ TEXT NULL, TYPE TEXT NULL, RG_DT TEXT NULL, JSON TEXT NULL);");
    }

    // same layout as the tables DBProvider creates through its create uris
    private void createValueTable(SQLiteDatabase db, String table, int valueCount, boolean listIndex) {
        db.execSQL("DROP TABLE IF EXISTS " + table + ";");

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(table).append(" (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        sb.append(",unique_index_value01 TEXT NULL");
        sb.append(",unique_index_value02 INTEGER NULL");
        sb.append(",index_value01 TEXT NULL");
        sb.append(",index_value02 INTEGER NULL");
        for (int i = 1; i <= valueCount; i++) {
            sb.append(String.format(",value%02d TEXT NULL", i));
        }
        sb.append(");");
        db.execSQL(sb.toString());

        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX01_" + table + " ON " + table + " ('unique_index_value01');");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX02_" + table + " ON " + table + " ('unique_index_value02');");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX01_" + table + " ON " + table + " ('index_value01');");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX02_" + table + " ON " + table + " ('index_value02');");
        if (listIndex) {
            db.execSQL("CREATE INDEX IF NOT EXISTS IDX03_" + table + " ON " + table + " ('value15');");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
