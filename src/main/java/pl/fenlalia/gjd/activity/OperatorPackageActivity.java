/*
 * Hosts a new PackagesFragment, which FragmentContainerActivity requests through createFragment.
 */
package pl.fenlalia.gjd.activity;

import androidx.fragment.app.Fragment;

import pl.fenlalia.gjd.activity.abstractActivity.FragmentContainerActivity;
import pl.fenlalia.gjd.fragment.PackagesFragment;

public final class OperatorPackageActivity extends FragmentContainerActivity {
    @Override
    public Fragment createFragment() {
        return new PackagesFragment();
    }
}
