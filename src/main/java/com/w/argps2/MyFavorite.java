/*
 * Manages the list of saved places. load rereads the table into two lists that share one index,
 * items for the adapter and rowIds for the _id values, and then refreshes the list. load runs on
 * create, after inputCurFav returns, and after each delete. The row buttons turn their view into
 * that shared index with getPositionForView.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favourite places of table_fav_addr4. A row's OK button answers FAV_ADDR, the place's
 * addr_name; its delete button removes the row; the add button saves the current position through
 * inputCurFav.
 */
public class MyFavorite extends Activity {
	private static final int ADD_CURRENT = 1;
	private final List<FavAddrListItem> items = new ArrayList<FavAddrListItem>();
	/**
	 * The index in rowIds matches the index in items, which is how a delete finds the row's _id.
	 */
	private final List<Long> rowIds = new ArrayList<Long>();
	private FavAddrListItemAdapter adapter;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_addr);
		list = (ListView) findViewById(R.id.fav_addr_list);
		adapter = new FavAddrListItemAdapter(this, R.layout.fav_addr_list_item, items);
		list.setAdapter(adapter);
		findViewById(R.id.fav_add_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MyFavorite.this, inputCurFav.class), ADD_CURRENT);
			}
		});
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result, including a cancel.
		load();
	}

	private void load() {
		items.clear();
		rowIds.clear();
		SQLiteDatabase db = new FavAddrDatabaseHelper(this).getReadableDatabase();
		// Sorted by _id, so the list order stays the same between loads.
		Cursor c = db.rawQuery("select _id,addr_name,latitude,longitude,loc_name,loc_desc from table_fav_addr4 order by _id", null);
		while (c.moveToNext()) {
			FavAddrListItem item = new FavAddrListItem();
			item.loc_name = c.getString(1).trim();
			// A NULL latitude gives an empty position. Otherwise it shows "lat,lon" in degrees,
			// e.g. 25033000 and 121564500 give "25.033,121.5645".
			item.loc_pos = c.isNull(2) ? "" : c.getInt(2) / 1E6 + "," + c.getInt(3) / 1E6;
			item.fav_addr = c.getString(4);
			item.loc_desc = c.getString(5);
			items.add(item);
			rowIds.add(c.getLong(0));
		}
		c.close();
		db.close();
		adapter.notifyDataSetChanged();
	}

	/** A row's OK button (android:onClick in fav_addr_list_item). */
	public void btnFavOkClick(View v) {
		// Returns the trimmed addr_name of the button's row.
		setResult(RESULT_OK, new Intent().putExtra("FAV_ADDR", items.get(list.getPositionForView(v)).loc_name));
		finish();
	}

	/** A row's delete button (android:onClick in fav_addr_list_item). */
	public void btnFavDelClick(View v) {
		SQLiteDatabase db = new FavAddrDatabaseHelper(this).getWritableDatabase();
		// Deletes by the row's _id as a bound argument, then reloads so both lists stay aligned
		// with the table.
		db.delete("table_fav_addr4", "_id=?", new String[] {Long.toString(rowIds.get(list.getPositionForView(v)))});
		db.close();
		load();
	}
}
