/*
 * A plain holder for one favourite address row shown by FavAddrListItemAdapter.
 */
package com.w.argps2;

import android.widget.ImageButton;

public class FavAddrListItem {
	public String loc_pos;
	public String loc_name;
	public String fav_addr;
	public String loc_desc;
	public ImageButton addr_ok_image;
	public ImageButton addr_del_image;
	
}
