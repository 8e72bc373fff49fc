// Stand-in for the MapQuest Android maps SDK (com.mapquest.android.maps), built on the Google-maps
// stand-in's MapView.
package com.mapquest.android.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends com.google.android.maps.MapView {
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MapController newController() {
        return new MapController(this);
    }

    @Override
    public MapController getController() {
        return (MapController) super.getController();
    }
}
