/*
 * A BaseBean with no fields and an empty constructor, so it carries no data.
 */
package app.data.event;

import app.model2.BaseBean;

public class AckResponse extends BaseBean {

    public AckResponse() {
        // intentionally left blank
    }

}
