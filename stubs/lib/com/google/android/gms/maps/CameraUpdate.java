package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps), part of the in-memory map that
 * replaces Play services here (see model/LatLng): the new camera, worked out when the map applies it.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition camera, int width, int height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
