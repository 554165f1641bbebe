/*
 * Bean holding one name string, set through the constructor.
 */
package app.model2;

public class NameHolder extends BaseBean {

    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
