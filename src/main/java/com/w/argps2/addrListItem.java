/*
 * Plain data holder grouping an address string with three ImageButton references; it has no
 * behavior.
 */
package com.w.argps2;

import android.widget.ImageButton;

public class addrListItem {
	public String addr;
	public ImageButton addr_edit_image;
	public ImageButton addr_favirate_image;
	public ImageButton addr_start_nav_image;
}
