/*
 * Bean with two PaymentPackage lists: regular packages and extraPackages.
 */
package app.model2;

import java.util.List;

import pl.fenlalia.gjd.beans.PaymentPackage;

public class PaymentPackages extends BaseBean {

    public List<PaymentPackage> extraPackages;
    public List<PaymentPackage> packages;
}
