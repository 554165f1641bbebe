/*
 * Serializable holder whose nested EventType maps value 0 to IN and 1 to OUT; getByValue returns
 * null for any other value.
 */
package pl.fenlalia.gjd.beans;

import java.io.Serializable;

public class PlaceEvent implements Serializable {

    public enum EventType {
        IN(0), OUT(1);

        public int mValue;

        EventType(int value) {
            mValue = value;
        }

        public static EventType getByValue(int value) {
            for (EventType eventType : EventType.values()) {
                if (eventType.mValue == value)
                    return eventType;
            }
            return null;
        }
    }

}
