package app.model;

import java.io.Serializable;

public abstract class AbstractEventItem implements Serializable {
    /**
     * May be null; AlertLocationPoint always sets it to null.
     */
    public Double value;

    /**
     * The event's record id and position; null coordinates mean no position.
     */
    public int id;
    public Double latitude;
    public Double longitude;
}
