// Stand-in for the Google Maps v1 add-on (com.google.android.maps): a map view without tiles. It keeps
// its centre, zoom and satellite flag, draws a plain background and then its overlays in order, and
// hands a tap to its overlays' onTap.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 15;
    private boolean satellite;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = newController();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected MapController newController() {
        return new MapController(this);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    /**
     * Ignored here; the add-on shows zoom buttons when this is on.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** A tap becomes a GeoPoint through the Projection and goes to the overlays, top-most first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is used, so dragging never pans this map, unlike the add-on's.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(point, this)) return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(232, 228, 216));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }
}
