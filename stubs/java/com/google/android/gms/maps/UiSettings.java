// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.UiSettings):
// keeps the gesture setting the app makes so it can be read back.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }
}
