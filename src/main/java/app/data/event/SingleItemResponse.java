package app.data.event;

import app.model.AutoLocalizationSettings;
import app.model2.BaseBean;

/**
 * Wraps one AutoLocalizationSettings item so it can be passed as a BaseBean.
 */
public class SingleItemResponse extends BaseBean {

    public AutoLocalizationSettings item;

    public SingleItemResponse(AutoLocalizationSettings item) {
        this.item = item;
    }
}
