package app.model;

import java.util.Arrays;

import pl.fenlalia.gjd.enums.AlertType;

/**
 * Adds detail fields to RegistryItem. Several fields here (registryItemId, date, categoryName,
 * locationDesc) share names with fields in RegistryItem, and toString reads those through super.
 */
public class NotificationRegistryItemDetails extends RegistryItem{

    // additional multimedia files
    public MultimediaFile[] multimediaFiles;

    // additional data
    public String addData;

    public Integer categoryId;

    // status of notification
    public AlertType status;

    public boolean active;

    // visibility of notification
    public Boolean visible;

    /**
     * This field hides RegistryItem's field of the same name. Code that holds a RegistryItem
     * reference reads the other field.
     */
    public String registryItemId;

    // date of notification
    public String date;

    // name of category
    public String categoryName;

    // description of location
    public String locationDesc;

    //array of attachments
    public Attachment[] attachments;

    // the id, date, category, location and coordinates printed are the ones held by RegistryItem
    @Override
    public String toString() {
        return "NotificationRegistryItemDetails [multimediaFilesUrls=" + Arrays.toString(multimediaFiles) +
                ", addData=" + addData + ", categoryId=" + categoryId
                + ", getStatus()=" + status + ", isActive()="
                + active + ", isVisible()=" + visible
                +", getRegistryItemId()="
                + super.registryItemId + ", getDate()=" + super.date + ", getCategoryName()="
                + super.categoryName +  ", getLocationDesc()=" + super.locationDesc + ", getLon()="
                + longitude + ", getLat()=" + latitude + "]";
    }

}
