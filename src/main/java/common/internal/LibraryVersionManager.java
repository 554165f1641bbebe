/*
 * Holds one shared instance with a concurrent map from string keys to version strings, plus a
 * default Version built with an empty value.
 */
package common.internal;

import java.util.concurrent.ConcurrentHashMap;

public class LibraryVersionManager {
    public static final Version DEFAULT_VERSION = new Version("LibraryVersion", "");
    public static LibraryVersionManager INSTANCE = new LibraryVersionManager();

    public ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();
}
