/*
 * Response callback that casts the reply to EmptyBean and does nothing else, so a reply of any
 * other type fails with ClassCastException.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

public class EmptyResponseHandler extends ResultCallbackAdapter {
    public EmptyResponseHandler(PulseCheckFragment pulseCheckFragment) {
    }

    @Override
    public void onResponse(BaseBean baseData) {
        EmptyBean responseObject = (EmptyBean) baseData;
    }
}
