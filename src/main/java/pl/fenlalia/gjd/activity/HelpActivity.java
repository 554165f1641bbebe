/*
 * Opens the help screen by hosting a HelpFragment built from the dialog configuration named
 * "welcomeTour".
 */
package pl.fenlalia.gjd.activity;

import androidx.fragment.app.Fragment;

import app.mypackages.HelpFragment;

import pl.fenlalia.gjd.activity.abstractActivity.FragmentContainerActivity;

public class HelpActivity extends FragmentContainerActivity {
    @Override
    public Fragment createFragment() {
        return HelpFragment.newInstance(this.getDialogConfig("welcomeTour"));
    }
}
