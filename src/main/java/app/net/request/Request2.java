/*
 * Base of the requests here. A subclass names its command, turns its fields into a frame through
 * buildMessage, and reads the server's reply back through parseResponse. buildMessage starts with
 * getCommand, appends each argument with appendValue, then adds "*", a four-digit hex CRC-16 and
 * "!". escape() keeps ",", "!" and "*" out of field text, and unescape() reverses this for
 * replies.
 */
package app.net.request;

import androidx.annotation.StringRes;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import app.model2.BaseBean;
import app.analytics.Crc16;
import app.util.ParamReader;

import pl.fenlalia.gjd_zwd.R;

public abstract class Request2<T extends BaseBean> implements Serializable {

    /**
     * Encodes the frame delimiters so a field cannot end early: "a,b" becomes "a&#44;b".
     */
    public static String escape(String param) {
        return param.replace(",", "&#44;").replaceAll("!", "&#33;").replaceAll("\\*", "&#42;");
    }

    /**
     * Undoes the three codes that escape() writes; replies pass through it before Gson parses
     * their JSON.
     */
    public static String unescape(String param) {
        return param.replace("&#44;", ",").replaceAll("&#33;", "!").replaceAll("&#42;", "*");
    }

    /**
     * Every call starts with a comma, so each value becomes one field: null gives an empty field
     * "," and a Boolean gives "1" or "0".
     */
    public final void appendValue(StringBuilder sb, Object o) {
        sb.append(",");
        if (o != null) {
            if (o instanceof JsonValue) {
                sb.append(((JsonValue) o).text);
            } else if (o instanceof String) {
                sb.append(escape((String) o));
            } else if (o instanceof Boolean) {
                sb.append(((Boolean) o) ? "1" : "0");
            } else if (o instanceof Collection<?>) {
                Collection<?> c = (Collection<?>) o;
                sb.append(c.size());
                for (Object item : c) {
                    appendValue(sb, item);
                }
            } else if (o instanceof Map<?, ?>) {
                // A map writes its size and then each entry as a key field and a value field, so
                // {k=v} becomes ",1,k,v".
                Map<?, ?> map = (Map<?, ?>) o;
                sb.append(map.size());
                for (Object item : map.entrySet()) {
                    appendValue(sb, item);
                }
            } else if (o instanceof Map.Entry<?, ?>) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                // Removes the comma just added for the entry, because the key and the value each
                // add their own; without this, {k=v} would become ",1,,k,v".
                sb.deleteCharAt(sb.length() - 1);
                appendValue(sb, entry.getKey());
                appendValue(sb, entry.getValue());
            } else {
                // Numbers and any other object go through String.valueOf and escape(), so 5L
                // becomes "5".
                sb.append(escape(String.valueOf(o)));
            }
        } else {
            sb.append("");
        }
    }

    public String buildMessage(Object... args) {
        // For example, command X with the arguments ("a", true) builds "X,a,1" before the checksum
        // is added.
        StringBuilder sb = new StringBuilder(getCommand());

        for (Object arg : args) {
            appendValue(sb, arg);
        }

        // CRC-16 checksum of the frame so far
        Crc16 crc16 = new Crc16();
        crc16.crc = 0;
        // The checksum covers the bytes of the command and all fields, in the platform default
        // charset, but not the "*" and "!" added afterwards.
        for (byte b : sb.toString().getBytes()) {
            crc16.crc = Crc16.crcTable[(b ^ crc16.crc) & 0xff] ^ crc16.crc >> 8;
        }
        // The mask keeps the low 16 bits, and the loop pads to four digits, so a checksum of 3f is
        // written as "0x003f".
        String checksum = Integer.toHexString(crc16.crc & 0xFFFF);
        StringBuilder hex = new StringBuilder("0x");
        for (int i = 4 - checksum.length(); i > 0; i--) {
            hex.append("0");
        }
        // The finished frame has the form "X,a,1*0xhhhh!", where hhhh is the checksum.
        return sb.append("*")
                .append(hex.append(checksum).toString())
                .append("!")
                .toString();
    }

    public abstract String toMessage();

    public abstract String getCommand();

    /**
     * Default progress text; some subclasses override it with a more specific string resource.
     */
    @StringRes
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_default;
    }

    /**
     * Subclasses read the reply fields in the order the reply sends them.
     */
    public abstract T parseResponse(ParamReader reader);

    /**
     * Defaults to true; LoginRequest is the one shown override, and it returns false.
     */
    public boolean requiresLogin() {
        return true;
    }

    /**
     * Marks text, such as Gson output, that appendValue copies as is, without escaping.
     */
    public static final class JsonValue {
        public String text;

        public JsonValue(String text) {
            this.text = text;
        }
    }
}
