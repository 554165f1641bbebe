/*
 * Builds an actualize request for one trackable object. toMessage sends the object's id made
 * non-negative with Math.abs, and getCommand picks the command by whether the object is a
 * GpsTracker. parseResponse ignores the reply and returns the shared EmptyBean.EMPTY.
 */
package app.request;

import app.model.TrackableObject;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class ActualizeRequest extends Request2 {
    public TrackableObject tracker;
    public ActualizeRequest(TrackableObject tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public String toMessage()
    {
        long id = tracker.getId();
        return buildMessage(Math.abs(id));
    }

    @Override
    public String getCommand()
    {
        if (tracker instanceof GpsTracker) {
            return "GJDVIP_tf";
        }
        return "GJDVIP_co";
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        return EmptyBean.EMPTY;
    }

    @Override
    public int getDialogMessageRes()
    {
        return R.string.dialog_connectingWithServer_actualizing;
    }
}
