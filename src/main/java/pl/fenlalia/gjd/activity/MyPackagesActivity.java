/*
 * Hosts a MyPackagesFragment in the fragment container and closes itself when any delete is
 * requested, without using the uid.
 */
package pl.fenlalia.gjd.activity;

import androidx.fragment.app.Fragment;

import app.listener.DeleteListener;
import app.mypackages.MyPackagesFragment;

import pl.fenlalia.gjd.activity.abstractActivity.FragmentContainerActivity;

public final class MyPackagesActivity extends FragmentContainerActivity implements DeleteListener {

  @Override
  public Fragment createFragment() {
    return new MyPackagesFragment();
  }

  @Override
  public void onDeleteRequested(long uid) {
    finish();
  }
}
