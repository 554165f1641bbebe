/*
 * Bean holding a single text string supplied by its constructor.
 */
package app.model2;

public class TextHolder extends BaseBean {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
