/*
 * Sends a timestamp and a record id, showing the actualizing message and ignoring the reply
 * content.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class ReminderRecordRequest extends Request2 {

    public long timestamp;
    public long recordId;

    public ReminderRecordRequest(long timestamp, long recordId) {
        // Only the timestamp is made non-negative; recordId keeps its sign, so (-100, -3) is sent
        // as 100 and -3.
        this.timestamp = Math.abs(timestamp);
        this.recordId = recordId;
    }

    @Override
    public String toMessage() {
        return buildMessage(timestamp, recordId);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDBRR_erc";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_actualizing;
    }
}
