// Stand-in for the Google Maps v1 add-on (com.google.android.maps.ItemizedOverlay): a list of
// items drawn with one marker image. Subclasses give size() and createItem(i); populate() reads
// the items in again after the list changes.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the drawable's bounds so that its bottom centre is on the point. */
    protected static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) items.add(createItem(i));
    }

    public final Item getItem(int position) {
        return items.get(position);
    }
}
