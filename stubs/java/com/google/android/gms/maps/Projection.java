// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.Projection):
// places a LatLng on the map view in Web Mercator around the camera target, 256 dp per world
// tile at zoom 0, so the target is at the centre of the view.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public Point toScreenLocation(LatLng location) {
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        double world = 256.0 * density * Math.pow(2, camera.zoom);
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        double dx = (x(location) - x(camera.target)) * world;
        double dy = (y(location) - y(camera.target)) * world;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    private static double x(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
