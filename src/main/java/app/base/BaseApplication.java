package app.base;

import android.app.Application;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate and before the next call, so anything that reads instance from
        // there on sees this object; before onCreate it is null.
        instance = this;
        j.c.d.c.e(this);
    }
}
