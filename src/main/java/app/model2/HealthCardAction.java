/*
 * Gson-mapped bean that pairs a CRUD action from the JSON key action with the HealthCard under
 * health_card.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

import pl.fenlalia.gjd.beans.HealthCard;
import pl.fenlalia.gjd.enums.CrudActionType;

public class HealthCardAction extends BaseBean {

    @SerializedName("action")
    public CrudActionType action;
    @SerializedName("health_card")
    public HealthCard healthCard;
}
