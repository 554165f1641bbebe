/*
 * LocationItem extended with an alert's id, name and type.
 */
package app.model;

import pl.fenlalia.gjd.enums.AlertType;

public class AlertLocation extends LocationItem {
    public long alertId;
    public String alertName;
    public AlertType alertType;
}
