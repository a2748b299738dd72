/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android SDK): the real library
 * needs Google Play services, which no machine here has. This map draws nothing; it keeps its
 * camera, markers, polylines and map type, and calls the camera listeners on the main thread when
 * the camera moves: moveCamera/animateCamera call onCameraMoveStarted(REASON_DEVELOPER_ANIMATION)
 * before they return and post the rest (the move and onCameraIdle); a finger dragging the
 * SupportMapFragment's view starts a REASON_GESTURE move that pans the target.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map handed out by SupportMapFragment.getMapAsync. Use it on the main thread only. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Used for camera maths until the map's view has been laid out. */
    private static final float DEFAULT_WIDTH_DP = 320f;
    private static final float DEFAULT_HEIGHT_DP = 480f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;

    private View view;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once after the started(REASON_DEVELOPER_ANIMATION) callback; idle follows on the main thread. */
    public void moveCamera(CameraUpdate update) {
        fireMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camera = apply(update);
        mainHandler.post(this::fireIdle);
    }

    /** Calls started at once, then moves on the main thread shortly after (the "animation" has no frames) and calls idle. */
    public void animateCamera(CameraUpdate update) {
        fireMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mainHandler.post(() -> {
            camera = apply(update);
            fireIdle();
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Called by SupportMapFragment with the view that stands for the map. */
    void setView(View view) {
        this.view = view;
    }

    /**
     * Touches on the map view: a drag beyond the touch slop starts a REASON_GESTURE move that pans
     * the target with the finger; lifting the finger ends it with onCameraIdle.
     */
    boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!uiSettings.isScrollGesturesEnabled()) {
                    return true;
                }
                if (!dragging) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
                        return true;
                    }
                    dragging = true;
                    fireMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                panBy(event.getX() - lastX, event.getY() - lastY, v.getResources().getDisplayMetrics().density);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    fireIdle();
                }
                return true;
            default:
                return true;
        }
    }

    /** The content follows the finger, so the target moves the other way. */
    private void panBy(float dxPx, float dyPx, float density) {
        double degreesPerDp = 360.0 / (256.0 * Math.pow(2.0, camera.zoom));
        LatLng target = camera.target;
        LatLng moved = new LatLng(target.latitude + dyPx / density * degreesPerDp,
                target.longitude - dxPx / density * degreesPerDp);
        camera = new CameraPosition(moved, camera.zoom, camera.tilt, camera.bearing);
    }

    private CameraPosition apply(CameraUpdate update) {
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return update.move.apply(camera, view.getWidth(), view.getHeight(),
                    view.getResources().getDisplayMetrics().density);
        }
        return update.move.apply(camera, DEFAULT_WIDTH_DP, DEFAULT_HEIGHT_DP, 1f);
    }

    private void fireMoveStarted(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void fireIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }
}
