/*
 * Serializable base for the beans below; apply() does nothing unless a subclass overrides it.
 */
package app.model2;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {

    public void apply() {
    }

}
