package torvatia.e3lany;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import torvatia.e3lany.Api.APIModel;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Country;
import torvatia.e3lany.Models.Login;

/** Common host part of the tests: the stub server, Picasso's provider, waiting and sign-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    @Before
    public void setUpHost() {
        StubServer.start();
        StubServer.reset();
        // Robolectric does not create the manifest's providers; Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "torvatia.e3lany.com.squareup.picasso");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER, as a launcher does. */
    protected static Activity startLauncher() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock, for Picasso's delayed posts) until cond holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the seed client 1 in at the server and keeps the session as the app does. */
    protected static Login signIn() {
        Login login = new Gson().fromJson(http("login", "email=client%40example.com&password=123456", null), Login.class);
        LoginSession.saveLogin(context(), login);
        return login;
    }

    /** Chooses the country as the country dialog does, with the image the server gives for it. */
    protected static void pickCountry(String id) {
        Country country = new Gson().fromJson(http("countries", null, null), Country.class);
        for (Country.DataBean.CountriesBean c : country.data.countries) {
            if (id.equals("" + c.id)) Gdata.setCountry(context(), id, c.image);
        }
    }

    /** GET (form null) or form-urlencoded POST to the API, as the token's client when one is given; returns the body. */
    protected static String http(String path, String form, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(APIModel.BASE_URL + path).openConnection();
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
