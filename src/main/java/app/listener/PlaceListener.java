/*
 * Place callbacks: additions pass the whole Place, deletion and opening only its id, and updates
 * pass both.
 */
package app.listener;

import pl.fenlalia.gjd.beans.Place;

/**
 * Callback called on place changes.
 */
public interface PlaceListener {

    void onPlaceAdded(Place place);

    void onPlaceDeleted(long id);

    void onPlaceOpened(long id);

    void onPlaceUpdated(long id, Place place);
}
