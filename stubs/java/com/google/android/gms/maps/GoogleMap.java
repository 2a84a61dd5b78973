// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.GoogleMap).
// Draws no tiles: it keeps what the app gives it (markers, camera, map type, listeners,
// info window adapter, my-location flag) so that the app's code runs and tests can read it
// back. The map view it was made for shows a plain colour per map type.
// Stand-in only (no such member in the real API): the public constructor, getMarkers,
// getInfoWindowView, and performMarkerClick / performInfoWindowClick, which play a user's tap
// on a marker or its info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindowView;
    private Marker infoWindowMarker;

    /** A map drawn on view (MapFragment's view; may be null). */
    public GoogleMap(View view) {
        this.view = view;
        showMapType();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    /** Moves at once: there is no animation to wait for. */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        showMapType();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- stand-in only ----

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The view the adapter gave for the info window shown now, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * A tap on marker: its click listener first; unless that returns true, the default of the
     * real map (camera to the marker, info window shown).
     */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        marker.showInfoWindow();
    }

    /** A tap on marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    // ---- the map side of its markers ----

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void infoWindowOpening(Marker marker) {
            for (Marker m : new ArrayList<>(markers)) {
                if (m != marker) m.hideInfoWindow();
            }
            View v = null;
            if (infoWindowAdapter != null) {
                v = infoWindowAdapter.getInfoWindow(marker);
                if (v == null) v = infoWindowAdapter.getInfoContents(marker);
            }
            infoWindowView = v;
            infoWindowMarker = marker;
        }

        @Override
        public void infoWindowClosed(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowView = null;
                infoWindowMarker = null;
            }
        }

        @Override
        public void removed(Marker marker) {
            markers.remove(marker);
        }
    };

    private void showMapType() {
        if (view == null) return;
        view.setBackgroundColor(mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID
                ? Color.rgb(0x3b, 0x5e, 0x3a) : Color.rgb(0xe8, 0xe4, 0xd8));
    }
}
