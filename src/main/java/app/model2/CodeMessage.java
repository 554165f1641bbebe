/*
 * Bean pairing an integer code with a message string.
 */
package app.model2;

public class CodeMessage extends BaseBean {

    public int code;
    public String message;
}
