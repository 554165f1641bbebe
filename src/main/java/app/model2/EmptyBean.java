/*
 * Bean with no fields; EMPTY is a shared instance of it.
 */
package app.model2;

public class EmptyBean extends BaseBean {

    public static final EmptyBean EMPTY = new EmptyBean();

}
