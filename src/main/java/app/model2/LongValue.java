/*
 * Bean holding one nullable Long value with no constructor logic.
 */
package app.model2;

public class LongValue extends BaseBean {

    public Long value;
}
