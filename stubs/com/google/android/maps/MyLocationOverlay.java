// Stand-in for the Google Maps v1 add-on (com.google.android.maps): the driver's position, fed by the
// LocationManager's fixes between enableMyLocation and disableMyLocation, drawn as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener {
    protected final MapView mapView;
    private final LocationManager locationManager;
    protected Location fix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns true even when no provider is enabled and nothing gets registered, whereas the maps
     * add-on's enableMyLocation returns false when it could not enable any location source.
     */
    public boolean enableMyLocation() {
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
        return true;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    protected GeoPoint fixPoint() {
        return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (fix == null) return;
        Point p = mapView.getProjection().toPixels(fixPoint(), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p.x, p.y, 8, paint);
    }

    @Override
    public void onLocationChanged(Location location) {
        fix = location;
        mapView.postInvalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
