// Stand-in for android-mapviewballoons
// (com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay): an ItemizedOverlay on a
// MapView that opens a balloon over a tapped item; onBalloonTap is called when the balloon is
// tapped. Nothing is drawn here.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private final MapView mapView;
    private int balloonBottomOffset;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    /** Lifts the balloon this many pixels above the item's point. */
    public void setBalloonBottomOffset(int pixels) {
        balloonBottomOffset = pixels;
    }

    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }
}
