package app.request;

import app.data.event.SingleItemResponse;
import app.model.AutoLocalizationSettings;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class ClassListRequest extends Request2 {

    @Override
    public String toMessage() {
        return buildMessage();
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        AutoLocalizationSettings stats = new AutoLocalizationSettings();

        // A missing current interval becomes 0 instead of null. Every read advances the reader, so
        // the order of these calls must match the reply.
        Integer currentInterval = tokens.nextInteger();
        stats.currentInterval = currentInterval != null ? currentInterval : 0;

        stats.minInterval = tokens.nextInteger();
        stats.maxInterval = tokens.nextInteger();
        stats.intervalStep = tokens.nextInteger();
        stats.startTime = tokens.nextString();
        stats.endTime = tokens.nextString();

        return new SingleItemResponse(stats);
    }

    @Override
    public String getCommand() {
        return "GJDVIP_gcls";
    }

}
