/*
 * Keeps the running Application in a static field that any code can read back.
 */
package rich.transparentphoto.app;

import android.app.Application;

public class AppStarting extends Application {
    static AppStarting instance;

    public static AppStarting getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
