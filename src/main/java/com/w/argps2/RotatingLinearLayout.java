package com.w.argps2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws its content turned by -bearing about its centre, so that a map inside
 * it points the way the driver faces (used below API 14 in place of View.setRotation).
 */
public class RotatingLinearLayout extends LinearLayout {
	private float bearing;

	public RotatingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore limit the rotation to the children. A bearing of 90 turns the content
		// 90° counter-clockwise.
		canvas.save();
		canvas.rotate(-bearing, getWidth() / 2f, getHeight() / 2f);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
