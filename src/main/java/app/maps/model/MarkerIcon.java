package app.maps.model;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import g.a.b.b.g.j_2;

import common.internal.s;
import j.c.a.c.j.m.f;

public class MarkerIcon {
    
    public Bitmap bitmap;
    
    public MarkerIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    /**
     * Builds a marker descriptor from the bitmap. A RemoteException is rethrown unchecked as
     * RuntimeRemoteException.
     */
    public j.c.a.c.l.i.a toDescriptor() {
        Bitmap bitmap = this.bitmap;
        try {
            f factory = j_2.f;
            s.m(factory, "IBitmapDescriptorFactory is not initialized");
            j.c.a.c.g.b wrapper = factory.zza(bitmap);
            return new j.c.a.c.l.i.a(wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
