/*
 * Asks for notification persons, sending request id, limit, token and flags in that order. The
 * reply is read by absolute token index rather than sequentially: first a request id, then a
 * count, then seven fields per person. Each person is sorted into added or removed by type, and
 * both lists are returned in a ListPairResponse.
 */
package app.request;

import java.util.ArrayList;

import app.data.event.ListPairResponse;
import app.model.NotificationPerson;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.NotificationPersonTypeEnum;

public class PersonListRequest extends Request2{
    public long requestId;
    public int limit;
    public String token;
    public int flags;

    public PersonListRequest(long requestId, int limit, String token, int flags)
    {
        this.requestId = requestId;
        this.limit = limit;
        this.token = token;
        this.flags = flags;
    }
    @Override
    public String toMessage() {
        return buildMessage(requestId, limit, token, flags);
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        ListPairResponse result = new ListPairResponse();
        ArrayList<NotificationPerson> added = new ArrayList<NotificationPerson>();
        ArrayList<NotificationPerson> removed = new ArrayList<NotificationPerson>();

        // Index 0 holds the reply's request id and index 1 the person count; the local requestId
        // here shadows the field of the same name.
        int requestId = Integer.parseInt(param.getStringAt(0));
        int count = Integer.parseInt(param.getStringAt(1));
        // i starts at the count's index, and every read pre-increments it, so person j's first
        // field is at index 2 + 7*j; for j = 1 that is index 9.
        int i = 1;
        for (int j = 0; j < count; j++) {
            NotificationPerson person = new NotificationPerson();
            person.personId = Integer.parseInt(param.getStringAt(++i));
            person.personType =  NotificationPersonTypeEnum.getByCode(Integer.parseInt(param.getStringAt(++i)));
            person.firstName = param.getStringAt(++i);
            person.lastName = param.getStringAt(++i);
            person.phone = param.getStringAt(++i);
            // The sixth field of each person is read but not stored; the pre-increment must stay
            // so that email lands on the seventh field.
            param.getStringAt(++i);
            person.email = param.getStringAt(++i);

            // Persons of type ADDRESS_BOOK are placed in removed, and all other types in added.
            if(person.personType.equals(NotificationPersonTypeEnum.ADDRESS_BOOK)) {
                removed.add(person);
            } else {
                added.add(person);
            }
        }
        result.removed = removed;
        result.added = added;
        return result;
    }

    @Override
    public String getCommand() {
        return "GJDBRR_n";
    }
}
