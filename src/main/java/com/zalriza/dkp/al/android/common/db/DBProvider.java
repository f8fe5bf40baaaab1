/*
 * Exposes the app's local SQLite tables TB_BASE, TB_ALLBOX, TB_MYBOX and TB_PUSH through a
 * ContentProvider in which the URI path, not the standard method meaning, decides what SQL runs.
 * onCreate opens one writable database, and every method that touches data reuses it. The static
 * UriMatcher turns each path into an integer code, and getType, bulkInsert, query and delete
 * branch on that code. Row inserts, updates and deletes all arrive through bulkInsert, where the
 * batch must carry a non-empty WHERE_CALL tag that decides whether the statement runs. query
 * builds raw SQL from selectionArgs, delete drops and rebuilds tables and indexes, and insert and
 * update do nothing.
 */
package com.zalriza.dkp.al.android.common.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

/**
 * Callers reach this through a ContentResolver using one of the public Uri constants below, and
 * the pairing of Uri and method matters. For example, bulkInsert on baseUpdateUri runs UPDATEs and
 * bulkInsert on allboxUpdateDestroyUri runs DELETEs. delete on baseCreateUri rebuilds TB_BASE. A
 * Uri passed to a method that has no branch for its code does nothing, or returns null in query.
 */
public class DBProvider extends ContentProvider {

    /**
     * Built in onCreate from the provider's Context and used only there, to obtain the database.
     */
    private DBHelper dbHelper;
    /**
     * Single writable connection opened in onCreate and used directly by every transaction,
     * compiled statement and raw query below, so all of them rely on onCreate having run first.
     */
    private SQLiteDatabase database;

    /**
     * Each constant joins this provider's authority with one path registered in the static block.
     * The TB_BASE select paths take effect only through query, and the insert and update paths
     * only through bulkInsert.
     */
    public static final Uri baseSelectAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_select_all");
    public static final Uri baseSelectUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_select");
    public static final Uri baseInsertAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_insert_all");
    public static final Uri baseInsertUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_insert");
    public static final Uri baseUpdateUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_update");
    /**
     * The delete_all and delete paths are registered and have types, but no method below has a
     * branch for codes 5 or 6, so they change nothing.
     */
    public static final Uri baseDeleteAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_delete_all");
    public static final Uri baseDeleteUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_delete");
    /**
     * Drop and create act only when passed to delete(). Drop removes TB_BASE, and create drops it
     * and rebuilds it with its four indexes.
     */
    public static final Uri baseDropUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_drop");
    public static final Uri baseCreateUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_base_create");

    /**
     * The select_all paths are read through query, codes 9 and 11. The insert_all paths are bulk
     * loads through bulkInsert, codes 10 and 12.
     */
    public static final Uri allboxSelectAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_allbox_select_all");
    public static final Uri allboxInsertAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_allbox_insert_all");
    public static final Uri myboxSelectAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_select_all");
    public static final Uri myboxInsertAllUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_insert_all");

    /**
     * The TB_ALLBOX and TB_MYBOX schema paths, handled in delete() like their TB_BASE
     * counterparts. The create paths also add a value15 index that TB_BASE lacks.
     */
    public static final Uri allboxDropUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_allbox_drop");
    public static final Uri allboxCreateUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_allbox_create");
    public static final Uri myboxDropUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_drop");
    public static final Uri myboxCreateUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_create");

    /**
     * Through bulkInsert, these delete every row whose value15 equals the value15 of each supplied
     * row, from TB_ALLBOX with code 17 or from TB_MYBOX with code 18.
     */
    public static final Uri allboxUpdateDestroyUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_allbox_update_destroy");
    public static final Uri myboxUpdateDestroyUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_update_destroy");

    /**
     * Through bulkInsert, boxtype rewrites eleven TB_MYBOX columns, code 19. boxkeyrequestcount
     * adjusts the counter kept in value13, code 20. Both locate rows by value15.
     */
    public static final Uri myboxUpdateBoxtypeUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_update_boxtype");
    public static final Uri myboxUpdateBoxkeyrequestcountUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_update_boxkeyrequestcount");

    /**
     * Through bulkInsert, code 21 writes the text "2" into TB_ALLBOX.value19 for boxcodes present
     * there.
     */
    public static final Uri allboxUpdateKeyAcceptUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_allbox_update_key_accept");

    /**
     * pushDeleteInsertUri replaces all of TB_PUSH in one transaction through bulkInsert, and
     * pushSelectUri reads it back through query.
     */
    public static final Uri pushDeleteInsertUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_push_delete_insert");
    public static final Uri pushSelectUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_push_select");
    /**
     * Through bulkInsert, code 24 sets TB_MYBOX.value32 by value15.
     */
    public static final Uri myboxUpdatePublicshareUri = Uri.parse("content://com.zalriza.dkp.al.android.db/tb_mybox_update_publicshare");

