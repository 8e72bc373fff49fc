// Stand-in for the MapQuest Android maps SDK (com.mapquest.android.maps), built on the Google-maps
// stand-in: an overlay drawn on a MapQuest MapView.
package com.mapquest.android.maps;

import android.graphics.Canvas;

public abstract class Overlay extends com.google.android.maps.Overlay {
    @Override
    public final void draw(Canvas canvas, com.google.android.maps.MapView mapView, boolean shadow) {
        draw(canvas, (MapView) mapView, shadow);
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
