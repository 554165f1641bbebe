/*
 * Sends a key and a value under GJD_ek and reads a boolean and a label from the reply into a
 * ToggleBean.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.ToggleBean;
import app.util.ParamReader;

import pl.fenlalia.gjd_zwd.R;

public class SaveDataRequest extends Request2 {
    public String key;
    public String value;

    public SaveDataRequest(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toMessage() {
        // Both values are escaped, so a comma inside the value cannot split it into two fields.
        return buildMessage(key, value);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        ToggleBean bean = new ToggleBean();
        // The reply's first field is the flag, and the second is the label.
        bean.enabled = reader.nextBoolean();
        bean.label = reader.nextString();
        return bean;
    }

    @Override
    public String getCommand() {
        return "GJD_ek";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_savingData;
    }
}
