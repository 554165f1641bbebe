package pl.fenlalia.androidutils.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that applies its theme before the window is created.
 */
public abstract class ThemedActivity extends AppCompatActivity {

    public abstract void applyTheme();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
    }
}
