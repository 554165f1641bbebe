/*
 * Titled and subtitled list of AudioRecord items; the constructor pre-sizes the list to the given
 * capacity, and it starts empty.
 */
package app.model2;

import java.util.ArrayList;

import app.model.AudioRecord;

public class ItemList extends BaseBean {

    public ArrayList<AudioRecord> items;
    public String subtitle;
    public String title;

    public ItemList(int capacity) {
        this.items = new ArrayList<>(capacity);
    }
}
