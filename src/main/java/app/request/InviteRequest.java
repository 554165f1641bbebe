/*
 * Sends a person's name, surname and email, plus an optional user id, and reads back a count, a
 * timestamp and a label into a ValueResponse.
 */
package app.request;

import app.data.event.ValueResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class InviteRequest extends Request2 {

    public String name;
    public String surname;
    public String email;
    public Long userId;

    public InviteRequest(String name, String surname, String email, Long userId) {
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.userId = userId;
    }

    @Override
    public String toMessage() {
        // userId goes first and may be null; a fixed null follows the email as the fifth value.
        return buildMessage(userId, name, surname, email, null);
    }

    @Override
    public int getDialogMessageRes() {
        // With a user id present the dialog shows saving, otherwise inviting.
        if (userId != null) {
            return R.string.dialog_connectingWithServer_savingData;
        } else {
            return R.string.dialog_connectingWithServer_inviting;
        }
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        ValueResponse data = new ValueResponse();
        data.count = tokens.nextInteger();
        data.timestamp = tokens.nextLong();
        data.label = tokens.nextString();

        return data;
    }

    @Override
    public String getCommand() {
        return "GJD_ce";
    }
}
