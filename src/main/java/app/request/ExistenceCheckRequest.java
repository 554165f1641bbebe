/*
 * Sends a login and reads a fixed sequence of eight values into a SettingsResponse: a success
 * flag, a code, name, description, hidden flag, setup info, address and phone.
 */
package app.request;

import app.data.event.SettingsResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class ExistenceCheckRequest extends Request2 {

    public String login;

    public ExistenceCheckRequest(String login) {
        this.login = login;
    }

    @Override
    public String toMessage() {
        return buildMessage(login);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        SettingsResponse settings = new SettingsResponse();

        // Each next call consumes one value, so the two booleans must sit at the first and fifth
        // positions of the reply.
        settings.success = tokens.nextBoolean();
        settings.code = tokens.nextInteger();
        settings.name = tokens.nextString();
        settings.description = tokens.nextString();
        settings.hidden = tokens.nextBoolean();
        // Reads follow the reply order, so adding or dropping one shifts address and phone.
        settings.setupInfo = tokens.nextString();
        settings.address = tokens.nextString();
        settings.phone = tokens.nextString();

        return settings;
    }

    @Override
    public String getCommand() {
        return "GJDPT_exist";
    }
}
