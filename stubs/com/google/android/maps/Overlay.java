// Stand-in for the Google Maps v1 add-on (com.google.android.maps): something drawn over a MapView.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** A tap on the map at this point; true when the overlay handled it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
