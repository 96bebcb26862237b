/*
 * Tests of push handling: each message type's notification and where it leads, the settings switch
 * that silences pushes, and a chat push while that chat is open. push creates the messaging
 * service through Robolectric and hands it a RemoteMessage built from key/value pairs. bar and
 * opens read back the posted notifications and the intents they hold. monaSends posts a real
 * message to the stub server, so a chat reload has something new to show.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import torvatia.e3lany.Activity.DetailsmessageActivity;
import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Services.MyFirebaseMessagingService;

public class PushTest extends TestSupport {

    private static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Pairs alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static void pushChat() {
        push("type", "chat", "id", "2", "name", "Mona Samir", "img", "avatar2.png", "title", "Mona Samir", "body", "New message");
    }

    private static ShadowNotificationManager bar() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent opens(Notification n) {
        // Returns the intent saved in the notification's content PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Client 2 sends a message to client 1 at the server. */
    private static void monaSends(String body) throws Exception {
        // Client 2 logs in, and the _token field of the response authorises the send.
        String token = JsonParser.parseString(http("login", "email=mona%40example.com&password=123456", null))
                .getAsJsonObject().get("_token").getAsString();
        // The body is URL-encoded so spaces and punctuation survive the form post.
        http("messages/send", "user_id=1&body=" + java.net.URLEncoder.encode(body, "UTF-8"), token);
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        push("type", "general", "title", "News", "body", "Hello all");
        Notification general = bar().getAllNotifications().get(0);
        assertEquals("Hello all", shadowOf(general).getContentText().toString());
        assertEquals(HomeActivity.class.getName(), opens(general).getComponent().getClassName());
        assertTrue(opens(general).hasExtra("not"));

        push("type", "product", "id", "5", "title", "Ad", "body", "Your ad");
        // Product, offer and chat notifications are found under the id given in their push (5, 7
        // and 2).
        Intent product = opens(bar().getNotification(5));
        assertEquals(DetailsproductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getIntExtra("id", 0));

        push("type", "offer", "id", "7", "title", "Offer", "body", "New offer");
        Intent offer = opens(bar().getNotification(7));
        assertEquals(HomeActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.hasExtra("offer"));
        assertEquals(7, offer.getIntExtra("id", 0));

        pushChat();
        Intent chat = opens(bar().getNotification(2));
        assertEquals(DetailsmessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("id", 0));
        assertEquals("Mona Samir", chat.getStringExtra("name"));
        assertEquals("avatar2.png", chat.getStringExtra("img"));
        // Four notifications remain after four pushes, so none of the ids replaced another.
        assertEquals(4, bar().size());
    }

    @Test
    public void notificationsSwitchedOffInSettingsShowNone() {
        pickCountry("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.settingsBtn).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fram).getView().findViewById(R.id.not) != null);
        Switch not = home.getSupportFragmentManager().findFragmentById(R.id.fram).getView().findViewById(R.id.not);
        // Notifications are on by default; the click switches them off before the pushes arrive.
        assertTrue(not.isChecked());
        not.performClick();
        push("type", "general", "title", "News", "body", "Hello all");
        pushChat();
        assertEquals(0, bar().size());
    }

    @Test
    public void aPushForTheOpenChatReloadsItInsteadOfNotifying() throws Exception {
        signIn();
        ActivityController<DetailsmessageActivity> open = Robolectric.buildActivity(DetailsmessageActivity.class, ChatTest.chat()).setup();
        RecyclerView list = open.get().findViewById(R.id.list);
        waitFor(() -> ChatTest.row(list, 0) != null);
        monaSends("Are you coming?");
        // While this chat with client 2 is open, its push reloads the messages so the new one is
        // at row 0, and no notification is posted.
        pushChat();
        waitFor(() -> "Are you coming?".equals(ChatTest.text(list, 0, R.id.body)));
        assertEquals(0, bar().size());

        // Once the chat activity is destroyed, the same push posts a notification again.
        open.pause().stop().destroy();
        pushChat();
        assertEquals(1, bar().size());
    }
}
