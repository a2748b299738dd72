/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android SDK): the
 * real library needs Google Play services, which no machine here has. Only holds the image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An icon for a marker: a bitmap, a drawable resource id, or the default pin (both unset). */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
