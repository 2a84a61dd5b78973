/*
 * A map overlay item that also carries an integer clue id, so the item can be matched back to its
 * clue.
 */
package com.ralmetro;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MyOverlayItem extends OverlayItem{

    private int clueID;
    
    public MyOverlayItem(GeoPoint point, String title, String snippet, int clueID) {
        super(point, title, snippet);
        this.clueID = clueID;
    }

    public int getClueID() {
        return clueID;
    }


}
