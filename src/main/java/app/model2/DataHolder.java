/*
 * Bean wrapping PaymentPackageDetails, created eagerly so data starts non-null.
 */
package app.model2;

import app.model.PaymentPackageDetails;

public class DataHolder extends BaseBean {

    public PaymentPackageDetails data = new PaymentPackageDetails();
}
