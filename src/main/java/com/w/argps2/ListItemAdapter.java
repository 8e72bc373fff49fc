package com.w.argps2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Builds a fresh row view for each route step from list_item, showing two bitmaps and two text
 * fields.
 */
public class ListItemAdapter extends
ArrayAdapter<ListItem> {

	// Constructor
	public ListItemAdapter(Context context, int textViewResourceId,
	List<ListItem> objects) {
		super(context, textViewResourceId, objects);

		// Save the layout inflater of the given context
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Will be called for every list item on the screen
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the list item corresponding to the list position
		ListItem item = getItem(position);

		// Inflate a new list item view every time
		View rowView = mInflater.inflate(R.layout.list_item, null);
		ImageView image_step_image = (ImageView)rowView.findViewById(R.id.step_image);
		image_step_image.setImageBitmap(item.step_image);
		ImageView image_dir_image =(ImageView)rowView.findViewById(R.id.dir_image);
		image_dir_image.setImageBitmap(item.dir_image);
		
		// Show the member variables of the list item in the view
		
		TextView textView_lcmd = (TextView) rowView
		.findViewById(R.id.lcmd);
		textView_lcmd.setText(item.lcmd);
		TextView textView_step_space = (TextView) rowView
		.findViewById(R.id.step_space);
		textView_step_space.setText(item.step_space);
	
		// Return the view
		return rowView;
	}

	// This field caches the "system service" that holds all 'inflaters'
	// (little smart helper XML text->view converters)
	private LayoutInflater mInflater;
}
