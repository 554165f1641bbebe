/*
 * Sends a non-negative id together with a list of ids and ignores the reply content.
 */
package app.request;

import java.util.List;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class DeleteMultipleRequest extends Request2 {

    public long id;
    public List<Long> ids;

    public DeleteMultipleRequest(long id, List<Long> ids) {
        this.id = id;
        this.ids = ids;
    }

    @Override
    public String toMessage() {
        // The list is passed as one argument rather than spread into separate values, and the id
        // is made non-negative first.
        return buildMessage(Math.abs(id), ids);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDPT_dsvm";
    }
}
