/*
 * Contact-list screen base that hands result code -26 from a child screen up by finishing with the
 * same code and data; all other results go to the superclass.
 */
package pl.fenlalia.gjd.activity.abstractActivity;

import android.content.Intent;

import pl.fenlalia.androidutils.activities.AbstractContactsListActivity;

/**
 * Abstract Activity for displaying list of contacts.
 */
public abstract class GJDContactsListActivity extends AbstractContactsListActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == -26) {
			setResult(resultCode, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
