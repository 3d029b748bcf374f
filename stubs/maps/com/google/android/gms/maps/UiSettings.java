// Stand-in for the maps library's UiSettings (a renderer, not served here): the stand-in map has
// no gestures or buttons, so these switches change nothing.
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
