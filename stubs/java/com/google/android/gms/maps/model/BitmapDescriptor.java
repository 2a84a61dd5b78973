// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.BitmapDescriptor):
// a marker image. Stand-in only: getResourceId, the drawable it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
