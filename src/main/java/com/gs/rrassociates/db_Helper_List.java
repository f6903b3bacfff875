/*
 * Wraps the EasyRecovery.db SQLite file. Its helpers run any given query into a cursor kept on the
 * object, add an index on tblNumber.number, and count that column's values. onCreate and onUpgrade
 * create or change no tables.
 */
package com.gs.rrassociates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class db_Helper_List  extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "EasyRecovery.db";
    public Cursor res;
    int totalRecord;


    public db_Helper_List(Context context)
    {
        super(context, DATABASE_NAME , null, 1);
    }

    /**
     * The argument is run as the full SQL text. Any earlier cursor is closed first, so only one
     * stays open. Afterwards res holds the result on its first row and totalRecord holds its row
     * count.
     */
    public void searchNumber(String actualNumber){
        SQLiteDatabase db = this.getReadableDatabase();
        if (res != null) {
            res.close();
        }
        res = db.rawQuery( actualNumber, null );
        res.moveToLast();
        this.totalRecord = res.getCount();
        res.moveToFirst();
    }

    public void createIndex(){
        this.getWritableDatabase().execSQL( "CREATE INDEX IF NOT EXISTS indexNumber ON tblNumber (number)" );
    }

    public String getCountNumbers(){
        // count(number) counts only the non-null values; moveToFirst lands on the single result
        // row.
        Cursor cursor = this.getReadableDatabase().rawQuery( "select count(number) from tblNumber", null );
        cursor.moveToFirst();
        String count = cursor.getString(0);
        cursor.close();
        return  count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
