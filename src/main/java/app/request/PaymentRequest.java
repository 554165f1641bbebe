/*
 * Fetches payment packages, optionally for one payment id; the id may be null and is the only
 * message argument. parseResponse reads a count, then that many nine-field package records, and
 * splits them into two lists by package type.
 */
package app.request;

import java.util.ArrayList;

import app.model2.BaseBean;
import app.model2.PaymentPackages;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.PaymentPackage;

public class PaymentRequest extends Request2 {
    public Integer paymentId = null;
    public PaymentRequest(Integer paymentId)
    {
        this.paymentId = paymentId;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(paymentId);
    }
    @Override
    public BaseBean parseResponse(ParamReader param) {
        PaymentPackages result = new PaymentPackages();
        result.packages = new ArrayList<PaymentPackage>();
        result.extraPackages = new ArrayList<PaymentPackage>();
        // Both lists are created before the count is read, so a count of zero returns two empty
        // lists rather than nulls.
        int count = param.nextInteger();
        
        for(int i = 0; i < count; i++)
        {
            PaymentPackage p = new PaymentPackage();
            p.sku = param.nextString();
            p.type = PaymentPackage.Type.getByCode(param.nextInteger());
            p.active = param.nextBoolean();
            p.price = param.nextString();
            p.description = param.nextString();
            p.smsCommand = param.nextString();
            p.moreInfo = param.nextString();
            p.priceText = param.nextString();
            p.activationType = PaymentPackage.ActivationType.getByCode(param.nextInteger());

            // CYCLE packages go to packages and every other type to extraPackages, each in arrival
            // order; a reply of types CYCLE, other, CYCLE yields two packages and one extra
            // package.
            if(p.type.equals(PaymentPackage.Type.CYCLE)) {
                result.packages.add(p);
            } else {
                result.extraPackages.add(p);
            }
        }
        return result;
    }

    @Override
    public String getCommand() {
        return "GJD_pay";
    }
}
