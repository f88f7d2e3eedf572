/*
 * Stores album entries in one SQLite table and wraps its insert, update, delete and queries. Every
 * value is kept as TEXT except the auto-assigned integer id, and each method gets the writable
 * database from the helper. The two query methods return open cursors that this class never
 * closes, so the caller owns them.
 */
package com.selvirix.videostories.babyalbummaker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabase extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "database.db";
    private static final String TABLE_NAME = "tbl_album";

    /**
     * Column names in table order, so with SELECT * the cursor index of COL_n is n-1, e.g. COL_5
     * path is index 4.
     */
    public static final String COL_1 = "id";
    public static final String COL_2 = "name";
    public static final String COL_3 = "number";
    public static final String COL_4 = "time";
    public static final String COL_5 = "path";
    public static final String COL_6 = "date";
    public static final String COL_7 = "type";
    public static final String COL_8 = "config";
    public static final String COL_9 = "medium";
    public static final String COL_10 = "low";

    public MyDatabase(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, time TEXT, path TEXT, date TEXT, type TEXT, config TEXT, medium TEXT, low TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading drops the table with all its rows and recreates it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public void insertData(String name, String number, String time, String path, String dateCreate, String type, String config, String medium, String low) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_2, name);
        contentValues.put(COL_3, number);
        contentValues.put(COL_4, time);
        contentValues.put(COL_5, path);
        contentValues.put(COL_6, dateCreate);
        contentValues.put(COL_7, type);
        contentValues.put(COL_8, config);
        contentValues.put(COL_9, medium);
        contentValues.put(COL_10, low);
        // id is left out so AUTOINCREMENT assigns it; the new row id, or -1 on failure, is
        // discarded.
        db.insert(TABLE_NAME, null, contentValues);
    }

    public void updateData(String id, String name, String number, String time, String path, String dateCreate, String type, String config, String medium, String low) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1, id);
        contentValues.put(COL_2, name);
        contentValues.put(COL_3, number);
        contentValues.put(COL_4, time);
        contentValues.put(COL_5, path);
        contentValues.put(COL_6, dateCreate);
        contentValues.put(COL_7, type);
        contentValues.put(COL_8, config);
        contentValues.put(COL_9, medium);
        contentValues.put(COL_10, low);

        // The row is matched on id and the id is written back unchanged; no match changes nothing,
        // and the returned row count is ignored.
        db.update(TABLE_NAME, contentValues, "id=?", new String[]{id});

    }

    public void deleteData(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "id=?", new String[]{id});
    }

    public Cursor getAllData(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // time is TEXT, so DESC ordering compares strings: "9" comes before "10"; String.valueOf
        // turns a null type into the text "null".
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE type = ? ORDER BY time DESC ", new String[]{String.valueOf(type)});
        return c;
    }

    public Cursor getData(String name, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE name = ? and type = ?", new String[]{String.valueOf(name), String.valueOf(type)});
        return c;
    }
    public SQLiteDatabase getSQL(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db;
    }
}
