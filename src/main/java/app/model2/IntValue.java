/*
 * Bean holding one int value that is set at construction but stays publicly mutable.
 */
package app.model2;

public class IntValue extends BaseBean {

    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