    /**
     * Must equal the authority inside every Uri constant above. A Uri with any other authority
     * gets UriMatcher.NO_MATCH, which is -1, and no branch handles that.
     */
    static final String PROVIDER_NAME = "com.zalriza.dkp.al.android.db";
    /**
     * Unregistered paths match as NO_MATCH. The matcher is filled once in the static block and
     * only read afterwards.
     */
    final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The codes are arbitrary ints shared with getType, bulkInsert, query and delete, and they
        // are not in registration order: 24 is registered before 22 and 23. A new path needs an
        // unused code and a matching branch in each method meant to handle it. Paths are exact
        // with no wildcards, so a Uri with an id or extra segment appended returns NO_MATCH.
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_select_all", 0);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_select", 1);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_insert_all", 2);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_insert", 3);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_update", 4);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_delete_all", 5);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_delete", 6);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_drop", 7);
        uriMatcher.addURI(PROVIDER_NAME, "tb_base_create", 8);
        uriMatcher.addURI(PROVIDER_NAME, "tb_allbox_select_all", 9);
        uriMatcher.addURI(PROVIDER_NAME, "tb_allbox_insert_all", 10);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_select_all", 11);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_insert_all", 12);
        uriMatcher.addURI(PROVIDER_NAME, "tb_allbox_drop", 13);
        uriMatcher.addURI(PROVIDER_NAME, "tb_allbox_create", 14);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_drop", 15);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_create", 16);
        uriMatcher.addURI(PROVIDER_NAME, "tb_allbox_update_destroy", 17);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_update_destroy", 18);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_update_boxtype", 19);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_update_boxkeyrequestcount", 20);
        uriMatcher.addURI(PROVIDER_NAME, "tb_allbox_update_key_accept", 21);
        uriMatcher.addURI(PROVIDER_NAME, "tb_mybox_update_publicshare", 24);
        uriMatcher.addURI(PROVIDER_NAME, "tb_push_delete_insert", 22);
        uriMatcher.addURI(PROVIDER_NAME, "tb_push_select", 23);
    }

    /**
     * Opens the database eagerly at provider start and keeps it in the field for the provider's
     * lifetime. Returning true reports a successful load, and an exception from opening propagates
     * out of this method.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new DBHelper(context);
        database = dbHelper.getWritableDatabase();
        return true;
    }

    /**
     * Returns a fixed prefix, a slash and the matched path segment. For example, tb_push_select
     * yields the prefix followed by /tb_push_select. Write-only and schema paths get the same
     * cursor.dir style prefix as read paths. Each branch calls match again, so a miss evaluates
     * the matcher once per branch before reaching null.
     */
    @Override
    public String getType(Uri uri) {
        if(uriMatcher.match(uri) == 0) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_select_all";
        } else if(uriMatcher.match(uri) == 1) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_select";
        } else if(uriMatcher.match(uri) == 2) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_insert_all";
        } else if(uriMatcher.match(uri) == 3) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_insert";
        } else if(uriMatcher.match(uri) == 4) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_update";
        } else if(uriMatcher.match(uri) == 5) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_delete_all";
        } else if(uriMatcher.match(uri) == 6) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_delete";
        } else if(uriMatcher.match(uri) == 7) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_drop";
        } else if(uriMatcher.match(uri) == 8) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_base_create";
        } else if(uriMatcher.match(uri) == 9) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_allbox_select_all";
        } else if(uriMatcher.match(uri) == 10) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_allbox_insert_all";
        } else if(uriMatcher.match(uri) == 11) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_select_all";
        } else if(uriMatcher.match(uri) == 12) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_insert_all";
        } else if(uriMatcher.match(uri) == 13) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_allbox_drop";
        } else if(uriMatcher.match(uri) == 14) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_allbox_create";
        } else if(uriMatcher.match(uri) == 15) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_drop";
        } else if(uriMatcher.match(uri) == 16) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_create";
        } else if(uriMatcher.match(uri) == 17) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_allbox_update_destroy";
        } else if(uriMatcher.match(uri) == 18) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_update_destroy";
        } else if(uriMatcher.match(uri) == 19) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_update_boxtype";
        } else if(uriMatcher.match(uri) == 20) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_update_boxkeyrequestcount";
        } else if(uriMatcher.match(uri) == 21) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_allbox_update_key_accept";
        } else if(uriMatcher.match(uri) == 24) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_mybox_update_publicshare";
        } else if(uriMatcher.match(uri) == 22) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_push_delete_insert";
        } else if(uriMatcher.match(uri) == 23) {
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir" + "/" + "tb_push_select";
        } else {
            // Reached for NO_MATCH and for codes 5 and 6's neighbours only if unregistered;
            // ContentResolver.getType hands this null back to its caller.
            return null;
        }
    }

    /**
     * The matched code picks the SQL, the WHERE_CALL tag picks whether it runs, and each row of
     * values supplies the bound parameters. The result is values.length on success for most codes,
     * 0 for an unhandled URI, and -100 for any exception, including a missing tag. Codes 2, 3, 10,
     * 12 and 22 run in one transaction, so a failure rolls back the whole batch. Codes 4, 17, 18,
     * 19, 20, 21 and 24 execute row by row, so rows before a failure stay applied.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Stays 0 when the code has no branch here. Code 21 uses it as a found flag instead of a
        // row count.
        int res = 0;
        // Takes the first non-empty WHERE_CALL found among the rows. It stays empty when no row
        // has one, which also covers an empty values array, and then the branch throws and the
        // call returns -100.
        String where_call = "";

        try {
            // Codes 2 and 3 run identical code. Both insert into TB_BASE, filling only
            // index_value01 and value01. The unique-index columns stay NULL, and SQLite lets any
            // number of NULLs coexist under a unique index, so repeated inserts never conflict.
            if(uriMatcher.match(uri) == 2) {
                // Begun before the tag scan so that the finally below always has a transaction to
                // end, whichever step throws.
                database.beginTransaction();
                try {
                    // Only the first row with a non-empty tag counts. For example, rows tagged
                    // "TabFragmentTips" then "Other" give TabFragmentTips, because the break stops
                    // the scan.
                    for (ContentValues cv : values) {
                        if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                            where_call = cv.getAsString("WHERE_CALL");
                            break;
                        }
                    }

                    // Thrown inside the inner try, so finally ends the transaction without
                    // setTransactionSuccessful, rolling back, and the outer catch turns this into
                    // -100.
                    if (where_call.equals("")) throw new Exception("No Where Call");

                    // With a different non-empty tag, nothing is written, yet the transaction is
                    // still marked successful and values.length is returned.
                    if (where_call.equals("TabFragmentTips")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("INSERT INTO TB_BASE (");
                        sb.append("index_value01,");
                        sb.append("value01");
                        sb.append(") VALUES (?,?)");

                        // Compiled once and re-bound for each row, so the loop costs one execute
                        // per row rather than one parse per row.
                        SQLiteStatement insert = database.compileStatement(sb.toString());

                        for (ContentValues cv : values) {
                            // Every row is inserted, including the one that carries WHERE_CALL, so
                            // each row needs both keys. bindString rejects null with
                            // IllegalArgumentException, which aborts the loop and rolls back all
                            // rows of the batch.
                            insert.bindString(1, cv.getAsString("index_value01"));
                            insert.bindString(2, cv.getAsString("value01"));

                            insert.execute();
                        }
                        insert.close();
                    }
                    // Reached only after every row has executed. endTransaction in finally commits
                    // only when this call was made, and otherwise rolls back.
                    database.setTransactionSuccessful();

                    // Counts rows received, not rows written: a batch of 3 with a non-matching tag
                    // still returns 3.
                    res = values.length;
                } finally {
                    database.endTransaction();
                }
            } else if(uriMatcher.match(uri) == 3) {
                // Same steps as code 2 line for line, so tb_base_insert_all and tb_base_insert
                // behave identically and both accept a whole batch.
                database.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                            where_call = cv.getAsString("WHERE_CALL");
                            break;
                        }
                    }

                    if (where_call.equals("")) throw new Exception("No Where Call");

                    if (where_call.equals("TabFragmentTips")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("INSERT INTO TB_BASE (");
                        sb.append("index_value01,");
                        sb.append("value01");
                        sb.append(") VALUES (?,?)");

                        SQLiteStatement insert = database.compileStatement(sb.toString());

                        for (ContentValues cv : values) {
                            insert.bindString(1, cv.getAsString("index_value01"));
                            insert.bindString(2, cv.getAsString("value01"));

                            insert.execute();
                        }
                        insert.close();
                    }

                    database.setTransactionSuccessful();

                    res = values.length;
                } finally {
                    database.endTransaction();
                }
            } else if(uriMatcher.match(uri) == 4) {
                // Updates TB_BASE.value01 by _id with no transaction, so each row commits on its
                // own. If a later row fails, the rows before it keep their change even though -100
                // is returned.
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                // Any other non-empty tag skips the update but still returns values.length.
                if (where_call.equals("TabFragmentTips")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("UPDATE TB_BASE SET ");
                    sb.append("value01");
                    sb.append("=? WHERE _id=?");

                    SQLiteStatement update = database.compileStatement(sb.toString());

                    for (ContentValues cv : values) {
                        update.bindString(1, cv.getAsString("value01"));
                        // _id arrives as a string and is parsed. "42" updates the row with _id 42,
                        // while a missing or non-numeric _id throws NumberFormatException, giving
                        // -100. An _id with no matching row changes nothing and goes unreported.
                        update.bindLong(2
                                , Long.parseLong  (
                                        cv.getAsString("_id")
                                )
                        );

                        update.execute();
                    }
                    update.close();
                }

                // Counts rows supplied, not rows actually updated.
                res = values.length;
            } else if(uriMatcher.match(uri) == 10) {
                database.beginTransaction();
                try {                     for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                    if (where_call.equals("")) throw new Exception("No Where Call");

                    // Only the FragmentAllBox tag writes. Any other non-empty tag commits an empty
                    // transaction and reports values.length.
                    if (where_call.equals("FragmentAllBox")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("INSERT OR REPLACE INTO TB_ALLBOX (");
                        sb.append("index_value01,");
                        sb.append("value01,");
                        sb.append("value02,");
                        sb.append("value03,");
                        sb.append("value04,");
                        sb.append("value05,");
                        sb.append("value06,");
                        sb.append("value07,");
                        sb.append("value08,");
                        sb.append("value09,");
                        sb.append("value10,");
                        sb.append("value11,");
                        sb.append("value12,");
                        sb.append("value13,");
                        sb.append("value14,");
                        sb.append("value15,");
                        sb.append("value16,");
                        sb.append("value17,");
                        sb.append("value18,");
                        sb.append("value19,");
                        sb.append("value20,");
                        sb.append("value21,");
                        sb.append("value22,");
                        sb.append("value23,");
                        sb.append("value24,");
                        sb.append("value25,");
                        sb.append("value26,");
                        sb.append("value27,");
                        sb.append("value28,");
                        sb.append("value29,");
                        sb.append("value30,");
                        sb.append("value31,");
                        sb.append("unique_index_value01,");
                        sb.append("unique_index_value02");
                        // 34 placeholders. The column list, this count and the bind indexes below
                        // must change together when a column is added.
                        sb.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                        SQLiteStatement insert = database.compileStatement(sb.toString());

                        for (ContentValues cv : values) {
                            insert.bindString(1, cv.getAsString("index_value01"));
                            insert.bindString(2, cv.getAsString("value01"));
                            insert.bindString(3, cv.getAsString("value02"));
                            insert.bindString(4, cv.getAsString("value03"));
                            insert.bindString(5, cv.getAsString("value04"));
                            insert.bindString(6, cv.getAsString("value05"));
                            insert.bindString(7, cv.getAsString("value06"));
                            insert.bindString(8, cv.getAsString("value07"));
                            insert.bindString(9, cv.getAsString("value08"));
                            insert.bindString(10, cv.getAsString("value09"));
                            insert.bindString(11, cv.getAsString("value10"));
                            insert.bindString(12, cv.getAsString("value11"));
                            insert.bindString(13, cv.getAsString("value12"));
                            insert.bindString(14, cv.getAsString("value13"));
                            insert.bindString(15, cv.getAsString("value14"));
                            insert.bindString(16, cv.getAsString("value15"));
                            insert.bindString(17, cv.getAsString("value16"));
                            insert.bindString(18, cv.getAsString("value17"));
                            insert.bindString(19, cv.getAsString("value18"));
                            insert.bindString(20, cv.getAsString("value19"));
                            insert.bindString(21, cv.getAsString("value20"));
                            insert.bindString(22, cv.getAsString("value21"));
                            insert.bindString(23, cv.getAsString("value22"));
                            insert.bindString(24, cv.getAsString("value23"));
                            insert.bindString(25, cv.getAsString("value24"));
                            insert.bindString(26, cv.getAsString("value25"));
                            insert.bindString(27, cv.getAsString("value26"));
                            insert.bindString(28, cv.getAsString("value27"));
                            insert.bindString(29, cv.getAsString("value28"));
                            insert.bindString(30, cv.getAsString("value29"));
                            insert.bindString(31, cv.getAsString("value30"));
                            insert.bindString(32, cv.getAsString("value31"));
                            insert.bindString(33, cv.getAsString("unique_index_value01"));
                            // The only non-string bind in this branch. getAsLong returns null for
                            // a missing or non-numeric value, and unboxing that null throws
                            // NullPointerException, which rolls back the batch and returns -100.
                            insert.bindLong(34, cv.getAsLong("unique_index_value02"));

                            insert.execute();
                        }
                        insert.close();
                    }

                    database.setTransactionSuccessful();

                    res = values.length;
                } finally {
                    database.endTransaction();
                }
            } else if(uriMatcher.match(uri) == 12) {
                database.beginTransaction();
                try {                     for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                    if (where_call.equals("")) throw new Exception("No Where Call");

                    // Only the FragmentMyBox tag writes. Other tags commit nothing and still
                    // report values.length.
                    if (where_call.equals("FragmentMyBox")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("INSERT INTO TB_MYBOX (");
                        sb.append("index_value01,");
                        sb.append("value01,");
                        sb.append("value02,");
                        sb.append("value03,");
                        sb.append("value04,");
                        sb.append("value05,");
                        sb.append("value06,");
                        sb.append("value07,");
                        sb.append("value08,");
                        sb.append("value09,");
                        sb.append("value10,");
                        sb.append("value11,");
                        sb.append("value12,");
                        sb.append("value13,");
                        sb.append("value14,");
                        sb.append("value15,");
                        sb.append("value16,");
                        sb.append("value17,");
                        sb.append("value18,");
                        sb.append("value19,");
                        sb.append("value20,");
                        sb.append("value21,");
                        sb.append("value22,");
                        sb.append("value23,");
                        sb.append("value24,");
                        sb.append("value25,");
                        sb.append("value26,");
                        sb.append("value27,");
                        sb.append("value28,");
                        sb.append("value29,");
                        sb.append("value30,");
                        sb.append("value31,");
                        sb.append("value32,");
                        sb.append("value33,");
                        sb.append("unique_index_value01,");
                        sb.append("unique_index_value02");
                        // 36 placeholders, kept in step with the 36 binds below.
                        sb.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                        SQLiteStatement insert = database.compileStatement(sb.toString());

                        for (ContentValues cv : values) {
                            insert.bindString(1, cv.getAsString("index_value01"));
                            insert.bindString(2, cv.getAsString("value01"));
                            insert.bindString(3, cv.getAsString("value02"));
                            insert.bindString(4, cv.getAsString("value03"));
                            insert.bindString(5, cv.getAsString("value04"));
                            insert.bindString(6, cv.getAsString("value05"));
                            insert.bindString(7, cv.getAsString("value06"));
                            insert.bindString(8, cv.getAsString("value07"));
                            insert.bindString(9, cv.getAsString("value08"));
                            insert.bindString(10, cv.getAsString("value09"));
                            insert.bindString(11, cv.getAsString("value10"));
                            insert.bindString(12, cv.getAsString("value11"));
                            insert.bindString(13, cv.getAsString("value12"));
                            insert.bindString(14, cv.getAsString("value13"));
                            insert.bindString(15, cv.getAsString("value14"));
                            insert.bindString(16, cv.getAsString("value15"));
                            insert.bindString(17, cv.getAsString("value16"));
                            insert.bindString(18, cv.getAsString("value17"));
                            insert.bindString(19, cv.getAsString("value18"));
                            insert.bindString(20, cv.getAsString("value19"));
                            insert.bindString(21, cv.getAsString("value20"));
                            insert.bindString(22, cv.getAsString("value21"));
                            insert.bindString(23, cv.getAsString("value22"));
                            insert.bindString(24, cv.getAsString("value23"));
                            insert.bindString(25, cv.getAsString("value24"));
                            insert.bindString(26, cv.getAsString("value25"));
                            insert.bindString(27, cv.getAsString("value26"));
                            insert.bindString(28, cv.getAsString("value27"));
                            insert.bindString(29, cv.getAsString("value28"));
                            insert.bindString(30, cv.getAsString("value29"));
                            insert.bindString(31, cv.getAsString("value30"));
                            insert.bindString(32, cv.getAsString("value31"));
                            insert.bindString(33, cv.getAsString("value32"));
                            insert.bindString(34, cv.getAsString("value33"));
                            insert.bindString(35, cv.getAsString("unique_index_value01"));
                            // As in code 10, a missing or non-numeric unique_index_value02 unboxes
                            // null and aborts the whole batch.
                            insert.bindLong(36, cv.getAsLong("unique_index_value02"));

                            insert.execute();
                        }
                        insert.close();
                    }

                    database.setTransactionSuccessful();

                    res = values.length;
                } finally {
                    database.endTransaction();
                }
            } else if(uriMatcher.match(uri) == 17) {
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                // Four caller tags are accepted. Any other tag deletes nothing and still returns
                // values.length.
                if (where_call.equals("SC00DActivity")
                        || where_call.equals("SC00EActivity")
                        || where_call.equals("SC00ECHATActivity")
                        || where_call.equals("SC009Activity")
                        ) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("DELETE FROM TB_ALLBOX WHERE value15=?");

                    SQLiteStatement delete = database.compileStatement(sb.toString());

                    for (ContentValues cv : values) {
                        // A row without value15 throws IllegalArgumentException, giving -100,
                        // while deletions from earlier rows remain.
                        delete.bindString(1, cv.getAsString("value15"));

                        delete.execute();
                    }
                    delete.close();
                }

                res = values.length;
            } else if(uriMatcher.match(uri) == 18) {
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                if (where_call.equals("SC00DActivity") || where_call.equals("SC00EActivity") || where_call.equals("SC00ECHATActivity") || where_call.equals("SC009Activity")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("DELETE FROM TB_MYBOX WHERE value15=?");

                    SQLiteStatement delete = database.compileStatement(sb.toString());

                    for (ContentValues cv : values) {
                        delete.bindString(1, cv.getAsString("value15"));

                        delete.execute();
                    }
                    delete.close();
                }

                res = values.length;
            } else if(uriMatcher.match(uri) == 20) {
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                // Declared outside the loop but overwritten for each row before use.
                int box_keyrequest_count = 0;
                String business_code = "";
                String plus_miner = "";
                String update_keyrequest = "";
                for (ContentValues cv : values) {
                    // Each row needs boxcode and PLUS_MINER. A null PLUS_MINER throws
                    // NullPointerException at equals. updateKeyrequest is parsed only for PLUS and
                    // MINER, so the reset case works without it.
                    business_code       = cv.getAsString("boxcode");
                    plus_miner          = cv.getAsString("PLUS_MINER");
                    update_keyrequest   = cv.getAsString("updateKeyrequest");

                    // Default used when no TB_MYBOX row has this value15, so an unknown boxcode
                    // starts from 0. Its UPDATE then matches no row and nothing is stored.
                    String str_box_keyrequest_count = "0";
                    Cursor cursor = null;
                    try{
                        // If several rows share the value15, the loop keeps overwriting and the
                        // last row returned wins. A query error is swallowed and leaves the
                        // default "0".
                        cursor = database.rawQuery("SELECT value13 FROM TB_MYBOX WHERE value15=?;", new String[]{business_code});
                        while(cursor.moveToNext()) {
                            try {
                                str_box_keyrequest_count = cursor.getString(0);
                            } catch (Exception e) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }finally{
                        try{cursor.close();} catch(Exception e){}
                    }

                    // A stored value that is not an integer, such as "3.5", throws
                    // NumberFormatException here and returns -100, with earlier rows already
                    // updated.
                    box_keyrequest_count = Integer.parseInt(str_box_keyrequest_count);

                    int update_box_keyrequest_count = box_keyrequest_count;
                    // PLUS adds with no upper bound: stored 5 with updateKeyrequest 3 becomes 8,
                    // and a sum past 2147483647 wraps negative under int arithmetic.
                    if( plus_miner.equals("PLUS") ) {
                        update_box_keyrequest_count = box_keyrequest_count + Integer.parseInt(update_keyrequest);
                    } else if( plus_miner.equals("MINER") ) {
                        // MINER subtracts only when the result stays zero or above: 5 minus 3
                        // gives 2 and 5 minus 5 gives 0, but 5 minus 7 leaves 5 unchanged rather
                        // than clamping it to 0.
                        if( box_keyrequest_count < Integer.parseInt(update_keyrequest) ) {
                            update_box_keyrequest_count = box_keyrequest_count;
                        } else {
                            update_box_keyrequest_count = box_keyrequest_count - Integer.parseInt(update_keyrequest);
                        }
                    } else {
                        // "MINER_ALL" and any other mode reset the count
                        update_box_keyrequest_count = 0;
                    }

                    // Compiled inside the loop, once per row. The new count is written back as
                    // text, matching the TEXT column and the string read above.
                    StringBuilder sb = new StringBuilder();
                    sb.append("UPDATE TB_MYBOX SET ");
                    sb.append("value13");
                    sb.append("=? WHERE value15=?");

                    SQLiteStatement update = database.compileStatement(sb.toString());

                    update.bindString(1, String.valueOf(update_box_keyrequest_count));
                    // Needs boxcode in every row. A null throws IllegalArgumentException and ends
                    // the call with -100.
                    update.bindString(2, business_code);

                    update.execute();
                    update.close();
                }

                // Reports rows supplied, whether or not any boxcode existed in TB_MYBOX.
                res = values.length;
            } else if(uriMatcher.match(uri) == 21) {
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                String business_code = "";
                for (int i = 0; i < values.length; i++) {
                    business_code = values[i].getAsString("boxcode");

                    Cursor cursor = null;
                    try{
                        cursor = database.rawQuery("SELECT value15 FROM TB_ALLBOX WHERE value15=?;", new String[]{business_code});
                        while(cursor.moveToNext()) {
                            // Any number of matching rows just sets the flag to 1.
                            res = 1;
                        }
                    } catch (Exception e) {
                    }finally{
                        try{cursor.close();} catch(Exception e){}
                    }

                    // Because res keeps the value 1 for later iterations, every row after the
                    // first match also runs the UPDATE. For a boxcode missing from TB_ALLBOX, that
                    // UPDATE matches no row and changes nothing.
                    if( res == 1 ) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE TB_ALLBOX SET ");
                        sb.append("value19");
                        sb.append("=? WHERE value15=?");

                        SQLiteStatement update = database.compileStatement(sb.toString());

                        // Stores the string "2", not an integer, in the TEXT column value19, for
                        // every row whose value15 matches.
                        update.bindString(1, String.valueOf(2));
                        update.bindString(2, business_code);

                        update.execute();
                        update.close();
                    }
                }
            } else if(uriMatcher.match(uri) == 19) {
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                if (where_call.equals("SC01BActivity")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("UPDATE TB_MYBOX SET ");
                    sb.append("value09");
                    sb.append("=?,");
                    sb.append("value11");
                    sb.append("=?,");
                    sb.append("value12");
                    sb.append("=?,");
                    sb.append("value22");
                    sb.append("=?,");
                    sb.append("value20");
                    sb.append("=?,");
                    sb.append("value21");
                    sb.append("=?,");
                    sb.append("value23");
                    sb.append("=?,");
                    sb.append("value24");
                    sb.append("=?,");
                    sb.append("value25");
                    sb.append("=?,");
                    sb.append("value26");
                    sb.append("=?,");
                    sb.append("value33");
                    // The SET order is value09, value11, value12, value22, value20, value21,
                    // value23 to value26 and value33, then value15 in the WHERE clause. The binds
                    // below follow exactly this order, so value22 binds at index 4 ahead of
                    // value20 at 5. Reordering one side without the other writes data into the
                    // wrong columns.
                    sb.append("=? WHERE value15=?");

                    SQLiteStatement update = database.compileStatement(sb.toString());

                    for (ContentValues cv : values) {
                        // All twelve keys must be present in each row. A null aborts with -100
                        // after earlier rows are saved.
                        update.bindString(1, cv.getAsString("value09"));
                        update.bindString(2, cv.getAsString("value11"));
                        update.bindString(3, cv.getAsString("value12"));
                        update.bindString(4, cv.getAsString("value22"));
                        update.bindString(5, cv.getAsString("value20"));
                        update.bindString(6, cv.getAsString("value21"));
                        update.bindString(7, cv.getAsString("value23"));
                        update.bindString(8, cv.getAsString("value24"));
                        update.bindString(9, cv.getAsString("value25"));
                        update.bindString(10, cv.getAsString("value26"));
                        update.bindString(11, cv.getAsString("value33"));
                        update.bindString(12, cv.getAsString("value15"));

                        update.execute();
                    }
                    update.close();
                }

                // Counts rows supplied, including any whose value15 matched no TB_MYBOX row.
                res = values.length;

            } else if(uriMatcher.match(uri) == 24) {
                for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                if (where_call.equals("")) throw new Exception("No Where Call");

                if (where_call.equals("SC00DActivity")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("UPDATE TB_MYBOX SET ");
                    sb.append("value32");
                    sb.append("=? WHERE value15=?");

                    SQLiteStatement update = database.compileStatement(sb.toString());

                    for (ContentValues cv : values) {
                        update.bindString(1, cv.getAsString("value32"));
                        update.bindString(2, cv.getAsString("value15"));

                        update.execute();
                    }
                    update.close();
                }

                // Returned whether or not the tag matched or any row was found.
                res = values.length;

            } else if(uriMatcher.match(uri) == 22) {
                database.beginTransaction();
                try {                     for (ContentValues cv : values) {
                    if( cv.getAsString("WHERE_CALL") != null && !cv.getAsString("WHERE_CALL").equals("") ) {
                        where_call = cv.getAsString("WHERE_CALL");
                        break;
                    }
                }

                    if (where_call.equals("")) throw new Exception("No Where Call");

                    // Either of two service tags is accepted. Any other tag leaves TB_PUSH
                    // untouched but still commits and returns values.length.
                    if (where_call.equals("PushCheckService") || where_call.equals("TransBoxFirebaseMessagingService")) {
                        // The DELETE runs only after the tag check, so a missing or unrecognised
                        // tag never empties the table.
                        SQLiteStatement delete = database.compileStatement("DELETE FROM TB_PUSH");
                        delete.execute();
                        delete.close();

                        StringBuilder sb = new StringBuilder();
                        sb.append("INSERT OR REPLACE INTO TB_PUSH (");
                        sb.append("SEQ,");
                        sb.append("ISEQ,");
                        sb.append("TYPE,");
                        sb.append("RG_DT,");
                        sb.append("JSON");
                        sb.append(") VALUES (?,?,?,?,?)");

                        // Five columns, all bound as strings, so SEQ and ISEQ go in as text. A
                        // missing key in any row throws IllegalArgumentException and rolls back
                        // both the insert and the DELETE.
                        SQLiteStatement insert = database.compileStatement(sb.toString());

                        for (ContentValues cv : values) {
                            insert.bindString(1, cv.getAsString("SEQ"));
                            insert.bindString(2, cv.getAsString("ISEQ"));
                            insert.bindString(3, cv.getAsString("TYPE"));
                            insert.bindString(4, cv.getAsString("RG_DT"));
                            insert.bindString(5, cv.getAsString("JSON"));

                            insert.execute();
                        }
                        insert.close();
                    }

                    database.setTransactionSuccessful();

                    res = values.length;
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            // Every failure in any branch becomes -100, whether it is a missing tag, a null bind,
            // a parse error or a constraint error. The exception is discarded, so the caller
            // cannot tell which row or step failed.
            res = -100;
        }

        return res;
    }

    /**
     * Ignores projection, selection and sortOrder and reads raw SQL fragments from selectionArgs.
     * For codes 0, 9 and 11, selectionArgs[0] is the ORDER BY clause. For code 1, selectionArgs[0]
     * is the WHERE condition and selectionArgs[1] is the ORDER BY clause. The fragments are
     * concatenated as SQL text rather than bound, so they must be valid SQL. A null or short array
     * throws before the try below.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Stays empty for any code without a branch here, which includes every write and schema
        // path.
        String rawQuery = "";
        if(uriMatcher.match(uri) == 0) {
            // Each piece begins with a space, so the joined text reads " SELECT _id,
            // unique_index_value01, ...". TB_BASE yields 25 columns in this order: _id, the four
            // index columns, then value01 to value20.
            rawQuery += " SELECT " + "_id" + ",";
            rawQuery += " " + "unique_index_value01" + ",";
            rawQuery += " " + "unique_index_value02" + ",";
            rawQuery += " " + "index_value01" + ",";
            rawQuery += " " + "index_value02" + ",";
            rawQuery += " " + "value01" + ",";
            rawQuery += " " + "value02" + ",";
            rawQuery += " " + "value03" + ",";
            rawQuery += " " + "value04" + ",";
            rawQuery += " " + "value05" + ",";
            rawQuery += " " + "value06" + ",";
            rawQuery += " " + "value07" + ",";
            rawQuery += " " + "value08" + ",";
            rawQuery += " " + "value09" + ",";
            rawQuery += " " + "value10" + ",";
            rawQuery += " " + "value11" + ",";
            rawQuery += " " + "value12" + ",";
            rawQuery += " " + "value13" + ",";
            rawQuery += " " + "value14" + ",";
            rawQuery += " " + "value15" + ",";
            rawQuery += " " + "value16" + ",";
            rawQuery += " " + "value17" + ",";
            rawQuery += " " + "value18" + ",";
            rawQuery += " " + "value19" + ",";
            rawQuery += " " + "value20";
            rawQuery += " " + "FROM TB_BASE ";
            // For example, selectionArgs {"_id DESC"} produces a statement ending "FROM TB_BASE
            // ORDER BY _id DESC", with rows returned in descending _id order.
            rawQuery += " " + "ORDER BY " + selectionArgs[0] + "";
        } else if(uriMatcher.match(uri) == 1) {
            rawQuery += " SELECT " + "_id" + ",";
            rawQuery += " " + "unique_index_value01" + ",";
            rawQuery += " " + "unique_index_value02" + ",";
            rawQuery += " " + "index_value01" + ",";
            rawQuery += " " + "index_value02" + ",";
            rawQuery += " " + "value01" + ",";
            rawQuery += " " + "value02" + ",";
            rawQuery += " " + "value03" + ",";
            rawQuery += " " + "value04" + ",";
            rawQuery += " " + "value05" + ",";
            rawQuery += " " + "value06" + ",";
            rawQuery += " " + "value07" + ",";
            rawQuery += " " + "value08" + ",";
            rawQuery += " " + "value09" + ",";
            rawQuery += " " + "value10" + ",";
            rawQuery += " " + "value11" + ",";
            rawQuery += " " + "value12" + ",";
            rawQuery += " " + "value13" + ",";
            rawQuery += " " + "value14" + ",";
            rawQuery += " " + "value15" + ",";
            rawQuery += " " + "value16" + ",";
            rawQuery += " " + "value17" + ",";
            rawQuery += " " + "value18" + ",";
            rawQuery += " " + "value19" + ",";
            rawQuery += " " + "value20";
            rawQuery += " " + "FROM TB_BASE ";
            // For example, {"value01 = 'a'", "_id"} produces "WHERE value01 = 'a'" followed by
            // "ORDER BY _id". Both entries are required, and a one-element array throws
            // ArrayIndexOutOfBoundsException.
            rawQuery += " " + "WHERE " + selectionArgs[0] + "";
            rawQuery += " " + "ORDER BY " + selectionArgs[1] + "";
        } else if(uriMatcher.match(uri) == 9) {
            // TB_ALLBOX yields 36 columns: _id, the four index columns, then value01 to value31,
            // ordered by selectionArgs[0].
            rawQuery += " SELECT " + "_id" + ",";
            rawQuery += " " + "unique_index_value01" + ",";
            rawQuery += " " + "unique_index_value02" + ",";
            rawQuery += " " + "index_value01" + ",";
            rawQuery += " " + "index_value02" + ",";
            rawQuery += " " + "value01" + ",";
            rawQuery += " " + "value02" + ",";
            rawQuery += " " + "value03" + ",";
            rawQuery += " " + "value04" + ",";
            rawQuery += " " + "value05" + ",";
            rawQuery += " " + "value06" + ",";
            rawQuery += " " + "value07" + ",";
            rawQuery += " " + "value08" + ",";
            rawQuery += " " + "value09" + ",";
            rawQuery += " " + "value10" + ",";
            rawQuery += " " + "value11" + ",";
            rawQuery += " " + "value12" + ",";
            rawQuery += " " + "value13" + ",";
            rawQuery += " " + "value14" + ",";
            rawQuery += " " + "value15" + ",";
            rawQuery += " " + "value16" + ",";
            rawQuery += " " + "value17" + ",";
            rawQuery += " " + "value18" + ",";
            rawQuery += " " + "value19" + ",";
            rawQuery += " " + "value20" + ",";
            rawQuery += " " + "value21" + ",";
            rawQuery += " " + "value22" + ",";
            rawQuery += " " + "value23" + ",";
            rawQuery += " " + "value24" + ",";
            rawQuery += " " + "value25" + ",";
            rawQuery += " " + "value26" + ",";
            rawQuery += " " + "value27" + ",";
            rawQuery += " " + "value28" + ",";
            rawQuery += " " + "value29" + ",";
            rawQuery += " " + "value30" + ",";
            rawQuery += " " + "value31";
            rawQuery += " " + "FROM TB_ALLBOX ";
            rawQuery += " " + "ORDER BY " + selectionArgs[0] + "";
        } else if(uriMatcher.match(uri) == 11) {
            // TB_MYBOX yields 38 columns, the TB_ALLBOX set plus value32 and value33, ordered by
            // selectionArgs[0].
            rawQuery += " SELECT " + "_id" + ",";
            rawQuery += " " + "unique_index_value01" + ",";
            rawQuery += " " + "unique_index_value02" + ",";
            rawQuery += " " + "index_value01" + ",";
            rawQuery += " " + "index_value02" + ",";
            rawQuery += " " + "value01" + ",";
            rawQuery += " " + "value02" + ",";
            rawQuery += " " + "value03" + ",";
            rawQuery += " " + "value04" + ",";
            rawQuery += " " + "value05" + ",";
            rawQuery += " " + "value06" + ",";
            rawQuery += " " + "value07" + ",";
            rawQuery += " " + "value08" + ",";
            rawQuery += " " + "value09" + ",";
            rawQuery += " " + "value10" + ",";
            rawQuery += " " + "value11" + ",";
            rawQuery += " " + "value12" + ",";
            rawQuery += " " + "value13" + ",";
            rawQuery += " " + "value14" + ",";
            rawQuery += " " + "value15" + ",";
            rawQuery += " " + "value16" + ",";
            rawQuery += " " + "value17" + ",";
            rawQuery += " " + "value18" + ",";
            rawQuery += " " + "value19" + ",";
            rawQuery += " " + "value20" + ",";
            rawQuery += " " + "value21" + ",";
            rawQuery += " " + "value22" + ",";
            rawQuery += " " + "value23" + ",";
            rawQuery += " " + "value24" + ",";
            rawQuery += " " + "value25" + ",";
            rawQuery += " " + "value26" + ",";
            rawQuery += " " + "value27" + ",";
            rawQuery += " " + "value28" + ",";
            rawQuery += " " + "value29" + ",";
            rawQuery += " " + "value30" + ",";
            rawQuery += " " + "value31" + ",";
            rawQuery += " " + "value32" + ",";
            rawQuery += " " + "value33";
            rawQuery += " " + "FROM TB_MYBOX ";
            rawQuery += " " + "ORDER BY " + selectionArgs[0] + "";
        } else if(uriMatcher.match(uri) == 23) {
            // TB_PUSH yields its five columns with no ORDER BY, so row order is whatever SQLite
            // returns. This branch does not read selectionArgs, so null is accepted here.
            rawQuery += " SELECT " + "SEQ" + ",";
            rawQuery += " " + "ISEQ" + ",";
            rawQuery += " " + "TYPE" + ",";
            rawQuery += " " + "RG_DT" + ",";
            rawQuery += " " + "JSON";
            rawQuery += " " + "FROM TB_PUSH ";
        }

        Cursor cursor = null;
        try{
            // The statement has no ? placeholders, so no bind arguments are passed. Exceptions are
            // swallowed and the caller receives null, so every caller has to handle a null cursor.
            cursor = database.rawQuery(rawQuery, null);
        } catch (Exception e) {
        }

        return cursor;
    }

    /**
     * Single-row insert is not supported and touches nothing. A one-row write goes through
     * bulkInsert with a one-element array.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Used for schema work instead of row deletion. Codes 8, 14 and 16 drop and rebuild TB_BASE,
     * TB_ALLBOX and TB_MYBOX with their indexes, and codes 7, 13 and 15 only drop them. selection
     * and selectionArgs are ignored. Returns 1 on success or for an unhandled URI, and 0 if any
     * statement throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Starts at 1, so a URI with no branch still reports 1.
        int count = 1;

        try{
            // No transaction wraps these statements. If CREATE TABLE or an index fails after the
            // DROP succeeded, the table is left missing or only partly indexed, and 0 is returned.
            if(uriMatcher.match(uri) == 8) {
                StringBuilder sb = new StringBuilder();
                // IF EXISTS lets the rebuild run on a database where TB_BASE was never created.
                sb.append("DROP TABLE IF EXISTS ");
                sb.append("TB_BASE");
                sb.append(";");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE TABLE ");
                sb.append("TB_BASE");
                sb.append(" (");
                // AUTOINCREMENT stops _id values from being reused after rows are removed.
                // bulkInsert never binds _id, so SQLite assigns it.
                sb.append("_id"                        + " INTEGER PRIMARY KEY AUTOINCREMENT");
                sb.append(",");
                sb.append("unique_index_value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("unique_index_value02"                    + " INTEGER NULL");
                sb.append(",");
                sb.append("index_value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("index_value02"                    + " INTEGER NULL");
                sb.append(",");
                sb.append("value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value02"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value03"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value04"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value05"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value06"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value07"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value08"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value09"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value10"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value11"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value12"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value13"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value14"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value15"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value16"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value17"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value18"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value19"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value20"                    + " TEXT NULL");

                sb.append(")");
                sb.append(";");

                // Creates exactly 25 columns, matching the 25-column SELECT in query code 0 and
                // code 1.
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                // SQLite allows many NULLs under a unique index, so TB_BASE rows, which bulkInsert
                // leaves NULL in both unique columns, never clash here. Two equal non-NULL values
                // would clash.
                sb.append("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX01_TB_BASE ON TB_BASE ('unique_index_value01');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX02_TB_BASE ON TB_BASE ('unique_index_value02');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                // Plain index on index_value01, the column that each TB_BASE insert in bulkInsert
                // fills.
                sb.append("CREATE INDEX IF NOT EXISTS IDX01_TB_BASE ON TB_BASE ('index_value01');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS IDX02_TB_BASE ON TB_BASE ('index_value02');");
                database.execSQL(sb.toString());

            } else if(uriMatcher.match(uri) == 7) {
                // Drop only: existing rows are lost, and until code 8 rebuilds the table, TB_BASE
                // queries fail and return null while TB_BASE writes return -100.
                StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ");
                sb.append("TB_BASE");
                sb.append(";");
                database.execSQL(sb.toString());
            } else if(uriMatcher.match(uri) == 14) {
                // Rebuilds TB_ALLBOX with 36 columns, matching the query code 9 SELECT and the
                // column list of bulkInsert code 10.
                StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ");
                sb.append("TB_ALLBOX");
                sb.append(";");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE TABLE ");
                sb.append("TB_ALLBOX");
                sb.append(" (");
                sb.append("_id"                        + " INTEGER PRIMARY KEY AUTOINCREMENT");
                sb.append(",");
                sb.append("unique_index_value01"                    + " TEXT NULL");
                sb.append(",");
                // INTEGER here matches the bindLong used for unique_index_value02 in bulkInsert.
                // Changing a column's type here means checking the matching bind call.
                sb.append("unique_index_value02"                    + " INTEGER NULL");
                sb.append(",");
                sb.append("index_value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("index_value02"                    + " INTEGER NULL");
                sb.append(",");
                sb.append("value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value02"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value03"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value04"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value05"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value06"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value07"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value08"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value09"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value10"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value11"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value12"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value13"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value14"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value15"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value16"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value17"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value18"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value19"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value20"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value21"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value22"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value23"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value24"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value25"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value26"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value27"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value28"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value29"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value30"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value31"                    + " TEXT NULL");

                sb.append(")");
                sb.append(";");

                database.execSQL(sb.toString());

                sb = new StringBuilder();
                // These two unique indexes are what make code 10's INSERT OR REPLACE replace a row
                // instead of adding a duplicate.
                sb.append("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX01_TB_ALLBOX ON TB_ALLBOX ('unique_index_value01');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX02_TB_ALLBOX ON TB_ALLBOX ('unique_index_value02');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS IDX01_TB_ALLBOX ON TB_ALLBOX ('index_value01');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS IDX02_TB_ALLBOX ON TB_ALLBOX ('index_value02');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                // Indexes value15, the column that bulkInsert codes 17 and 21 match on.
                sb.append("CREATE INDEX IF NOT EXISTS IDX03_TB_ALLBOX ON TB_ALLBOX ('value15');");
                database.execSQL(sb.toString());
            } else if(uriMatcher.match(uri) == 13) {
                // Drop only. TB_ALLBOX reads and writes fail until code 14 rebuilds the table.
                StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ");
                sb.append("TB_ALLBOX");
                sb.append(";");
                database.execSQL(sb.toString());
            } else if(uriMatcher.match(uri) == 16) {
                // Rebuilds TB_MYBOX with 38 columns: the TB_ALLBOX set plus value32 and value33,
                // which codes 24 and 19 write.
                StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ");
                sb.append("TB_MYBOX");
                sb.append(";");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE TABLE ");
                sb.append("TB_MYBOX");
                sb.append(" (");
                sb.append("_id"                        + " INTEGER PRIMARY KEY AUTOINCREMENT");
                sb.append(",");
                sb.append("unique_index_value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("unique_index_value02"                    + " INTEGER NULL");
                sb.append(",");
                sb.append("index_value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("index_value02"                    + " INTEGER NULL");
                sb.append(",");
                sb.append("value01"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value02"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value03"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value04"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value05"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value06"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value07"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value08"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value09"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value10"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value11"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value12"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value13"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value14"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value15"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value16"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value17"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value18"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value19"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value20"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value21"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value22"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value23"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value24"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value25"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value26"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value27"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value28"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value29"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value30"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value31"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value32"                    + " TEXT NULL");
                sb.append(",");
                sb.append("value33"                    + " TEXT NULL");

                sb.append(")");
                sb.append(";");

                database.execSQL(sb.toString());

                sb = new StringBuilder();
                // With these unique indexes, bulkInsert code 12's plain INSERT fails on a
                // duplicate non-NULL key and rolls back its whole batch.
                sb.append("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX01_TB_MYBOX ON TB_MYBOX ('unique_index_value01');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX02_TB_MYBOX ON TB_MYBOX ('unique_index_value02');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS IDX01_TB_MYBOX ON TB_MYBOX ('index_value01');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                sb.append("CREATE INDEX IF NOT EXISTS IDX02_TB_MYBOX ON TB_MYBOX ('index_value02');");
                database.execSQL(sb.toString());

                sb = new StringBuilder();
                // value15 is the lookup key for bulkInsert codes 18, 19, 20 and 24.
                sb.append("CREATE INDEX IF NOT EXISTS IDX03_TB_MYBOX ON TB_MYBOX ('value15');");
                database.execSQL(sb.toString());
            } else if(uriMatcher.match(uri) == 15) {
                // Drop only. TB_MYBOX reads and writes fail until code 16 rebuilds the table.
                StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE IF EXISTS ");
                sb.append("TB_MYBOX");
                sb.append(";");
                database.execSQL(sb.toString());
            }
        } catch (Exception e) {
            // The exception is discarded, and a count of 0 is the only sign of failure.
            count = 0;
        }

        try{
            // Notifies observers of the exact URI passed in, even when count is 0 or the URI
            // matched nothing. bulkInsert sends no notification, so observers hear only about
            // these schema calls. Errors from getContext or the resolver are ignored.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Does nothing and always returns 1. Row updates are sent to bulkInsert with the update paths,
     * codes 4, 19, 20, 21 and 24.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 1;

        return count;
    }

}
