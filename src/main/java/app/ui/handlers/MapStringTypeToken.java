/*
 * Subclassing TypeToken keeps the generic type at runtime, so Gson can deserialize a JSON object
 * into a Map<String, String>.
 */
package app.ui.handlers;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class MapStringTypeToken extends TypeToken<Map<String, String>> {

    public final MainMapActivity activity;

    public MapStringTypeToken(final MainMapActivity activity) {
        this.activity = activity;
    }
}
