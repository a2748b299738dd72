/*
 * Stand-in for com.google.android.gms.maps.model.RuntimeRemoteException (Google Maps Android SDK):
 * the real library needs Google Play services, which no machine here has. Nothing in the stand-ins
 * throws it; the app catches it around place lookups.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

/** Wraps a RemoteException from the (absent) Play services process. */
public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
