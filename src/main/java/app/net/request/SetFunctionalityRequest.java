/*
 * Sends an application functionality and an optional mode under GJD_cf, and reads two integers
 * from the reply into a CountValue.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.CountValue;
import app.util.ParamReader;

import pl.fenlalia.gjd.enums.ApplicationFunctionality;

public class SetFunctionalityRequest extends Request2 {
    public ApplicationFunctionality functionality;
    /**
     * Boxed so that the one-argument constructor can leave it null, which is sent as an empty
     * field.
     */
    public Integer mode;

    public SetFunctionalityRequest(ApplicationFunctionality functionality) {
        this.functionality = functionality;
    }

    @Override
    public String toMessage() {
        // The enum goes out as its ordinal, so reordering the ApplicationFunctionality constants
        // changes the number that is sent.
        return buildMessage(functionality.ordinal(), mode);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        // Arguments are evaluated left to right, so the first integer in the reply becomes
        // CountValue's first argument.
        return new CountValue(reader.nextInteger(), reader.nextInteger());
    }

    public SetFunctionalityRequest(ApplicationFunctionality functionality, int selectedModePosition) {
        this.functionality = functionality;
        this.mode = selectedModePosition;
    }

    @Override
    public String getCommand() {
        return "GJD_cf";
    }

}
