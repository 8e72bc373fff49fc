package com.w.argps2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Builds a row of the destination list from addr_list_item: the address and its navigate,
 * favourite and edit buttons, whose android:onClick handlers live in VoiceRecognition.
 */
public class addrListItemAdapter extends ArrayAdapter<addrListItem> {

	public addrListItemAdapter(Context context, int textViewResourceId, List<addrListItem> objects) {
		super(context, textViewResourceId, objects);
		// android:onClick in a row looks up its handler on this context, so the adapter needs the
		// activity that defines those handlers.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and sets only its address text.
		View rowView = mInflater.inflate(R.layout.addr_list_item, null);
		((TextView) rowView.findViewById(R.id.addr)).setText(getItem(position).addr);
		return rowView;
	}

	private LayoutInflater mInflater;
}
