/*
 * Runs create, read, update and delete for one tracker's WorkSchedule entries by sending a
 * Gson-built JSON body and decoding a JSON body of the same shape from the reply. MedicineBody is
 * the shape for both directions: the request fills action, tracker id and possibly one entry, and
 * a read reply also carries a list. parseResponse chooses which ActionResponse to build from the
 * action this request was created with, not from the one in the reply.
 */
package app.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import app.data.event.ActionResponse;
import app.model.WorkSchedule;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd_zwd.R;

public class MedicineCrudRequest extends Request2 {

    public CrudActionType crudAction;
    public long trackerId;
    public WorkSchedule medicine;

    /**
     * Leaves medicine null; the tracker id comes before the action here, unlike CrudItemsRequest.
     */
    public MedicineCrudRequest(long trackerId, CrudActionType crudAction) {
        this.crudAction = crudAction;
        this.trackerId = trackerId;
    }

    public MedicineCrudRequest(long trackerId, CrudActionType crudAction, WorkSchedule medicine) {
        this.crudAction = crudAction;
        this.trackerId = trackerId;
        this.medicine = medicine;
    }

    @Override
    public String toMessage() {
        // A null crudAction throws NullPointerException at this switch.
        switch (crudAction) {
            case CREATE:
            case UPDATE:
            case DELETE:
                // Gson leaves out null fields by default, so a body with no medicine carries only
                // action and tracker_id.
                String json = new Gson().toJson(new MedicineBody(crudAction.getValue(), trackerId, medicine));
                return buildMessage(new JsonValue(json));
            case READ:
                // READ always sends the fixed action value 3 and no entry, whatever medicine
                // holds.
                json = new Gson().toJson(new MedicineBody(3, trackerId));
                return buildMessage(new JsonValue(json));
            default:
                return null;
        }
    }

    @Override
    public int getDialogMessageRes() {
        if (CrudActionType.DELETE.equals(crudAction)) {
            return R.string.dialog_connectingWithServer_deleting;
        } else if (CrudActionType.UPDATE.equals(crudAction)) {
            return R.string.dialog_connectingWithServer_actualizing;
        } else {
            return R.string.dialog_connectingWithServer_savingData;
        }
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        // The whole JSON body arrives as a single token.
        String json = tokens.nextToken();
        // Commas come back as the entity "&#44;" and must be restored before Gson parses the text.
        MedicineBody response = new Gson().fromJson(json.replace("&#44;", ","), MedicineBody.class);
        switch (crudAction) {
            case CREATE:
            case UPDATE:
            case DELETE:
                // Only a read also passes the decoded medicines list; the other actions return
                // just the action and tracker id.
                return new ActionResponse(CrudActionType.getByValue(response.action), response.trackerId);
            case READ:
                return new ActionResponse(CrudActionType.getByValue(response.action), response.trackerId, response.medicines);
            default:
                return null;
        }
    }

    @Override
    public String getCommand() {
        return "GJDPT_mscrud";
    }


    public class MedicineBody implements Serializable {
        @SerializedName("action")
        public int action;
        @SerializedName("tracker_id")
        public long trackerId;
        @SerializedName("medicine")
        public WorkSchedule medicine;
        @SerializedName("medicines")
        public ArrayList<WorkSchedule> medicines;

        public MedicineBody(int action, long trackerId) {
            this.action = action;
            this.trackerId = trackerId;
        }

        public MedicineBody(int action, long trackerId, WorkSchedule medicine) {
            this.action = action;
            this.trackerId = trackerId;
            this.medicine = medicine;
        }
    }

}
