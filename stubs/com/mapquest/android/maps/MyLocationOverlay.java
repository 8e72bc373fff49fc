// Stand-in for the MapQuest Android maps SDK (com.mapquest.android.maps), built on the Google-maps
// stand-in: adds the first-fix callback and following the driver.
package com.mapquest.android.maps;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends com.google.android.maps.MyLocationOverlay {
    private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
    private boolean following;

    public MyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }

    public GeoPoint getMyLocation() {
        com.google.android.maps.GeoPoint p = fixPoint();
        return p == null ? null : new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
    }

    public boolean runOnFirstFix(Runnable runnable) {
        if (fix != null) {
            runnable.run();
            return true;
        }
        onFirstFix.add(runnable);
        return false;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (following) mapView.getController().setCenter(getMyLocation());
        for (Runnable runnable : new ArrayList<Runnable>(onFirstFix)) runnable.run();
        onFirstFix.clear();
    }
}
