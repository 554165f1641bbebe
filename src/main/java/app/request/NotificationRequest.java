/*
 * Sends one notification with a person type code, priority, recipient, subject, title and body
 * under an id, showing the saving message and ignoring the reply content.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.NotificationPersonTypeEnum;
import pl.fenlalia.gjd_zwd.R;

public class NotificationRequest extends Request2 {

    public long id;
    public NotificationPersonTypeEnum personType;
    public int priority;
    public String recipient;
    public String subject;
    public String title;
    public String body;

    /**
     * The constructor takes subject before recipient, but toMessage sends recipient before
     * subject, so callers must follow the parameter names, not the message order.
     */
    public NotificationRequest(long id, NotificationPersonTypeEnum personType, int priority, String subject, String recipient, String title, String body) {
        this.id = id;
        this.personType = personType;
        this.priority = priority;
        this.subject = subject;
        this.recipient = recipient;
        this.title = title;
        this.body = body;
    }

    @Override
    public String toMessage() {
        // personType is sent as its code, and a null personType throws NullPointerException.
        return buildMessage(id, personType.getCode(), priority, recipient, subject, title, body);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDBRR_neo";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_savingData;
    }
}
