package app.model;

import java.io.Serializable;

public abstract class AbstractEventItem implements Serializable {
    /**
     * May be null; AlertLocationPoint always sets it to null.
     */
    public Double value;
}
