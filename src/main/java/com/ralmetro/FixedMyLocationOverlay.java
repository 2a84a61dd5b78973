package com.ralmetro;

import com.google.android.maps.Overlay;

/**
 * The overlay that marked the player's own location on the old (Maps v1) play screen. Map keeps a
 * field of this type; the Maps v2 map shows the location itself (setMyLocationEnabled), so nothing
 * is drawn here.
 */
public class FixedMyLocationOverlay extends Overlay {
}
