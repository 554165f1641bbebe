/*
 * Records one notification log entry by sending an id, sender, message and the details of the
 * notified person, ignoring the reply content.
 */
package app.request;

import app.model.NotificationPerson;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class NotificationLogRequest extends Request2 {

    public long id;
    public NotificationPerson device;
    public String message;
    public String sender;

    public NotificationLogRequest(long id, NotificationPerson device, String message, String sender) {
        this.id = id;
        this.device = device;
        this.message = message;
        this.sender = sender;
    }

    @Override
    public String toMessage() {
        // Dots are stripped from the message, so "a.b." becomes "ab", and a null message is sent
        // as an empty string; device and its personType must be non-null.
        return buildMessage(id, sender, message != null ? message.replace(".","") : "", 1, device.personType.getCode(),
                device.personId, device.firstName, device.lastName, device.phone);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDBRR_nel";
    }
}
