// Stand-in for the maps library's MapView (a renderer): it draws no map, it
// shows where the camera is as plain text. Only the members MapFragment calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView here, while the library's MapView is a FrameLayout.
 */
public class MapView extends TextView {

    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The map comes into being. */
    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    /** Nothing to redraw in the stand-in. */
    public void onResume() {
    }

    public GoogleMap getMap() {
        return map;
    }
}
