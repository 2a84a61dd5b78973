// Stand-in for Google Play services Maps v2 (com.google.android.gms.maps.MapFragment): a
// framework Fragment (layouts place it with <fragment android:name=...>) whose view is a plain
// coloured FrameLayout. getMapAsync hands the callback this fragment's one GoogleMap on the
// main thread, once the view exists, posted as the real one does (so an activity that asks in
// onCreate gets the map after onCreate has finished).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
