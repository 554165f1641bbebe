/*
 * Builds a contacts screen whose behaviour subclasses fill in through abstract hooks. onCreate
 * binds the views, adds an optional extra layout and the action button, wires the search field to
 * the adapter's filter, and then asks for the contacts permission. Once the permission is granted,
 * ContactsLoadTask is started with this activity, and the outcome is also passed to the subclass
 * hooks. The side index maps the height of a touch to a list section.
 */
package pl.fenlalia.androidutils.activities;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.contacts.ContactsLoadTask;
import app.contacts.list.ContactsAdapter;
import app.permission.OnItemCheckedListener;
import app.permission.OnItemClickListener;
import app.permission.PermissionCallback;

import java.util.Collections;
import java.util.List;

import pl.fenlalia.androidutils.view.RecyclerViewWithEmptyView;
import pl.fenlalia.gjd_zwd.R;

/**
 * The phone's contacts in a searchable list with a letter index, loaded by ContactsLoadTask once
 * the contacts permission is granted; subclasses add their view and action button.
 */
public abstract class AbstractContactsListActivity extends UtilsActivity {

    public View rootView;
    public RecyclerViewWithEmptyView contactsRecyclerView;
    public TextView emptyView;
    public ViewGroup sideIndex;
    public ContactsAdapter adapter;

    /**
     * Called from applyFullScreenMode, so each subclass sets its own look here.
     */
    public abstract void applyTheme();

    /**
     * True for pickers whose caller waits for the chosen contacts.
     */
    public abstract boolean returnsResult();

    public abstract boolean isSelectable();

    @StringRes
    public abstract int getActionButtonText();

    /**
     * Numbers marked in the list (already added elsewhere); may be null.
     */
    public abstract List<String> getExcludedMsisdns();

    public abstract boolean isSingleSelection();

    /**
     * Zero means no extra layout; any other id is inflated into the additional content container.
     */
    @LayoutRes
    public abstract int getAdditionalViewLayout();

    /**
     * When this returns true the action button is hidden, and its text and click listener are
     * never requested.
     */
    public abstract boolean hideActionButton();

    public abstract OnItemCheckedListener getOnItemCheckedListener();

    public abstract View.OnClickListener getActionButtonClickListener();

    /**
     * Hook that runs after contact loading has been started; empty by default.
     */
    public void onContactsPermissionGranted() {
    }

    /**
     * Hook that runs when the contacts permission is refused; empty by default.
     */
    public void onContactsPermissionDenied() {
    }

    /**
     * Whether the rows can be edited.
     */
    public boolean hasButtons() {
        return false;
    }

    @Nullable
    public OnItemClickListener getSectionSource() {
        return null;
    }

    @Override
    public void applyFullScreenMode() {
        applyTheme();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        rootView = findViewById(R.id.activity_contacts_list_root);
        contactsRecyclerView = findViewById(R.id.activity_contacts_list_recycler_view);
        emptyView = findViewById(R.id.activity_contacts_list_empty_view);
        sideIndex = findViewById(R.id.activity_contacts_list_side_index);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (getAdditionalViewLayout() != 0) {
            getLayoutInflater().inflate(getAdditionalViewLayout(), findViewById(R.id.activity_contacts_list_additional_content), true);
        }

        Button actionButton = findViewById(R.id.activity_contacts_next_button);
        if (hideActionButton()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(getActionButtonText());
            actionButton.setOnClickListener(getActionButtonClickListener());
        }

        EditText searchEditText = findViewById(R.id.activity_contacts_list_search_edit_text);
        // Only afterTextChanged acts: each edit refilters the list with the full current text.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the adapter exists filters nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        // The permission is asked for only after all views are bound, since the granted path
        // starts loading contacts.
        requestContactsPermission();
    }

    public void requestContactsPermission() {
        requestPermission(Manifest.permission.READ_CONTACTS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Loading starts before onContactsPermissionGranted runs, so the hook sees the
                // task already started.
                new ContactsLoadTask(AbstractContactsListActivity.this, AbstractContactsListActivity.this, null, null,
                        Collections.emptyList()).execute();
                onContactsPermissionGranted();
            }

            @Override
            public void onDenied() {
                onContactsPermissionDenied();
            }
        }, getString(R.string.activity_contacts_permission_rationale));
    }

    /**
     * Shows the no-matches text as the list's empty view, refreshes the empty state and sets the
     * root visible.
     */
    public void onContactsEmpty() {
        emptyView.setText(R.string.activity_contacts_noMatches_text);
        contactsRecyclerView.setEmptyView(emptyView);
        contactsRecyclerView.updateEmptyState();
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Scrolls the list to the section whose letter lies under the finger.
     */
    public boolean onSideIndexTouch(String[] index, View view, MotionEvent event) {
        // The touch height as a share of the index height picks the section. With 26 letters, a
        // 520-pixel view and a touch at y 130, the value is 130/520*26 = 6.5, which is cut to 6.
        // Touches above or below the view clamp to 0 or 25, and an empty index gives 0.
        int section = Math.max(0, Math.min(index.length - 1, (int) (event.getY() / view.getHeight() * index.length)));
        ((LinearLayoutManager) contactsRecyclerView.getLayoutManager())
                .scrollToPositionWithOffset(adapter.getPositionForSection(section), 0);
        return true;
    }
}
