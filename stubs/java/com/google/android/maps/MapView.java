// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapView): a plain view
// (the app keeps one only as a field; its maps are drawn by the Maps v2 stand-in).
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
