/*
 * Sends a device context under GJD_su, and wraps the upsell offer parsed from the reply's
 * unescaped JSON token in a LocationHolder.
 */
package app.net.request;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import app.model.UpsellOffer;
import app.model2.BaseBean;
import app.model2.LocationHolder;
import app.util.ParamReader;

import pl.fenlalia.gjd.beans.DeviceContext;

public class SetUserRequest extends Request2 {
    public DeviceContext deviceContext;

    public SetUserRequest(@Nullable DeviceContext deviceContext) {
        this.deviceContext = deviceContext;
    }

    @Override
    public String toMessage() {
        // appendValue formats the context by its runtime type, and a null context, which the
        // constructor allows, is sent as an empty field.
        return buildMessage(deviceContext);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        // The token is unescaped before Gson reads it, so commas, "!" and "*" inside the JSON are
        // restored.
        String json = unescape(reader.nextToken());
        UpsellOffer upsellOffer = new Gson().fromJson(json, UpsellOffer.class);
        return new LocationHolder(upsellOffer);
    }

    @Override
    public String getCommand() {
        return "GJD_su";
    }
}
