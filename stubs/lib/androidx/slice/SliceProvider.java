package androidx.slice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/*
 * Stand-in for AndroidX Slices' SliceProvider (androidx.slice:slice-core, not served by Maven
 * Central): a content provider whose slices are bound through onBindSlice; it serves no rows.
 */
public abstract class SliceProvider extends ContentProvider {

    public abstract boolean onCreateSliceProvider();

    /**
     * Unlike AndroidX's SliceProvider, which serves slice hosts' bind requests through call(),
     * this stub leaves call() as is, so onBindSlice runs only when invoked directly.
     */
    public abstract Slice onBindSlice(Uri sliceUri);

    public Uri onMapIntentToUri(Intent intent) {
        throw new UnsupportedOperationException("This provider has not implemented intent to uri mapping");
    }

    @Override
    public final boolean onCreate() {
        return onCreateSliceProvider();
    }

    @Override
    public final String getType(Uri uri) {
        return "vnd.android.slice";
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
