// Stand-in for the maps library's on-loaded callback interface, under the name MapReadyCallback
// implements.
package com.google.android.gms.maps;

public interface e {
    void a();
}
