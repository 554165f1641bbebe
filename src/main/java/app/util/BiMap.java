/*
 * Pairs a forward map with a reverse map. get and values read only the forward map, and callers
 * fill both maps directly.
 */
package app.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BiMap<T, H> {
    public Map<T, H> forward = new HashMap<>();
    public Map<H, T> reverse = new HashMap<>();

    public H get(T key) {
        return this.forward.get(key);
    }

    public Collection<H> values() {
        return this.forward.values();
    }
}
