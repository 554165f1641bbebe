/*
 * Hosts an AddToServiceFragment as the only content of a fragment container screen.
 */
package pl.fenlalia.gjd.activity;

import androidx.fragment.app.Fragment;

import app.mypackages.AddToServiceFragment;

import pl.fenlalia.gjd.activity.abstractActivity.FragmentContainerActivity;

public class AddToServiceActivity extends FragmentContainerActivity {
    @Override
    public Fragment createFragment() {
        return new AddToServiceFragment();
    }
}
