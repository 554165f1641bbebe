/*
 * Gson type token that captures Map<Long, TrackerDevice>, so that JSON can be parsed into that
 * generic map type.
 */
package app.ui.handlers;

import com.google.gson.reflect.TypeToken;

import app.model.TrackerDevice;

import java.util.Map;

public class LongKeyedMapTypeToken extends TypeToken<Map<Long, TrackerDevice>> {
    public LongKeyedMapTypeToken(DeviceMapLoader loader) {
    }
}
