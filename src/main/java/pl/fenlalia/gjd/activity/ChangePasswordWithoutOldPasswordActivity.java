package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.view.View;

/**
 * The change password without old one activity lets user change password.
 */
public class ChangePasswordWithoutOldPasswordActivity extends ChangePasswordActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent onCreate must run first so that oldPasswordLayout is already bound.
        oldPasswordLayout.setVisibility(View.GONE);
    }
}
