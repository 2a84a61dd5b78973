// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.model.Marker):
// a marker on a GoogleMap keeping its position, icon, title, snippet, tag, visibility and
// whether its info window is shown. Each addMarker call makes a new Marker; equality is
// identity, as for the real one (usable as a HashMap key).
// Stand-in only: getIcon (the image the marker was added with), and Host with the public
// constructor, through which GoogleMap (another package) keeps its side.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Stand-in only: the map side of a marker, given by GoogleMap.addMarker. */
    public interface Host {
        /** Before this marker's info window opens: close any other, make the window's view. */
        void infoWindowOpening(Marker marker);

        void infoWindowClosed(Marker marker);

        void removed(Marker marker);
    }

    private final Host map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible;
    private Object tag;
    private boolean removed;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker. */
    public Marker(Host map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
    }

    /** Opens this marker's info window (a removed or hidden marker shows none). */
    public void showInfoWindow() {
        if (removed || !visible) return;
        map.infoWindowOpening(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        if (!infoWindowShown) return;
        infoWindowShown = false;
        map.infoWindowClosed(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Takes the marker off its map. */
    public void remove() {
        if (removed) return;
        hideInfoWindow();
        removed = true;
        map.removed(this);
    }
}
