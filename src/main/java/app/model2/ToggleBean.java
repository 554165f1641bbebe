/*
 * Bean pairing an enabled flag with a label string.
 */
package app.model2;

public class ToggleBean extends BaseBean {

    public boolean enabled;
    public String label;
}
