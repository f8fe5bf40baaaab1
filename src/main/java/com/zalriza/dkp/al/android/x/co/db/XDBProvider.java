/*
 * Exposes the TB_MANAGE table through content URIs, each of which the static UriMatcher maps to an
 * action rather than a resource. onCreate opens one writable database through XDBHelper and keeps
 * it in a field that every other method uses. Reads go through query with the select-all URI.
 * Batch writes (insert or replace, delete by sequence, status update by code) go through
 * bulkInsert, chosen by URI and gated by a WHERE_CALL value carried in the rows. Dropping and
 * rebuilding the table go through delete, while insert and update write nothing.
 */
package com.zalriza.dkp.al.android.x.co.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class XDBProvider extends ContentProvider {

    /**
     * Authority shared by all six URIs and the matcher; a content resolver routes these URIs here
     * only if it matches the authority the provider is registered under.
     */
    static  final String PROVIDER_NAME = "com.zalriza.dkp.al.android.x.db";
    public static final Uri dropUri                = Uri.parse("content://" + PROVIDER_NAME + "/tb_manage_drop");
    public static final Uri createUri              = Uri.parse("content://" + PROVIDER_NAME + "/tb_manage_create");
    public static final Uri selectAllUri           = Uri.parse("content://" + PROVIDER_NAME + "/tb_manage_select_all");
    public static final Uri insertAllUri           = Uri.parse("content://" + PROVIDER_NAME + "/tb_manage_insert_all");
    public static final Uri deleteUri              = Uri.parse("content://" + PROVIDER_NAME + "/tb_manage_delete");
    public static final Uri updateBoxStatusUri     = Uri.parse("content://" + PROVIDER_NAME + "/tb_manage_update_boxstatus");

    static  final int GET_TB_MANAGE_DROP = 0;
    static  final int GET_TB_MANAGE_CREATE = 1;
    static  final int GET_TB_MANAGE_SELECT_ALL = 2;
    static  final int GET_TB_MANAGE_INSERT_ALL = 3;
    static  final int GET_TB_MANAGE_DELETE = 4;
    static  final int GET_TB_MANAGE_UPDATE_BOX_STATUS = 5;

    static  final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "tb_manage_drop", GET_TB_MANAGE_DROP);
        uriMatcher.addURI(PROVIDER_NAME, "tb_manage_create", GET_TB_MANAGE_CREATE);
        uriMatcher.addURI(PROVIDER_NAME, "tb_manage_select_all", GET_TB_MANAGE_SELECT_ALL);
        uriMatcher.addURI(PROVIDER_NAME, "tb_manage_insert_all", GET_TB_MANAGE_INSERT_ALL);
        uriMatcher.addURI(PROVIDER_NAME, "tb_manage_delete", GET_TB_MANAGE_DELETE);
        uriMatcher.addURI(PROVIDER_NAME, "tb_manage_update_boxstatus", GET_TB_MANAGE_UPDATE_BOX_STATUS);
    }

    /**
     * Every column of TB_MANAGE as XDBHelper creates it, used as the allow-list of sort keys in
     * checkedSortOrder.
     */
    private static final String[] TB_MANAGE_COLUMNS = {
            "_id", "BoxListItemSeq", "BoxCode", "BoxStatus", "TitleBoxContentsType",
            "TitleBoxContentsOriginalFileName", "BoxByteSize", "BoxCreateDateTimeSecSince1970",
            "BoxExpireDateTimeSecSince1970", "BoxUrl"
    };

    private XDBHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Returns the clause unchanged when each comma-separated term is a known column, matched
     * case-insensitively, optionally followed by ASC or DESC in any case; null passes through as
     * null, and anything else throws IllegalArgumentException. For example "BoxCode asc, _id DESC"
     * is returned as is, while "BoxCode ASC DESC" has three parts and "BoxUrl;" names no column,
     * so both throw.
     */
    private static String checkedSortOrder(String order) {
        if (order == null) return null;
        // The -1 limit keeps empty terms, so a trailing or doubled comma gives a term whose first
        // part is the empty string, which matches no column and throws.
        for (String term : order.split(",", -1)) {
            String[] parts = term.trim().split("\\s+");
            boolean known = false;
            for (String column : TB_MANAGE_COLUMNS) {
                if (column.equalsIgnoreCase(parts[0])) known = true;
            }
            if (!known || parts.length > 2
                    || (parts.length == 2 && !parts[1].equalsIgnoreCase("ASC") && !parts[1].equalsIgnoreCase("DESC"))) {
                throw new IllegalArgumentException("Invalid sort order: " + order);
            }
        }
        return order;
    }

    public XDBProvider() { }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rebuilding begins with a drop, so the create URI is handled here: the table is dropped
        // and recreated with the same columns and indexes as XDBHelper.onCreate, discarding all
        // rows. Errors from execSQL are not caught and reach the caller.
        if (uriMatcher.match(uri) ==GET_TB_MANAGE_CREATE) {
            String sql_all_clear_str = "";
            String sql_create_table_str = "";
            sql_all_clear_str = "DROP TABLE IF EXISTS TB_MANAGE;";
            database.execSQL(sql_all_clear_str);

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
            database.execSQL(sql_create_table_str);

            sql_create_table_str = "CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX01_TB_MANAGE ON TB_MANAGE ('BoxListItemSeq');";
            database.execSQL(sql_create_table_str);

            sql_create_table_str = "CREATE UNIQUE INDEX IF NOT EXISTS UNIQIDX02_TB_MANAGE ON TB_MANAGE ('BoxCode');";
            database.execSQL(sql_create_table_str);

        } else if (uriMatcher.match(uri) ==GET_TB_MANAGE_DROP) {
            String sql_all_clear_str = "";
            sql_all_clear_str = "DROP TABLE IF EXISTS TB_MANAGE;";
            database.execSQL(sql_all_clear_str);

        }
        // Observers are notified for every URI, matched or not, and the result is 1 whatever
        // happened; notification errors are ignored.
        try{
            getContext().getContentResolver().notifyChange(uri, null);
        } catch(Exception e) {

        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // Only the select-all, insert-all, delete and status-update URIs have a type; drop, create
        // and unmatched URIs get null.
        if (uriMatcher.match(uri) ==GET_TB_MANAGE_SELECT_ALL)
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir/tb_manage_select_all";
        else if (uriMatcher.match(uri) ==GET_TB_MANAGE_INSERT_ALL)
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir/tb_manage_insert_all";
        else if (uriMatcher.match(uri) ==GET_TB_MANAGE_DELETE)
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir/tb_manage_delete";
        else if (uriMatcher.match(uri) ==GET_TB_MANAGE_UPDATE_BOX_STATUS)
            return "vnd.sele.com.poze.dkp.al.android.db.cursor.dir/tb_manage_update_boxstatus";
        return null;
    }

    // Returns the number of rows handled, 0 for an unknown uri and -100 on any failure.
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values_array) {
        int count;
        try {
            String where_call = "";
            // The URI picks the operation, and within it WHERE_CALL, taken from the first row that
            // has a non-empty one, decides whether any SQL runs. A known URI whose rows lack
            // WHERE_CALL throws, while an unknown WHERE_CALL runs nothing yet still reports every
            // row as handled.
            int match = uriMatcher.match(uri);
            count = 0;
            if (match == GET_TB_MANAGE_INSERT_ALL) {
                // The insert batch runs in one transaction, so a single failing row rolls back
                // every row.
                database.beginTransaction();
                try {
                    for (ContentValues values : values_array) {
                        if( values.getAsString("WHERE_CALL") != null && !values.getAsString("WHERE_CALL").equals("") ) {
                            where_call = values.getAsString("WHERE_CALL");
                            break;
                        }
                    }
                    if( where_call.equals("") ) throw new Exception("No Where Call");
                    if (where_call.equals("XFragManage")) {
                        // Compiled once and rebound for each row, with all nine parameters set
                        // each time so no value carries over. _id is omitted so SQLite assigns it;
                        // OR REPLACE deletes any row sharing the BoxListItemSeq or BoxCode first,
                        // so the replacement gets a new _id.
                        SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO TB_MANAGE (  BoxListItemSeq, BoxCode, BoxStatus, TitleBoxContentsType, TitleBoxContentsOriginalFileName, BoxByteSize, BoxCreateDateTimeSecSince1970, BoxExpireDateTimeSecSince1970, BoxUrl) VALUES (?,?,?,?,?,?,?,?,?)");
                        for (int n = 0; n < values_array.length; n++) {
                            ContentValues values = values_array[n];
                            // A null value is bound as SQL NULL, so a row without BoxListItemSeq
                            // is stored with NULL there; the WHERE_CALL entry is never stored.
                            DatabaseUtils.bindObjectToProgram(statement, 1, values.getAsLong("BoxListItemSeq"));
                            DatabaseUtils.bindObjectToProgram(statement, 2, values.getAsString("BoxCode"));
                            DatabaseUtils.bindObjectToProgram(statement, 3, values.getAsString("BoxStatus"));
                            DatabaseUtils.bindObjectToProgram(statement, 4, values.getAsString("TitleBoxContentsType"));
                            DatabaseUtils.bindObjectToProgram(statement, 5, values.getAsString("TitleBoxContentsOriginalFileName"));
                            DatabaseUtils.bindObjectToProgram(statement, 6, values.getAsString("BoxByteSize"));
                            DatabaseUtils.bindObjectToProgram(statement, 7, values.getAsString("BoxCreateDateTimeSecSince1970"));
                            DatabaseUtils.bindObjectToProgram(statement, 8, values.getAsString("BoxExpireDateTimeSecSince1970"));
                            DatabaseUtils.bindObjectToProgram(statement, 9, values.getAsString("BoxUrl"));
                            statement.execute();
                        }
                        statement.close();
                    }
                    // Also reached when WHERE_CALL is not XFragManage, so the count then covers
                    // rows that were never written.
                    database.setTransactionSuccessful();
                    count = values_array.length;
                } finally {
                    database.endTransaction();
                }
            } else {
                // Deletes run outside a transaction and each commits on its own, so rows deleted
                // before a failing row stay deleted even though the result is -100.
                if (uriMatcher.match(uri) == GET_TB_MANAGE_DELETE) {
                    for (ContentValues values : values_array) {
                        if( values.getAsString("WHERE_CALL") != null && !values.getAsString("WHERE_CALL").equals("") ) {
                            where_call = values.getAsString("WHERE_CALL");
                            break;
                        }
                    }
                    if( where_call.equals("") ) throw new Exception("No Where Call");
                    if (where_call.equals("XFragManage")) {
                        SQLiteStatement statement = database.compileStatement("DELETE FROM TB_MANAGE WHERE BoxListItemSeq=?");
                        for (int n = 0; n < values_array.length; n++) {
                            // getAsLong gives null for a missing or unconvertible value, and
                            // unboxing that null for bindLong throws.
                            statement.bindLong(1, values_array[n].getAsLong("BoxListItemSeq"));
                            statement.execute();
                        }
                        statement.close();
                    }
                    // This is the batch size, not the number of rows that matched.
                    return values_array.length;
                }
                if (uriMatcher.match(uri) == GET_TB_MANAGE_UPDATE_BOX_STATUS) {
                    for (ContentValues values : values_array) {
                        if( values.getAsString("WHERE_CALL") != null && !values.getAsString("WHERE_CALL").equals("") ) {
                            where_call = values.getAsString("WHERE_CALL");
                            break;
                        }
                    }
                    if( where_call.equals("") ) throw new Exception("No Where Call");
                    if (where_call.equals("X005Activity") || where_call.equals("X012Activity")) {
                        SQLiteStatement statement = database.compileStatement("UPDATE TB_MANAGE SET BoxStatus=? WHERE BoxCode=?");
                        for (int n = 0; n < values_array.length; n++) {
                            ContentValues values = values_array[n];
                            // bindString rejects null with IllegalArgumentException, so every row
                            // needs both BoxStatus and BoxCode; as with deletes, updates applied
                            // before a failing row are kept.
                            statement.bindString(1, values.getAsString("BoxStatus"));
                            statement.bindString(2, values.getAsString("BoxCode"));
                            statement.execute();
                        }
                        statement.close();
                    }
                    return values_array.length;
                }
            }
        } catch (Exception e) {
            // A -100 result therefore does not tell whether some deletes or updates were already
            // applied.
            count = -100;
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is written here; single rows are inserted as a one-element batch through
        // bulkInsert with the insert-all URI.
        return null;
    }

    @Override
    public boolean onCreate() {
        // getWritableDatabase creates the file or runs XDBHelper.onCreate or onUpgrade as its
        // version requires, so the schema exists before the other methods use the field.
        dbHelper = new XDBHelper(getContext());
        // open the database for writing
        database = dbHelper.getWritableDatabase();
        if(database != null)
            return true;
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        // Writes nothing; status changes go through bulkInsert with the status-update URI.
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        String sql_str = "";
        // Projection and selection are ignored and every column is returned in table order;
        // selectionArgs must be non-null, and its first element passes through checkedSortOrder,
        // so the raw query runs without bound arguments.
        if (uriMatcher.match(uri) == GET_TB_MANAGE_SELECT_ALL) {
            sql_str = "";
            sql_str += " SELECT _id,";
            sql_str += " BoxListItemSeq,";
            sql_str += " BoxCode,";
            sql_str += " BoxStatus,";
            sql_str += " TitleBoxContentsType,";
            sql_str += " TitleBoxContentsOriginalFileName,";
            sql_str += " BoxByteSize,";
            sql_str += " BoxCreateDateTimeSecSince1970,";
            sql_str += " BoxExpireDateTimeSecSince1970,";
            sql_str += " BoxUrl";
            sql_str += " FROM TB_MANAGE ";
            // the first selection argument is used as the sort clause
            sql_str += " ORDER BY " + checkedSortOrder(selectionArgs[0]);
        }
        Cursor c = database.rawQuery(sql_str, null);
        return c;
    }
}
