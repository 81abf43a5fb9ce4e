package pt.beware.buscore;

import android.app.Application;

/**
 * The Application: the context that SPManager, VersionsManager, Data and Utils use.
 */
public class BusCore extends Application {

    private static BusCore instance;

    public static BusCore getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
