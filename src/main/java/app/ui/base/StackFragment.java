/*
 * Base for fragments that host a stack of child fragments. Subclasses supply a layout bound
 * through ButterKnife, an optional title and options menu, and broadcast receivers. A back press
 * goes first to the child that getResumedFragment returns, then pops the child back stack. Each
 * back stack change copies that child's title, or this fragment's own title, onto the activity.
 * Receivers in the list are registered with LocalBroadcastManager on every resume and unregistered
 * when the view is destroyed.
 */
package app.ui.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import app.dialog.PackageViewUtilsKt;
public abstract class StackFragment extends PermissionFragment {
    
    /**
     * Set only when a layout is inflated; released in onDestroyView.
     */
    public Unbinder unbinder;
    /**
     * Entries are registered on each onResume and stay registered until onDestroyView.
     */
    public List<ReceiverRegistration> receivers;
    
    public StackFragment() {
        receivers = new ArrayList<>();
    }
    
    @LayoutRes
    public abstract int getLayoutRes();
    
    /**
     * Read once, in onCreate.
     */
    public boolean hasMenu() {
        return true;
    }
    
    @StringRes
    public int getTitleRes() {
        // 0 means no title, which makes getTitle return null.
        return 0;
    }
    
    @Nullable
    public String getTitle() {
        if (getTitleRes() != 0) {
            return getString(getTitleRes());
        }
        return null;
    }
    
    public boolean handleBackPressed() {
        final Fragment fragment = PackageViewUtilsKt.getResumedFragment(getChildFragmentManager());
        // The child StackFragment gets the first chance, so nested stacks unwind from the
        // innermost level outward.
        if (fragment instanceof StackFragment && ((StackFragment) fragment).handleBackPressed()) return true;
        
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        // With nothing to pop, false lets the caller apply its own back handling.
        return false;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Subclasses turn off the options menu by overriding hasMenu.
        setHasOptionsMenu(hasMenu());
        super.onCreate(savedInstanceState);
    
        // Keep the activity title in sync with the fragment on top of the child back stack
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            final Fragment fragment = PackageViewUtilsKt.getResumedFragment(getChildFragmentManager());
            if (fragment != null) {
                // A non-null child that is not a StackFragment leaves the title unchanged.
                if (fragment instanceof StackFragment) {
                    final StackFragment stackFragment = (StackFragment) fragment;
                    getActivity().setTitle(stackFragment.getTitle());
                }
            } else {
                getActivity().setTitle(getTitle());
            }
        });
    }
    
    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                Bundle savedInstanceState) {
        View view = null;
        
        // A layout of 0 returns a null view and binds nothing.
        if (getLayoutRes() != 0) {
            view = inflater.inflate(getLayoutRes(), container, false);
            unbinder = ButterKnife.bind(this, view);
        }
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    
        for (ReceiverRegistration next : receivers) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(next.receiver);
        }
        // unbinder stays null when no layout was inflated.
        if (unbinder != null) unbinder.unbind();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        for (ReceiverRegistration next : receivers) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(next.receiver);
        }
        for (ReceiverRegistration next : receivers) {
            BroadcastReceiver receiver = next.receiver;
            IntentFilter filter = next.filter;

            // Earlier registrations were dropped above, so a pair is not registered twice
            // across repeated resumes.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
    }
    
    /**
     * Entries added with addToBackStack are what handleBackPressed later pops and what fires the
     * title listener. commit is asynchronous, so the child is not yet attached when this returns.
     */
    public void replaceFragment(@IdRes int containerViewId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction()
                .replace(containerViewId, fragment, null);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }
    
    /**
     * Pairs a receiver with the filter it is registered under.
     */
    public static class ReceiverRegistration {
    
        public BroadcastReceiver receiver;
        
        public IntentFilter filter;
    
        public ReceiverRegistration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
        
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other != null && ReceiverRegistration.class == other.getClass()) {
                ReceiverRegistration next = (ReceiverRegistration) other;
                // Both fields must be non-null, or equals and hashCode throw.
                return receiver.equals(next.receiver) && filter.equals(next.filter);
            }
            return false;
        }
    
        @Override
        public int hashCode() {
            int result = receiver.hashCode();
            // Combines the two hashes as receiver * 31 + filter, over the same fields equals
            // compares.
            result = result * 31 + filter.hashCode();
            return result;
        }
    }
}
