package com.google.android.gms.maps.model;

import android.os.RemoteException;

/*
 * Stand-in for Google Maps' RuntimeRemoteException (play-services-maps), part of the in-memory map
 * that replaces Play services here (see LatLng).
 */
public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
