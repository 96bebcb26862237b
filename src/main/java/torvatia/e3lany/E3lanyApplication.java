package torvatia.e3lany;

import android.app.Application;

import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;

/**
 * Restores the saved login and the chosen country when the process starts, so every entry
 * (launcher or notification) sees them.
 */
public class E3lanyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LoginSession.restore(this);
        Gdata.restore(this);
    }
}
