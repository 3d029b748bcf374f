// Stand-in for the maps library's MapView (a renderer, not served here): it draws no map, it
// shows where the camera is as plain text. Only the members MapFragment calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {

    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** onCreate: the map comes into being. */
    public void a(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    /** onResume: nothing to redraw in the stand-in. */
    public void a() {
    }

    public GoogleMap getMap() {
        return map;
    }
}
