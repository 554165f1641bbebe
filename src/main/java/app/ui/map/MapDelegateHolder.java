/*
 * Holds a map Projection in a public field for other code.
 */
package app.ui.map;

import com.google.android.gms.maps.Projection;

public class MapDelegateHolder {

    public Projection delegate;

    public MapDelegateHolder(Projection delegate) {
        this.delegate = delegate;
    }
}
