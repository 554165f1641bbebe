/*
 * Reuses the place-location screen as a step of the add-watch flow and adds a skip item to its
 * menu; the skip item and a successful save end the step the same way.
 */
package app.ralnevio.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.mypackages.PlaceSetLocationFragment;
import app.model2.LongValue;

import pl.fenlalia.gjd_zwd.R;

/**
 * Place step. Saving a place or tapping skip ends the step with onReady.
 */
public class SmartWatchPlaceFragment extends PlaceSetLocationFragment {

    @Override
    public void onSuccess(LongValue result) {
        callbacks.onReady();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.smart_watch_place, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.skip_place){
            callbacks.onReady();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
