package app.data.event;

import app.model.ChatStats;
import app.model2.BaseBean;

/**
 * Wraps one ChatStats item so it can be passed as a BaseBean.
 */
public class SingleItemResponse extends BaseBean {

    public ChatStats item;

    public SingleItemResponse(ChatStats item) {
        this.item = item;
    }
}
