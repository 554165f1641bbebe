/*
 * Finishes a contact load by filling the owning activity. An empty result calls its empty-state
 * hook. Otherwise a new adapter, built from the activity's excluded numbers, selection and button
 * flags and listeners, is swapped into the recycler view, the side index is rebuilt from the
 * adapter's sections, and the root view is shown. The base class's onPostExecute runs last in both
 * branches.
 */
package app.contacts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Comparator;
import java.util.List;

import pl.fenlalia.androidutils.activities.AbstractContactsListActivity;

public class ContactsLoadTask extends app.util.ContactsLoadTask {
    
    public final AbstractContactsListActivity activity;
    
    public ContactsLoadTask(AbstractContactsListActivity activity, Context context, Comparator contactComparator, String photoKey, List registeredContacts) {
        super(context, contactComparator, photoKey, registeredContacts);
        this.activity = activity;
    }
    
    @Override
    public void onPostExecute(List contacts) {
        List contactList = (List) contacts;
        // An empty list leaves the current adapter, side index and root view as they were.
        if (contactList.size() <= 0) {
            activity.onContactsEmpty();
        } else {
            activity.adapter = new ContactsListAdapter(ContactsLoadTask.this,
                    activity, contactList, activity.getExcludedMsisdns(), activity.isSelectable(), activity.hasButtons());
            activity.adapter.checkedListener = activity.getOnItemCheckedListener();
            activity.adapter.clickListener = activity.getSectionSource();
            activity.contactsRecyclerView.swapAdapter(activity.adapter, true);
            
            // Cleared first so that a repeated load does not stack labels from earlier results.
            activity.sideIndex.removeAllViews();
            final String[] index = (String[]) activity.adapter.getSections();
            // With fewer than three sections the index is hidden: two section labels hide it,
            // three show it.
            if (index.length < 3) {
                activity.sideIndex.setVisibility(View.GONE);

            } else {
                activity.sideIndex.setVisibility(View.VISIBLE);
                for (String s : index) {
                    final TextView myText = new TextView(activity);
                    myText.setText(s);
                    myText.setGravity(Gravity.CENTER);
                    myText.setTextColor(Color.WHITE);
                    // Height 0 with weight 1 gives every label an equal share of the index height.
                    myText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                    activity.sideIndex.addView(myText);
                }
                activity.sideIndex.setOnTouchListener((v, event) -> activity.onSideIndexTouch(index, v, event));
            }
            activity.rootView.setVisibility(View.VISIBLE);
        }
        super.onPostExecute(contactList);
    }
}
