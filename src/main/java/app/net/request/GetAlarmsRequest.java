/*
 * Requests a list with no arguments and parses a reply made of a count, that many audio records,
 * then a title and a subtitle.
 */
package app.net.request;

import app.model.AudioRecord;
import app.model2.BaseBean;
import app.model2.ItemList;
import app.util.ParamReader;

public class GetAlarmsRequest extends Request2 {

    @Override
    public String toMessage() {
        return buildMessage();
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        // The count bounds the loop; the title and subtitle are read only after every record has
        // been consumed.
        int itemCount = reader.nextInteger();

        ItemList result = new ItemList(itemCount);
        for (int i = 0; i < itemCount; i++) {
            AudioRecord audio = new AudioRecord(reader);
            result.items.add(audio);
        }
        result.title = reader.nextToken();
        result.subtitle = reader.nextToken();
        return result;
    }

    @Override
    public String getCommand() {
        return "GJD_ga";
    }

}
