/*
 * Lets each MenuItem2 draw its own row: both the view type and the view come from the item itself,
 * and the list is told to expect 4 view types.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.ui.menu.MenuItem2;

import java.util.List;

public class ItemTypeAdapter extends ArrayAdapter<MenuItem2>
{


    public ItemTypeAdapter (Context context, int textViewResourceId, List<MenuItem2> objects)
    {
        super (context, textViewResourceId, objects);
    }

    @Override
    public int getItemViewType (int position)
    {
        // The item's own count is used as the view type, so it must stay in the range ListView
        // accepts, 0 to 3.
        return getItem (position).getViewTypeCount ();
    }

    @Override
    public int getViewTypeCount ()
    {
        return 4;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        return getItem (position).getView (position, convertView, parent);
    }

}
