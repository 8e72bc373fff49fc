// Stand-in for the MapQuest Android maps SDK (com.mapquest.android.maps), built on the Google-maps stand-in.
package com.mapquest.android.maps;

public abstract class MapActivity extends com.google.android.maps.MapActivity {
}
