package com.w.argps2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Builds a fresh row view for each favorite address from fav_addr_list_item.
 */
public class FavAddrListItemAdapter extends
ArrayAdapter<FavAddrListItem> {

	// Constructor
	public FavAddrListItemAdapter(Context context, int textViewResourceId,
	List<FavAddrListItem> objects) {
		super(context, textViewResourceId, objects);

		// Save the layout inflater of the given context
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Will be called for every list item on the screen
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the list item corresponding to the list position
		FavAddrListItem item = getItem(position);

		// Inflate a new list item view every time
		View rowView = mInflater.inflate(R.layout.fav_addr_list_item, null);

		// Show the member variables of the list item in the view
		TextView textView_loc_pos = (TextView) rowView
		.findViewById(R.id.loc_pos);
		// A null string field shows as empty text.
		textView_loc_pos.setText(item.loc_pos);
		TextView textView_loc_name = (TextView) rowView
		.findViewById(R.id.loc_name);
		textView_loc_name.setText(item.loc_name);
		TextView textView_fav_addr = (TextView) rowView
		.findViewById(R.id.fav_addr);
		textView_fav_addr.setText(item.fav_addr);
		TextView textView_loc_desc = (TextView) rowView
		.findViewById(R.id.loc_desc);
		textView_loc_desc.setText(item.loc_desc);

		// Return the view
		return rowView;
	}

	// This field caches the "system service" that holds all 'inflaters'
	// (little smart helper XML text->view converters)
	private LayoutInflater mInflater;
}
