/*
 * Answers search-suggestion queries from a private table of past destination addresses, and adds
 * matching contact entries when the typed text is longer than one character. The database handle
 * is static and shared: onCreate opens it, and addHistory reopens it when it is missing or points
 * to another context's file, then inserts rows directly rather than through the provider. query
 * checks that no selection, arguments or sort order were passed and reads the search text from the
 * URI's last path segment. It returns a MatrixCursor shaped by COLUMNS; writes through the
 * resolver are unsupported.
 */
package com.w.driving;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.Log;

public class HistorySuggestProvider extends ContentProvider {

	/**
	 * Read once when sURIMatcher is built during class initialization, so assigning a new value
	 * later does not change which URIs match.
	 */
	public static String AUTHORITY = "navstarterhistory2";
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	/**
	 * Declared after AUTHORITY, so static initialization runs buildUriMatcher with the authority
	 * already set.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
    /**
     * The history database, opened in onCreate; the main screen adds to it through addHistory.
     */
    private static SQLiteDatabase db = null;
	private static String dbase = "NavStarter";
	/**
	 * The table has one column, address, with no key or uniqueness constraint.
	 */
	private static String dbTable = "ARGPS";
    
	/**
	 * Each code is registered twice: for the bare path, and for the path with one extra segment
	 * that carries the typed text or the shortcut id.
	 */
	private static UriMatcher buildUriMatcher() {
	    UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
	            SEARCH_SUGGEST);
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
	            SEARCH_SUGGEST);
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
	            SHORTCUT_REFRESH);
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
	            SHORTCUT_REFRESH);
	    return matcher;
	}

	@Override
	public boolean onCreate() {
		open(getContext());
		return true;
	}

	/** Opens the history database of this context, creating its table when missing. */
	private static void open(Context context) {
		db = context.openOrCreateDatabase(dbase, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS makes repeated opens harmless, since both onCreate and addHistory may call
		// open.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + dbTable + " (address TEXT)");
	}

	/** Keeps a destination that the main screen navigates to, for the suggestions. */
	public static void addHistory(Context context, String address) {
		// Reopens when onCreate has not run yet in this process, or when the open handle's file
		// differs from the given context's database path.
		if (db == null || !db.getPath().equals(context.getDatabasePath(dbase).getPath())) open(context);
		ContentValues row = new ContentValues();
		row.put("address", address);
		// No duplicate check is made, so an address added twice is stored twice; getSuggestions
		// collapses these with its distinct query.
		db.insert(dbTable, null, row);
	}
	/**
	 * The address itself fills the _id slot as well as the intent data, as the columnValuesOf
	 * methods show.
	 */
	private static final String[] COLUMNS = {
	    "_id",  // must include this column
	    SearchManager.SUGGEST_COLUMN_TEXT_1,
	    SearchManager.SUGGEST_COLUMN_INTENT_DATA
	};

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
    		String[] selectionArgs, String sortOrder) {
		// Filtering comes only from the URI path, so any caller-supplied selection, arguments or
		// ordering is rejected instead of ignored.
		if (!TextUtils.isEmpty(selection)) {
	        throw new IllegalArgumentException("selection not allowed for " + uri);
	    }
	    if (selectionArgs != null && selectionArgs.length != 0) {
	        throw new IllegalArgumentException(
	                "selectionArgs not allowed for " + uri);
	    }
	    if (!TextUtils.isEmpty(sortOrder)) {
	        throw new IllegalArgumentException("sortOrder not allowed for " + uri);
	    }
	    switch (sURIMatcher.match(uri)) {
	        case SEARCH_SUGGEST:
	            String query = null;
	            // A URI ending in search_suggest_query/main has two segments, giving query "main";
	            // the bare path has one, leaving query null.
	            if (uri.getPathSegments().size() > 1) {
	            	query = uri.getLastPathSegment().toLowerCase();
	            }
	            return getSuggestions(query, projection);
	        case SHORTCUT_REFRESH:
	            String shortcutId = null;
	            if (uri.getPathSegments().size() > 1) {
	                shortcutId = uri.getLastPathSegment();
	            }
	            return refreshShortcut(shortcutId, projection);
	        default:
	            throw new IllegalArgumentException("Unknown URL " + uri);
	    }
	}
	
	private Cursor getSuggestions(String query, String[] projection) {
	    // Every row added must match COLUMNS above
		String queryLc = query == null ? "" : query.toLowerCase();
		        
	    String[] columns = {"address"};
	    
	    // With queryLc "main" the pattern is %main%, which matches "12 Main St", as SQLite's LIKE
	    // ignores ASCII case; a null query gives %%, listing every non-null address. The distinct
	    // flag folds repeated rows into one.
	    Cursor c = db.query(
	    		true, 
	    		dbTable, 
	    		columns, 
	    		"address LIKE ?", 
	    		new String[] {"%" + queryLc + "%"}, 
	    		null, 
	    		null, 
	    		null, 
	    		null
	    		);
	    MatrixCursor cursor = new MatrixCursor(COLUMNS);

	    // Throws if the column is absent, which the projection above rules out.
	    int cAddress = c.getColumnIndexOrThrow("address");
	                
	    while(c.moveToNext()) { 
	          cursor.addRow(columnValuesOfWord(
	        		  c.getString(cAddress)));
	    }
	    c.close();
	    
	    // Contacts are searched only for text longer than one character: "a" returns history
	    // alone, while "ab" also appends contact rows after all the history rows.
	    if (query != null && query.length() > 1){
	    
	    	Log.i("NavStarter","start contact query");
		    Cursor c2 = getContext().getContentResolver().query(
		    		Contacts.ContactMethods.CONTENT_URI,
		    		new String[] {"display_name", "person", "kind", "data", "type", "aux_data"},
		    		"kind=2 AND (display_name LIKE ? OR data LIKE ?)",
		    		new String[] {"%" + queryLc + "%", "%" + queryLc + "%"},
		    		null
		    		);
	
		    while (c2.moveToNext()){
		    	String entryName = c2.getString(c2.getColumnIndexOrThrow("display_name"));
		    	String entryAddress = c2.getString(c2.getColumnIndexOrThrow("data"));
		    	Log.i("NavStarter","Entry: " + entryName + " " + entryAddress);
		    	// Rows with a null data value are skipped, since that value becomes both the row
		    	// id and the intent data.
		    	if (entryAddress == null) continue;
		    	
		    	cursor.addRow(columnValuesOfContact(entryName, entryAddress));
		    }
		    c2.close();
		    
		    return cursor;
	    }
	    
	    return cursor;
	}
	
	/**
	 * Builds a row in COLUMNS order: id and intent data are the address, and the shown text is
	 * prefixed "History: ".
	 */
	private Object[] columnValuesOfWord(String word) {
	    return new String[] {word, "History: " + word, word};
	}
	/**
	 * For name "Ann" and address "1 Elm Rd" the shown text is "Contact: Ann - 1 Elm Rd"; id and
	 * intent data are the address.
	 */
	private Object[] columnValuesOfContact(String name, String address) {
	    return new String[] {address, "Contact: " + name + " - " + address, address};
	}

	/**
	 * Returns null for every shortcut id, so shortcuts are never refreshed.
	 */
	private Cursor refreshShortcut(String shortcutId, String[] projection) {
	    // Shortcuts are not refreshed
	    return null;
	}

	/**
	 * Uses the same matcher as query, so the same URIs that query rejects also throw here.
	 */
	@Override
	public String getType(Uri uri) {
		String s;
	    switch (sURIMatcher.match(uri)) {
	        case SEARCH_SUGGEST:
	            s= SearchManager.SUGGEST_MIME_TYPE;
	            break;
	        case SHORTCUT_REFRESH:
	            s= SearchManager.SHORTCUT_MIME_TYPE;
	            break;
	        default:
	            throw new IllegalArgumentException(
	                    "Unknown URL " + uri);
	    }
	    return s;
	}

	/**
	 * History rows reach the table only through addHistory, so insert, delete and update all
	 * throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}	
}
