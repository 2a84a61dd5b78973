// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Overlay): something drawn
// on a MapView; only a type here.
package com.google.android.maps;

public abstract class Overlay {
}
