// Stand-in for the Google Maps v1 add-on (com.google.android.maps): Web-Mercator projection of a
// MapView's centre and zoom onto its pixels.
package com.google.android.maps;

import android.graphics.Point;

/**
 * In the maps add-on Projection is an interface obtained from MapView.getProjection. This stub is
 * a concrete class that reads its MapView's current centre and zoom on each conversion.
 */
public class Projection {
    private static final double EQUATOR_METERS = 40075016.686;
    private final MapView mapView;

    public Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, mapView.zoom);
    }

    private double worldX(int longitudeE6) {
        return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize();
    }

    private double worldY(int latitudeE6) {
        double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) out = new Point();
        GeoPoint c = mapView.center;
        out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(c.getLongitudeE6()) + mapView.getWidth() / 2);
        out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(c.getLatitudeE6()) + mapView.getHeight() / 2);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = mapView.center;
        double wx = worldX(c.getLongitudeE6()) + x - mapView.getWidth() / 2;
        double wy = worldY(c.getLatitudeE6()) + y - mapView.getHeight() / 2;
        double lon = wx / worldSize() * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / EQUATOR_METERS * worldSize());
    }
}
