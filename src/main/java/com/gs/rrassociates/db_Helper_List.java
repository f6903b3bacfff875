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

    public void searchNumber(String actualNumber){
        SQLiteDatabase db = this.getReadableDatabase();
        res = db.rawQuery( actualNumber, null );
        res.moveToLast();
        this.totalRecord = res.getCount();
        res.moveToFirst();
    }

    public void createIndex(){
        res = this.getReadableDatabase().rawQuery( "CREATE INDEX IF NOT EXISTS indexNumber ON tblNumber (number)", null );
    }

    public String getCountNumbers(){
        res = this.getReadableDatabase().rawQuery( "select count(number) from tblNumber", null );
        res.moveToFirst();
        return  res.getString(0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
