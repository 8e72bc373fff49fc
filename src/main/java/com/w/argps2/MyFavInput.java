/*
 * Saves a named place. onCreate shows the address, fills the name field with it, and shows the
 * coordinates when hasPoint holds. OK runs save, which checks the name, builds a row, inserts it,
 * and returns RESULT_OK. Cancel finishes without setting a result.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Saves a place as a favourite: shows the given address (editAddr) and point (favPointLat,
 * favPointLon in microdegrees, or " " without one), takes a name and stores a row of
 * table_fav_addr4 as inputCurFav does.
 */
public class MyFavInput extends Activity {
	private EditText nameText;
	private String latE6, lonE6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavinput);
		String addr = getIntent().getStringExtra("editAddr");
		latE6 = getIntent().getStringExtra("favPointLat");
		lonE6 = getIntent().getStringExtra("favPointLon");
		// A missing address becomes "", so the name field starts empty.
		addr = addr == null ? "" : addr.trim();
		((TextView) findViewById(R.id.addressText)).setText(addr);
		nameText = (EditText) findViewById(R.id.addrNameTxtEdit);
		nameText.setText(addr);
		// The coordinates are shown in degrees, e.g. "25033000" shows 25.033.
		if (hasPoint()) {
			((TextView) findViewById(R.id.lat)).setText(getString(R.string.pos_lat_str) + ": " + Integer.parseInt(latE6.trim()) / 1E6);
			((TextView) findViewById(R.id.lon)).setText(getString(R.string.pos_lon_str) + ": " + Integer.parseInt(lonE6.trim()) / 1E6);
		}
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean hasPoint() {
		return latE6 != null && lonE6 != null && latE6.trim().length() > 0 && lonE6.trim().length() > 0;
	}

	private void save() {
		String name = nameText.getText().toString().trim();
		// An empty name, including one of only spaces, gets a prompt and nothing is saved.
		if (name.length() == 0) {
			Toast.makeText(this, getString(R.string.no_address_prompt_str), Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues row = new ContentValues();
		// The name is stored with a trailing space; MyFavorite trims it when reading.
		row.put("addr_name", name + " ");
		row.put("addr_type", "H");
		// Without a point, latitude and longitude are left out of the row. MyFavorite shows no
		// position when latitude reads NULL.
		if (hasPoint()) {
			row.put("latitude", Integer.parseInt(latE6.trim()));
			row.put("longitude", Integer.parseInt(lonE6.trim()));
		}
		SQLiteDatabase db = new FavAddrDatabaseHelper(this).getWritableDatabase();
		db.insert("table_fav_addr4", null, row);
		db.close();
		setResult(RESULT_OK);
		finish();
	}
}
