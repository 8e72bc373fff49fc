/*
 * Holds the table name and column names for the location table, so that the CREATE TABLE in
 * CamLocDatabaseHelper and code reading the table share one set of strings.
 */
package com.w.argps2;

import android.provider.BaseColumns;

public class CamLocDatabase {
	
    private CamLocDatabase() {}
    
    /**
     * Implementing BaseColumns adds the _ID column name, which the helper uses as the
     * autoincrement primary key.
     */
    public static final class CamLoc2 implements BaseColumns {
        private CamLoc2() {}   
        // table name
        public static final String CAM_LOC_TABLE_NAME = "CamLocT";

        // table columns
        public static final String LOC_NO="loc_no";        
        public static final String LOC_NAME="name";
        public static final String DIR_NAME="dir_name";
        public static final String LOCATION_LAT = "lat";
        public static final String LOCATION_LNG = "lon";
        public static final String SPEED_LIMIT="speed_limit";
        public static final String DIR_VALUE1="dir_value1";
        public static final String DIR_VALUE2="dir_value2";
        public static final String LIMIT_TYPE = "limit_type";
    }
}
