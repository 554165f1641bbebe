package pl.fenlalia.gjd.activity;

import androidx.fragment.app.Fragment;

import app.base.core.fragments.HelpFragmentFactory;

import pl.fenlalia.gjd.activity.abstractActivity.AbstractPreferenceActivity;

/**
 * Help screen showing the welcome tour.
 */
public class HelpActivity extends AbstractPreferenceActivity {
    @Override
    public Fragment createFragment() {
        // The tour content comes from the "welcomeTour" preference resource.
        return HelpFragmentFactory.create(this.resolvePreferenceResource("welcomeTour"));
    }
}
