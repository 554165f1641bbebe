package androidx.slice;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for AndroidX Slices' Slice (androidx.slice:slice-core): Maven Central does not serve the
 * slice libraries. A slice here is what its ListBuilder was given: its address and its rows.
 */
public final class Slice {

    private final Uri uri;
    private final List<Object> items;

    public Slice(Uri uri, List<?> items) {
        this.uri = uri;
        this.items = new ArrayList<>(items);
    }

    public Uri getUri() {
        return uri;
    }

    public List<Object> getItems() {
        return items;
    }
}
