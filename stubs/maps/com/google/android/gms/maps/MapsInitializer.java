// Stand-in for the maps library's MapsInitializer: the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * Does nothing here, while the library's initializer readies its classes for use.
     */
    public static void initialize(Context context) {
    }
}
