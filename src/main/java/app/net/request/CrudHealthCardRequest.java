/*
 * Sends a health-card action for a tracker by serializing this object with Gson, using the
 * serialized names action, tracker_id and health_card as JSON keys. The reply is one escaped JSON
 * string that is unescaped and mapped onto HealthCardAction.
 */
package app.net.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.model2.BaseBean;
import app.model2.HealthCardAction;
import app.util.ParamReader;

import pl.fenlalia.gjd.beans.HealthCard;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class CrudHealthCardRequest extends Request2 {
    @SerializedName("action")
    public CrudActionType actionType;
    @SerializedName("tracker_id")
    public long trackerId;
    @SerializedName("health_card")
    public HealthCard healthCard;

    public CrudHealthCardRequest(CrudActionType actionType, long trackerId) {
        this.actionType = actionType;
        // Stored as the absolute value, so an id of -42 is sent as 42.
        this.trackerId = Math.abs(trackerId);
    }

    public CrudHealthCardRequest(long trackerId, HealthCard healthCard) {
        // This constructor always sends UPDATE with a card; the other leaves healthCard null,
        // which Gson omits from the JSON by default.
        this.actionType = CrudActionType.UPDATE;
        this.trackerId = Math.abs(trackerId);
        this.healthCard = healthCard;
    }

    @Override
    public String toMessage() {
        // JsonValue makes appendValue copy the JSON text without passing it through escape().
        return buildMessage(new JsonValue(new Gson().toJson(this)));
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return new Gson().fromJson(unescape(reader.nextString()), HealthCardAction.class);
    }

    @Override
    public String getCommand() {
        return "GJDPT_hccrud";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_savingData;
    }
}
