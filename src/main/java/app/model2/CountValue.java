/*
 * Pairs an int count with a nullable Integer value, both set by the constructor.
 */
package app.model2;

public class CountValue extends BaseBean {

    public int count;
    public Integer value;

    public CountValue(int count, Integer value) {
        this.count = count;
        this.value = value;
    }
}
