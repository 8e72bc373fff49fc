/*
 * Opens the SQLite file fav_addr4.db and creates table_fav_addr4 on first use, with an
 * autoincrement id, four text fields and two coordinate columns.
 */
package com.w.argps2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavAddrDatabaseHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "fav_addr4.db";
    private static final int DATABASE_VERSION = 1;
    
    FavAddrDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The coordinates are declared INTEGER, unlike the DOUBLE columns in the camera table;
    	// under SQLite's integer affinity a fractional value that cannot convert exactly is still
    	// kept as a real.
    	db.execSQL("CREATE TABLE " + FavAddrDatabase.FavAddr.FAV_ADDR_TABLE_NAME + " ("
                + FavAddrDatabase.FavAddr._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + FavAddrDatabase.FavAddr.LOC_NAME + " TEXT,"
                + FavAddrDatabase.FavAddr.ADDR_NAME + " TEXT,"
                + FavAddrDatabase.FavAddr.ADDR_TYPE+ " TEXT,"
                + FavAddrDatabase.FavAddr.LOC_DESC + " TEXT,"
                + FavAddrDatabase.FavAddr.LOCATION_LAT + " INTEGER, "
                + FavAddrDatabase.FavAddr.LOCATION_LNG + " INTEGER );");
    }

    /**
     * Empty, so raising the version keeps the existing table without any migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
    }
    
}
