/*
 * Serializable person to notify: id, type, names, phone and email; personId is an Integer, so it
 * may be null.
 */
package app.model;

import java.io.Serializable;

import pl.fenlalia.gjd.enums.NotificationPersonTypeEnum;

public class NotificationPerson implements Serializable{

    public Integer personId;
    public NotificationPersonTypeEnum personType;
    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    
}
