/*
 * Holds the table and column names for the favourite address store; FavAddrDatabaseHelper builds
 * its schema from these constants.
 */
package com.w.argps2;

import android.provider.BaseColumns;

public class FavAddrDatabase {
	
    private FavAddrDatabase() {}

    public static final class FavAddr implements BaseColumns {
        // This class cannot be instantiated
        private FavAddr() {}

        // table name
        public static final String FAV_ADDR_TABLE_NAME = "table_fav_addr4";

        // table columns
        public static final String LOC_NAME = "loc_name";
        public static final String ADDR_NAME = "addr_name";
        public static final String ADDR_TYPE = "addr_type";
        /**
         * The coordinate columns here are named latitude and longitude, unlike lat and lon in the
         * camera table.
         */
        public static final String LOCATION_LAT = "latitude";
        public static final String LOCATION_LNG = "longitude";
        public static final String LOC_DESC = "loc_desc";
        
    }

}
