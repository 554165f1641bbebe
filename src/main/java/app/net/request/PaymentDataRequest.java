/*
 * Fetches the payment details of one package by id and fills a DataHolder from the reply tokens.
 * The reader is positional, so the reads must follow the server's field order exactly.
 */
package app.net.request;

import android.text.TextUtils;

import app.model2.BaseBean;
import app.model2.DataHolder;
import app.util.ParamReader;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.beans.PaymentPackage;

public class PaymentDataRequest extends Request2 {

	public String packageId;

	public PaymentDataRequest(String packageId) {
		this.packageId = packageId;
	}

	@Override
	public String getCommand() {
		return "GJD_payd";
	}

	@Override
	public String toMessage() {
		return buildMessage(packageId);
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		DataHolder result = new DataHolder();
		result.data.title = reader.nextString();
		result.data.headline = reader.nextString();
		result.data.active = reader.nextBoolean();
		result.data.price = reader.nextString();
		result.data.priceText = reader.nextString();
		result.data.moreInfo = reader.nextString();
		// This token is read straight from the token array instead of through nextString, so
		// position is moved on by hand. Literal backslash-n pairs become HTML line breaks and
		// backslash-t pairs become tabs before the HTML is turned into styled text.
		result.data.formattedDescription = PackageViewUtilsKt.htmlToSpanned(reader.tokens[reader.position++]
				.replaceAll("\\\\n", "<br />")
				.replaceAll("\\\\t", "\t"));
		result.data.subtitle = reader.nextString();
		// This token is read even though its content is not kept, so the next read lands on the
		// activation type code.
		String subscriptionsString = reader.nextString();
		if (!TextUtils.isEmpty(subscriptionsString)) {
			// The split items are not used
			subscriptionsString.split(";");
		}
		// The activation type is looked up from its integer code, which is the last token read.
		result.data.activationType = PaymentPackage.ActivationType.getByCode(reader.nextInteger());
		return result;
	}
}
