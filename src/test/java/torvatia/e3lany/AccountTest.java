/*
 * Drives the account screens under Robolectric against StubServer and checks both what the UI
 * shows and what the stub's state holds afterwards. The helpers type into fields, read field
 * errors and fetch a client record from the stub by index. Screens that change the session are
 * expected to start a fresh HomeActivity in a new, cleared task and finish themselves. freshHome
 * checks that launch and builds the new activity, and drawerName then reads the logged-in drawer
 * header. Each test uses waitFor to let the asynchronous requests finish before it asserts.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import torvatia.e3lany.Activity.EditprofileActivity;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Activity.LoginActivity;
import torvatia.e3lany.Activity.RegActivity;
import torvatia.e3lany.Fragment.ShorotFragment;
import torvatia.e3lany.Helper.Gdata;
import torvatia.e3lany.Helper.LoginSession;
import torvatia.e3lany.Models.Login;

public class AccountTest extends TestSupport {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field carries no error.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * The index follows the order of the stub's clients array. The tests treat 0 as the seeded
     * signed-in client and 2 as the first newly registered one.
     */
    private static JsonObject client(int index) {
        return StubServer.state().getAsJsonArray("clients").get(index).getAsJsonObject();
    }

    /** Waits for the fresh HomeActivity the screen starts, and opens it. */
    private static HomeActivity freshHome(Activity from) {
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // checked only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The flags must match exactly: a new task with the old task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertTrue(from.isFinishing());
        // Builds the new home from the started intent itself, so any extras it carries are
        // applied.
        return Robolectric.buildActivity(HomeActivity.class, started).setup().get();
    }

    private static String drawerName(HomeActivity home) {
        // Checks that the logged-in header is shown and the login links are hidden before reading
        // the name.
        assertTrue(home.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.linlogin).getVisibility());
        return ((TextView) home.findViewById(R.id.nameTxt)).getText().toString();
    }

    @Test
    public void logInWithEmailShowsTheUserInTheDrawer() {
        pickCountry("1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        // A blank submit puts the required error on both fields.
        assertEquals(login.getString(R.string.required), error(login, R.id.email).toString());
        assertEquals(login.getString(R.string.required), error(login, R.id.password).toString());

        type(login, R.id.email, "client@example.com");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password brings the server's message as a toast, with no session saved and no
        // screen started.
        waitFor(() -> "These credentials do not match our records.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginSession.isLogin);
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> LoginSession.isLogin);
        // The login request also sent this device's push token, which the stub stored on the
        // client record.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), client(0).get("mobile_token").getAsString());
        assertEquals("Ahmed Ali", drawerName(freshHome(login)));
    }

    @Test
    public void logInWithPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email field also accepts a phone number, and the stub maps this one to the same
        // seeded client.
        type(login, R.id.email, "0100000001");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> LoginSession.isLogin);
        assertEquals("client@example.com", LoginSession.setdata(login).user.email);
    }

    @Test
    public void registerWithACountryFromTheListLogsIn() {
        pickCountry("1");
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        reg.findViewById(R.id.country).performClick();
        // The country list comes from the server, so the dialog appears only after that response
        // arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals("Egypt", list.getAdapter().getItem(0));
        // Item 1 is Saudi Arabia, which is posted below as country_id 2.
        shadowOf(list).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals("Saudi Arabia", ((TextView) reg.findViewById(R.id.country)).getText().toString());

        type(reg, R.id.name, "Omar Adel");
        type(reg, R.id.mobile, "0100000009");
        type(reg, R.id.email, "omar@example.com");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.confirm_password, "secret1");
        reg.findViewById(R.id.reg).performClick();
        waitFor(() -> LoginSession.isLogin);
        JsonObject made = client(2);
        assertEquals("omar@example.com", made.get("email").getAsString());
        assertEquals(2, made.get("country_id").getAsInt());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), made.get("mobile_token").getAsString());
        assertEquals("Omar Adel", drawerName(freshHome(reg)));
    }

    @Test
    public void registerErrorsGoOnTheirFields() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.mobile, "0100000009");
        type(reg, R.id.email, "client@example.com");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.confirm_password, "secret2");
        reg.findViewById(R.id.reg).performClick();
        // Waits for the validation response, after which every field error has been set from the
        // server's body.
        waitFor(() -> error(reg, R.id.confirm_password) != null);
        assertEquals("The password confirmation does not match.", error(reg, R.id.confirm_password).toString());
        assertEquals("The name field is required.", error(reg, R.id.name).toString());
        assertEquals("The email has already been taken.", error(reg, R.id.email).toString());
        // The mobile number passed the server's checks, so no error was set on it.
        assertNull(error(reg, R.id.mobile));
        // The country error has no field to go on, so it arrives as a toast instead.
        assertEquals("The country id field is required.", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginSession.isLogin);
        // Only the two seeded clients remain, so nothing was created.
        assertEquals(2, StubServer.state().getAsJsonArray("clients").size());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        pickCountry("1");
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        reg.findViewById(R.id.terms).performClick();
        // The terms link starts HomeActivity with a "shorot" extra instead of showing the terms
        // itself.
        Intent started = shadowOf(reg).getNextStartedActivity();
        assertTrue(started.hasExtra("shorot"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        // Idling the main looper lets the fragment transaction commit before the container is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fram) instanceof ShorotFragment);
    }

    @Test
    public void aNewStartRestoresTheSessionAndCountry() {
        pickCountry("2");
        signIn();
        // Only the in-memory statics are cleared; the preferences stay, so the application's
        // onCreate must rebuild both values from them.
        LoginSession.isLogin = false;
        Gdata.Country_id = "";
        ((E3lanyApplication) context()).onCreate();
        assertTrue(LoginSession.isLogin);
        assertEquals("2", Gdata.Country_id);
        assertEquals("Ahmed Ali", drawerName(Robolectric.buildActivity(HomeActivity.class).setup().get()));
    }

    @Test
    public void editProfileSavesTheNewValues() {
        pickCountry("1");
        Login before = signIn();
        // Prefilled from the saved session.
        EditprofileActivity edit = Robolectric.buildActivity(EditprofileActivity.class).setup().get();
        assertEquals("Ahmed Ali", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("Cairo", ((EditText) edit.findViewById(R.id.address)).getText().toString());

        // The server rejects the invalid email, and its message goes on the field.
        type(edit, R.id.email, "client@");
        edit.findViewById(R.id.save).performClick();
        waitFor(() -> error(edit, R.id.email) != null);
        assertEquals("The email must be a valid email address.", error(edit, R.id.email).toString());

        type(edit, R.id.name, "Ahmed Hassan");
        type(edit, R.id.email, "ahmed@example.com");
        type(edit, R.id.address, "Alexandria");
        edit.findViewById(R.id.save).performClick();
        // The screen finishes only once the server has accepted the save.
        waitFor(edit::isFinishing);
        assertEquals("Alexandria", client(0).get("address").getAsString());
        Login after = LoginSession.setdata(edit);
        assertEquals("Ahmed Hassan", after.user.name);
        assertEquals("ahmed@example.com", after.user.email);
        // The token is kept, and only the user part of the saved login changes.
        assertEquals(before._token, after._token);
        HomeActivity home = freshHome(edit);
        assertEquals("Ahmed Hassan", drawerName(home));
        home.findViewById(R.id.profile).performClick();
        // Idling the main looper commits the profile fragment so its view can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View profile = home.getSupportFragmentManager().findFragmentById(R.id.fram).getView();
        assertEquals("ahmed@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        assertEquals("Alexandria", ((TextView) profile.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void logOutEndsTheTokenAndShowsLoginLinks() {
        pickCountry("1");
        Login login = signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.logoutBtn).performClick();
        waitFor(() -> !LoginSession.isLogin);
        // The stub's tokens map no longer holds the old token, so the logout reached the server.
        assertFalse(StubServer.state().getAsJsonObject("tokens").has(login._token));
        HomeActivity fresh = freshHome(home);
        // The fresh home shows the logged-out drawer: login links visible, user header and logout
        // button hidden.
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.linlogin).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.lin).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.logoutBtn).getVisibility());
    }

    @Test
    public void homeUploadsThePushTokenWhenLoggedIn() {
        pickCountry("1");
        signIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        String token = FirebaseInstanceId.getInstance().getToken();
        // isJsonPrimitive rules out a JSON null before getAsString, so the wait keeps polling
        // until the upload has stored this device's token.
        waitFor(() -> client(0).get("mobile_token").isJsonPrimitive() && token.equals(client(0).get("mobile_token").getAsString()));
        // The upload also sets mobile_type to 1.
        assertEquals(1, client(0).get("mobile_type").getAsInt());
    }
}
