// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.OnMapReadyCallback):
// the callback that MapFragment.getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
