/*
 * Parses a URL-encoded, comma-separated parameter string into tokens that can be read in sequence
 * through a cursor or by index. The string is decoded first, everything from the first '*' on is
 * dropped, and the rest is split on commas with empty tokens kept. Sequential reads start at token
 * 1 and advance position by one per call, while skip and skipBy move it without reading.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.dialog.PackageViewUtilsKt;
public class ParamReader {

    // index of the next token; token 0 is always skipped
    public int position = 1;
    public String[] tokens;

    public ParamReader(String param) {
        try {
		    // If decoding fails, the raw string is used. Decoding also turns '+' into a space.
		    param = java.net.URLDecoder.decode(param, "UTF-8");
	    } catch (UnsupportedEncodingException e) { //ignore
	    }
        String[] megaParts = param.split("\\*"); // only the part before the first '*' is read
        // A limit of -1 keeps trailing empty tokens so positions stay stable: "cmd,a,," splits
        // into "cmd", "a", "", "".
        String[] parts = megaParts[0].split(",", -1);
        this.tokens = parts;
    }

    /**
     * The index is offset by one to skip token 0, so getDoubleAt(0) reads the same token the first
     * nextDouble would. An index past the end throws; unparseable text returns null.
     */
    public Double getDoubleAt(int pos) {
        try {
            return Double.parseDouble(this.tokens[pos+1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getStringAt(int pos) {
    	// Literal backslash-n sequences become line breaks before the HTML is turned into plain
    	// text.
    	return PackageViewUtilsKt.htmlToSpanned(this.tokens[pos+1].replaceAll("\\\\n", "<br />")).toString();
    }

    public Integer getIntegerAt(int pos) {
        try {
            return Integer.parseInt(this.tokens[pos+1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Long getLongAt(int pos) {
        try {
            return Long.parseLong(this.tokens[pos+1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

	/**
	 *
	 * @return
	 * 		true  --> tekst równy "1"
	 * 		false --> string jest różny od 1
	 */
    public Boolean nextBoolean() {
    	String x = this.tokens[this.position++];
	    return (x != null && x.equals("1"));
    }

    public Double nextDouble() {
        String x = this.tokens[this.position++];
        try {
            return x != null ? Double.parseDouble(x) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String nextString() {
        // As in getStringAt, literal backslash-n becomes a break and HTML is reduced to its text.
        String res = this.tokens[this.position++].replaceAll("\\\\n", "<br />");

        return PackageViewUtilsKt.htmlToSpanned(res).toString();
    }

    public Integer nextInteger() {
        String x = this.tokens[this.position++];

        try {
            return x != null ? Integer.parseInt(x) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Long nextLong() {
        String x = this.tokens[this.position++];

        try {
            return x != null ? Long.parseLong(x) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String nextToken() {
        return this.tokens[this.position++];
    }

    public void skip() {
        this.position++;
    }

    public void skipBy(int steps) {
        this.position += steps;
    }

}
