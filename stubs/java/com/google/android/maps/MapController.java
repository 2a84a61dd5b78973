// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapController): only a
// type here (the app passes one along but calls none of its members).
package com.google.android.maps;

public final class MapController {
    MapController() {
    }
}
