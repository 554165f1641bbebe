/*
 * Fetches the list of children linked to this installation without requiring login. The message
 * carries only the installation id. parseResponse reads a count, then reads that many child
 * records in a fixed field order from the ParamReader, and wraps them in a ChildrenResponse.
 */
package app.request;

import java.util.ArrayList;

import app.analytics.InstallationId;
import app.data.event.ChildrenResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationSource;

public class ChildrenListRequest extends Request2 {
    @Override
    public String toMessage()
    {
        return buildMessage(InstallationId.getInstallationId());
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        // The first field is the record count, and the ArrayList is presized to it; a negative
        // count makes the ArrayList constructor throw IllegalArgumentException before any record
        // is read.
        int count = param.nextInteger();
        ArrayList<Child> result = new ArrayList<Child>(count);
        for(int i = 0; i < count; i++)
        {
            Child child = new Child();
            child.setId(Integer.parseInt(param.nextString()));
            child.setName(param.nextString());
            child.setMsisdn(param.nextString());
            child.setEmail(param.nextString());
            child.setStatus(Integer.parseInt(param.nextString()));
            child.setHasSmartphone(param.nextBoolean());
            // One field between hasSmartphone and autoguardEnabled is read and discarded; dropping
            // this skip would shift every later field by one.
            param.skip();
            child.setAutoguardEnabled(param.nextBoolean());
            // Java evaluates arguments left to right, so the first of the two doubles read is
            // passed as the first argument of setLatLng.
            child.setLatLng(param.nextDouble(), param.nextDouble());
            child.setLocationDescription(param.nextString());
            child.setLocationShortDescription(param.nextString());
            child.setLocationDate(param.nextString());
            child.setLocationTimestamp(param.nextLong());
            child.setLocationAccuracy(param.nextInteger());
            child.setLocationSource(LocationSource.getByCode(param.nextInteger()));
            // An empty alert type or alert id means the setter is not called, so the Child keeps
            // its default; a non-empty value must be a decimal integer or parseInt throws
            // NumberFormatException.
            String alertType = param.nextString();
            if(!alertType.isEmpty())
            {
                child.setAlertType(AlertType.getByCode(Integer.parseInt(alertType), true));
            }
            String alertId = param.nextString();
            if(!alertId.isEmpty())
            {
                child.setAlertId(Integer.parseInt(alertId));
            }
            child.setAlertCategoryName(param.nextString());
            child.setAlertTimestamp(param.nextLong());
            child.setAppActivated(param.nextBoolean());
            child.setManageable(param.nextBoolean());
            child.setIsFavourite(param.nextBoolean());
            result.add(child);
        }
        return new ChildrenResponse(result);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public String getCommand() {
        return "GJDW_gl";
    }
}
