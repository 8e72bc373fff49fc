// Stand-in for the MapQuest Android maps SDK (com.mapquest.android.maps), built on the Google-maps
// stand-in: adds animateTo and map rotation.
package com.mapquest.android.maps;

public class MapController extends com.google.android.maps.MapController {
    public MapController(MapView mapView) {
        super(mapView);
    }

    public void animateTo(GeoPoint point) {
        // Jumps at once; the SDK animates the move.
        setCenter(point);
    }

    public void setMapRotation(float degrees) {
        mapView.setRotation(degrees);
    }
}
