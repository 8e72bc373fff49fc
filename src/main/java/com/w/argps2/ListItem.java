/*
 * A plain holder for one list row: two bitmaps, two strings and two buttons.
 */
package com.w.argps2;

import android.graphics.Bitmap;
import android.widget.ImageButton;

public class ListItem {
	public Bitmap step_image;
	public Bitmap dir_image;
	public String step_space;
	public String lcmd;
	public ImageButton move_map_image;
	public ImageButton stree_view_image;
	
}
