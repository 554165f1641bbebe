/*
 * Keeps a static reference to the running application object and initializes Firebase once when
 * the process starts.
 */
package app.base;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }
}
