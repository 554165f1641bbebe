package app.core.base.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Entries cached for the logged-in user; emptied on logout.
 */
public class EntryCache {

    public Map<Object, Object> entries = new HashMap<>();

    public int count;
}
