package app.request;

import app.data.event.SingleItemResponse;
import app.model.ChatStats;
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
        ChatStats stats = new ChatStats();

        // A missing last-seen value becomes 0 instead of null. Every read advances the reader, so
        // the order of these calls must match the reply.
        Integer milis = tokens.nextInteger();
        stats.lastSeen = milis != null ? milis : 0;

        stats.sentCount = tokens.nextInteger();
        stats.receivedCount = tokens.nextInteger();
        stats.unreadCount = tokens.nextInteger();
        stats.userName = tokens.nextString();
        stats.userId = tokens.nextString();

        return new SingleItemResponse(stats);
    }

    @Override
    public String getCommand() {
        return "GJDVIP_gcls";
    }

}
