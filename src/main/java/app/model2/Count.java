/*
 * Bean with one public integer count field and no behaviour.
 */
package app.model2;

public class Count extends BaseBean {

    public int count;
}
