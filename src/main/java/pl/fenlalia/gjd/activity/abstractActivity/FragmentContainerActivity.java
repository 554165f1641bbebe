package pl.fenlalia.gjd.activity.abstractActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import pl.fenlalia.gjd_zwd.R;

/**
 * An activity that contains single fragment.
 * <p>
 * {@link #createFragment()} must be implemented to create fragment instance.
 */
public abstract class FragmentContainerActivity extends GJDActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_container);

		// Runs only on first creation; on recreation the restored fragment is kept.
		// It is not put on the back stack.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_container_frame_layout, createFragment())
					.commit();
		}
	}

	/**
	 * Returns fragment instance.
	 */
	public abstract Fragment createFragment();

}
