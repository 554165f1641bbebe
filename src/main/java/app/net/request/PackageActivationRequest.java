/*
 * Asks the server to activate a package and returns its text reply in a TextHolder. The message
 * always has four slots in a fixed order: serial number, package id, activation code and
 * activation type name. A slot is null when no value was given for it.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.TextHolder;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.Package.ActivationType;
import pl.fenlalia.gjd_zwd.R;

public class PackageActivationRequest extends Request2 {

	public String serialNumber;
	public String packageId;
	public ActivationType activationType;
	public String activationCode;

	/**
	 * With this constructor, activationType and activationCode stay null, so the last two slots go
	 * out empty.
	 */
	public PackageActivationRequest(String serialNumber, String packageId) {
		this.serialNumber = serialNumber;
		this.packageId = packageId;
	}

	public PackageActivationRequest(String serialNumber, String packageId, ActivationType type, String code) {
		this.serialNumber = null;
		this.packageId = packageId;
		activationType = type;
		activationCode = code;
	}

	@Override
	public String toMessage() {
		// The type is sent by its enum constant name, or as null when none was given.
		return buildMessage(serialNumber, packageId, activationCode, activationType != null ? activationType.name() : null);
	}

	@Override
	public String getCommand() {
		return "GJD_pa";
	}

	@Override
	public int getDialogMessageRes() {
		return R.string.dialog_connectingWithServer_activatingPackage;
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		return new TextHolder(reader.nextString());
	}
}
