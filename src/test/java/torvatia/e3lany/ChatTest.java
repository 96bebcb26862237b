/*
 * Checks the conversations list, a chat with one user, the notifications list and the settings
 * country choice, reading both the views and the stub server's "messages" array. open builds a
 * HomeActivity from the given intent, so a test can start it with the extras another screen would
 * send, and taps a drawer row when one is given. row and text return null for a position the
 * RecyclerView has not bound, so waitFor conditions can poll them before the list fills.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;
import torvatia.e3lany.Activity.DetailsmessageActivity;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Helper.Gdata;

public class ChatTest extends TestSupport {
    /**
     * Reassigned on every open.
     */
    private HomeActivity home;

    /** Starts HomeActivity (country 1 unless one is chosen) with the intent, taps the drawer row (0: none). */
    private View open(Intent intent, int row) {
        // A country is picked only when none is set, so one chosen earlier in the same test, as in
        // settings, is kept.
        if (Gdata.Country_id.isEmpty()) pickCountry("1");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        if (row != 0) home.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fram).getView();
    }

    /**
     * The extras a conversation row sends: user 2's id, name and avatar file.
     */
    static Intent chat() {
        return new Intent(context(), DetailsmessageActivity.class).putExtra("id", 2).putExtra("name", "Mona Samir").putExtra("img", "avatar2.png");
    }

    static View row(RecyclerView list, int pos) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // findViewHolderForAdapterPosition returns null until the position is bound.
        return h == null ? null : h.itemView;
    }

    static String text(RecyclerView list, int pos, int id) {
        View row = row(list, pos);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean mine(RecyclerView list, int pos) {
        // Own messages are aligned to the end. Gravity.END includes the relative-direction bit, so
        // a plain RIGHT gravity fails the mask: RIGHT & END is RIGHT, not END.
        return (((LinearLayout) row(list, pos)).getGravity() & Gravity.END) == Gravity.END;
    }

    static int messages() {
        // Counts every stored message, whoever sent it.
        return StubServer.state().getAsJsonArray("messages").size();
    }

    @Test
    public void conversationsShowTheOtherUserAndOpenTheChat() {
        signIn();
        RecyclerView list = open(new Intent(), R.id.message).findViewById(R.id.list);
        waitFor(() -> "Mona Samir".equals(text(list, 0, R.id.name)));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sure, call me at 0100000002.", text(list, 0, R.id.body));
        row(list, 0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsmessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("id", 0));
        assertEquals("Mona Samir", started.getStringExtra("name"));
        assertEquals("avatar2.png", started.getStringExtra("img"));
    }

    @Test
    public void chatShowsBothSidesAndSendsOnlyText() {
        signIn();
        DetailsmessageActivity chat = Robolectric.buildActivity(DetailsmessageActivity.class, chat()).setup().get();
        assertEquals("Mona Samir", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.list);
        // The newest message is position 0, at the bottom of the reversed list.
        waitFor(() -> row(list, 3) != null);
        // Position 0 is the other user's reply, position 1 the user's own question.
        assertEquals("Sure, call me at 0100000002.", text(list, 0, R.id.body));
        assertFalse(mine(list, 0));
        assertEquals("Can I see it tomorrow?", text(list, 1, R.id.body));
        assertTrue(mine(list, 1));

        EditText message = chat.findViewById(R.id.message);
        // Whitespace-only text is not sent: after a second of looper time the stub still holds 4
        // messages.
        message.setText("  ");
        chat.findViewById(R.id.send).performClick();
        // idleFor advances the main looper clock by one second, so posted work runs before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, messages());

        message.setText("See you at five");
        chat.findViewById(R.id.send).performClick();
        // The sent message becomes position 0, marked as the user's own, and the input is cleared.
        waitFor(() -> "See you at five".equals(text(list, 0, R.id.body)));
        assertTrue(mine(list, 0));
        assertEquals("", message.getText().toString());
        assertEquals(5, messages());
    }

    @Test
    public void notificationsListTheUsersOwn() {
        signIn();
        RecyclerView list = open(new Intent(), R.id.notifications).findViewById(R.id.list);
        waitFor(() -> row(list, 2) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New offers in Cars this week.", text(list, 0, R.id.body));
        assertEquals("2026-02-02 08:00:00", text(list, 0, R.id.date));
    }

    @Test
    public void countryChosenInSettingsChangesTheProducts() {
        // No signIn: the settings country dialog works for a guest.
        open(new Intent(), R.id.settingsBtn).findViewById(R.id.country).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Saudi Arabia", countries.getAdapter().getItem(1));
        // Position 1 is Saudi Arabia, whose id becomes "2".
        countries.performItemClick(null, 1, 1);
        assertEquals("2", Gdata.Country_id);
        // The intent a sub category tap on the home screen sends: Cars / Sedans.
        Intent sedans = new Intent().putExtra("pro", "").putExtra("cat_id", 1).putExtra("subcat_id", 11).putExtra("cat_name", "Sedans");
        // A row of 0 means no drawer tap, so the intent's extras alone choose the listing; with
        // country 2 kept, Sedans lists one ad.
        RecyclerView list = open(sedans, 0).findViewById(R.id.list);
        waitFor(() -> "Toyota Camry 2020".equals(text(list, 0, R.id.adsname)));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
