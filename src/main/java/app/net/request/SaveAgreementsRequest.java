/*
 * Sends a map of agreement id to accepted flag as the only message argument. It shows the
 * saving-agreements text while waiting and returns the shared EmptyBean.EMPTY whatever the reply
 * holds.
 */
package app.net.request;

import java.util.Map;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class SaveAgreementsRequest extends Request2 {

	public Map<Long, Boolean> agreements;

	public SaveAgreementsRequest(Map<Long, Boolean> agreements) {
		this.agreements = agreements;
	}

	@Override
	public String toMessage() {
		return buildMessage(agreements);
	}

	@Override
	public String getCommand() {
		return "GJD_sa";
	}

	@Override
	public int getDialogMessageRes() {
		return R.string.dialog_connectingWithServer_savingAgreements;
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		return EmptyBean.EMPTY;
	}
}
