/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android SDK): the real
 * library needs Google Play services, which no machine here has. An androidx Fragment whose view is
 * a plain coloured View (nothing is drawn); dragging a finger on it pans the map's camera.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** Holds one GoogleMap for its lifetime, so the camera and markers survive view re-creation. */
public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(0xFFE8E6E1);
        mapView.setOnTouchListener(map::onTouch);
        map.setView(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        map.setView(null);
        super.onDestroyView();
    }

    /** Hands the map to the callback on the main thread, after this call returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }
}
