/*
 * Bean wrapping one UpsellOffer, passed in at construction, in the field location.
 */
package app.model2;

import app.model.UpsellOffer;

public class LocationHolder extends BaseBean {

    public UpsellOffer location;

    public LocationHolder(UpsellOffer location) {
        this.location = location;
    }
}
