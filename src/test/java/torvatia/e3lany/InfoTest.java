/*
 * Tests of the information screens opened from the home activity: about, terms, contact us and
 * technical support. open selects country 1, builds the home activity with an intent, may tap a
 * drawer row, and then idles the main looper. view and text look only inside the fragment at
 * R.id.fram. Expected texts come from the stub server's state, so the tests follow whatever that
 * state holds rather than fixed strings.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import torvatia.e3lany.Activity.HomeActivity;

public class InfoTest extends TestSupport {
    private HomeActivity home;

    private void open(Intent intent, int row) {
        pickCountry("1");
        // The terms screen is reached through an intent extra rather than a row, so row 0 taps
        // nothing.
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        if (row != 0) home.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the screen now shown in R.id.fram (the header has its own R.id.title). */
    private <T extends View> T view(int id) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fram).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void showsEntry(String entry) {
        JsonObject e = StubServer.state().getAsJsonObject(entry);
        // The entry is loaded asynchronously, so the wait is for the title; the description is
        // checked once the title has arrived.
        waitFor(() -> text(R.id.title).equals(e.get("title").getAsString()));
        assertEquals(e.get("description").getAsString(), text(R.id.description));
    }

    @Test
    public void aboutShowsTheServersText() {
        open(new Intent(), R.id.aboutUsBtn);
        showsEntry("about");
    }

    @Test
    public void termsShowTheUsageText() {
        // The shorot extra opens the screen that shows the server's usage entry.
        open(new Intent().putExtra("shorot", ""), 0);
        showsEntry("usage");
    }

    @Test
    public void contactUsListsContactsAndOpensASocialLink() {
        open(new Intent(), R.id.contacBtn);
        JsonObject contact = StubServer.state().getAsJsonArray("contacts").get(0).getAsJsonObject();
        JsonObject social = StubServer.state().getAsJsonArray("social").get(0).getAsJsonObject();
        // Only the social links are waited for, so the contacts are expected to be filled by the
        // same point.
        waitFor(() -> ((LinearLayout) view(R.id.social)).getChildCount() > 0);
        View first = ((LinearLayout) view(R.id.contacts)).getChildAt(0);
        assertEquals(contact.get("description").getAsString(), ((TextView) first.findViewById(R.id.description)).getText().toString());
        View link = ((LinearLayout) view(R.id.social)).getChildAt(0);
        assertEquals(social.get("title").getAsString(), ((TextView) link.findViewById(R.id.title)).getText().toString());
        // A social link starts ACTION_VIEW on its link string.
        link.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(social.get("link").getAsString(), started.getDataString());
    }

    @Test
    public void technicalSupportSendsAMessage() {
        // Signing in before opening support fills the name and email fields from the saved
        // session.
        signIn();
        open(new Intent(), R.id.supportBtn);
        assertEquals("Ahmed Ali", text(R.id.name));
        assertEquals("client@example.com", text(R.id.email));
        ((EditText) view(R.id.message)).setText("The app is great");
        view(R.id.send).performClick();
        waitFor(() -> "Your message has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // A sent message clears the field, and the server keeps it together with the sender's
        // email.
        assertEquals("", text(R.id.message));
        JsonObject kept = StubServer.state().getAsJsonArray("support").get(0).getAsJsonObject();
        assertEquals("The app is great", kept.get("message").getAsString());
        assertEquals("client@example.com", kept.get("email").getAsString());
    }

    @Test
    public void technicalSupportRefusesAnEmptyMessage() {
        open(new Intent(), R.id.supportBtn);
        ((EditText) view(R.id.name)).setText("Guest");
        ((EditText) view(R.id.email)).setText("guest@example.com");
        // The drawer row of the screen already shown keeps it and what is typed.
        int depth = home.getSupportFragmentManager().getBackStackEntryCount();
        // The visible screen's row is tapped again; the back-stack depth and the typed name must
        // stay the same.
        home.findViewById(R.id.supportBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(depth, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Guest", text(R.id.name));
        view(R.id.send).performClick();
        // An empty message sets the required error, shows no progress and sends nothing, so the
        // server's support list stays empty.
        assertEquals(context().getString(R.string.required), ((EditText) view(R.id.message)).getError().toString());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertEquals(0, StubServer.state().getAsJsonArray("support").size());
    }
}
