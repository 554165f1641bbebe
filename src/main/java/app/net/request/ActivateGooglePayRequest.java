/*
 * Sends a bought store product to the server for activation and reads back a status and a message.
 * The frame carries the app package name, product id, purchase token and order id in that order.
 */
package app.net.request;

import app.model2.BaseBean;
import app.util.ParamReader;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.communication.frames.response.ActivateGooglePayProductResponse;

public class ActivateGooglePayRequest extends Request2 {
    /**
     * Read once, when the class is initialised, from the application instance, so that instance
     * must already exist the first time this class is touched.
     */
    public static final String packageName = GJDApplication.instance.getPackageName();

    public String orderId;
    public String productId;
    public String purchaseToken;

    public ActivateGooglePayRequest(String productId,
                                    String purchaseToken,
                                    String orderId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    @Override
    public String toMessage() {
        return buildMessage(packageName, productId, purchaseToken, orderId);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        ActivateGooglePayProductResponse response = new ActivateGooglePayProductResponse();
        // The reply is read in sequence: the status code first, then the message.
        response.status = ActivateGooglePayProductResponse.Status.getByCode(reader.nextInteger());
        response.message = reader.nextString();
        return response;
    }

    @Override
    public String getCommand() {
        return "GJD_ngpa";
    }
}
