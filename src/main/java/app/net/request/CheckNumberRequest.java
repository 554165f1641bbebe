/*
 * Asks the server to check a phone number and reads back an operator flow: a flag, a label, the
 * operator, a counted list of audio records and an optional flow name. The outgoing frame pairs
 * the number with an upper-case hex SHA-1 of the number joined to a fixed suffix.
 */
package app.net.request;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import app.dialog.PackageViewUtilsKt;
import app.model.AudioRecord;
import app.model2.BaseBean;
import app.model2.OperatorFlow;
import app.util.ParamReader;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd_zwd.R;

public class CheckNumberRequest extends Request2 {
    public String phoneNumber;

    public CheckNumberRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toMessage() {
        // Stays empty if hashing throws, because both catches swallow the error, so the frame is
        // still sent with an empty second field.
        String checkSalt = "";
        try {
            checkSalt = PackageViewUtilsKt.sha1Hex(phoneNumber + "SALT_PLACEHOLDER").toUpperCase();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return buildMessage(phoneNumber, checkSalt);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        OperatorFlow message = new OperatorFlow();

        message.flag = reader.nextBoolean();
        message.label = reader.nextString();
        message.operator = OperatorEnum.safeValueOf(reader.nextString());

        // The count bounds the loop, and each AudioRecord is built from the same reader, so its
        // fields must come before the flow name.
        int itemCount = reader.nextInteger();
        message.items = new ArrayList<>(itemCount);

        for (int i = 0; i < itemCount; i++) {
            AudioRecord audio = new AudioRecord(reader);
            message.items.add(audio);
        }

        // The flow name is optional: if reading it throws, flowName keeps its default and the
        // parsed message is still returned.
        try {
             message.flowName = reader.nextString();
        } catch (Exception ignored) {}
        return message;
    }

    @Override
    public String getCommand() {
        return "GJD_cn";
    }


    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_checkingNumber;
    }
}
