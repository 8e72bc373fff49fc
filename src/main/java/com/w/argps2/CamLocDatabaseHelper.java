/*
 * Opens the SQLite file CamLocT.db and, the first time it is created, builds the CamLocT table
 * from the CamLoc2 column constants: an autoincrement id, text name and limit fields, DOUBLE
 * coordinates and two INTEGER direction values.
 */
package com.w.argps2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.w.argps2.CamLocDatabase.CamLoc2;

public class CamLocDatabaseHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "CamLocT.db";
    /**
     * Raising this number makes the platform call onUpgrade, which is empty, so the existing table
     * would be kept unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    
    CamLocDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs only when the database file does not yet exist, so later edits to this schema do
    	// not reach an existing install.
    	db.execSQL("CREATE TABLE " + CamLoc2.CAM_LOC_TABLE_NAME + " ("
                + CamLoc2._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + CamLoc2.LOC_NO + " TEXT,"
                + CamLoc2.LOC_NAME + " TEXT,"
                + CamLoc2.DIR_NAME + " TEXT,"
                + CamLoc2.LOCATION_LAT + " DOUBLE, "
                + CamLoc2.LOCATION_LNG + " DOUBLE, "
                + CamLoc2.SPEED_LIMIT + " TEXT,"
                + CamLoc2.DIR_VALUE1 + " INTEGER, "
                + CamLoc2.DIR_VALUE2 + " INTEGER, "
                + CamLoc2.LIMIT_TYPE + " TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
    }  
}
