// Stand-in for the maps library's UiSettings (a renderer): the stand-in map has
// no gestures or buttons, so these switches change nothing. MapFragment's calls don't show which
// four switches they are, so they keep the names a to d.
package com.google.android.gms.maps;

public class UiSettings {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void d(boolean enabled) {
    }
}
