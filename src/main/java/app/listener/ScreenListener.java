/*
 * Screen callbacks for clearing, filtering, hiding, readiness, search queries and title changes,
 * plus delivery of loaded SavedContact lists.
 */
package app.listener;

import app.model.SavedContact;

import java.util.ArrayList;

public interface ScreenListener {

    void onClear();

    void onFilter(String filter);

    void onHide();

    void onItemsLoaded(ArrayList<SavedContact> saved);

    void onReady();

    void onSearch(String query);

    void onTitleChanged(String title);

}
