// Stand-in for the MapQuest Android maps SDK (com.mapquest.android.maps), which no registry serves.
// It builds on the Google-maps stand-in: a point in microdegrees.
package com.mapquest.android.maps;

public class GeoPoint extends com.google.android.maps.GeoPoint {
    public GeoPoint(int latitudeE6, int longitudeE6) {
        super(latitudeE6, longitudeE6);
    }
}
