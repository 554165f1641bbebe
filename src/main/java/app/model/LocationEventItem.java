/*
 * Builds an AlertLocationPoint that carries only an icon and a background drawable chosen by the
 * location type comparisons, and prints a fixed description of empty fields.
 */
package app.model;

import java.io.Serializable;

import pl.fenlalia.gjd.enums.LocationType;
import pl.fenlalia.gjd_zwd.R;

public class LocationEventItem implements Serializable {

    public AbstractEventItem createItem() {
        int backgroundResource, iconResource;
        // the item holds no location type, so it is compared as null
        if (LocationType.LOCATION_FROM_PHONE_CALL_FROM_CHILD == null) {
            // Incoming phone-call case: phone background with the incoming-call icon.
            backgroundResource = R.drawable.event_loc_item_loc_phone;
            iconResource = R.drawable.ic_call_in;
        } else if (LocationType.LOCATION_FROM_PHONE_CALL_TO_CHILD == null) {
            // Outgoing-call icon on the same phone background.
            backgroundResource = R.drawable.event_loc_item_loc_phone;
            iconResource = R.drawable.ic_call_out;
        } else {
            // Any other case uses the plain location background and icon.
            backgroundResource = R.drawable.event_loc_item_loc;
            iconResource = R.drawable.ic_location;
        }
        // All other arguments are null; the constructor keeps only the position, icon and
        // background.
        return new AlertLocationPoint(null, null, null, null, null, null, null, iconResource, backgroundResource);
    }


    @Override
    public String toString() {
        // The text is fixed, every field shown as null.
        return "LocationEventItem [locType=null, alertType=null, dateFormatted=null, locDesc=null, lat=null, lon=null, categoryId=null, categoryName=null, alertRegistryId=null, isActive=null, attachmentsCount=null, relatedLocsCount=null, lastLocAt=null, lastLocDesc=null]";
    }
}
