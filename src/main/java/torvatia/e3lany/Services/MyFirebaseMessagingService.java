/*
 * Turns incoming Firebase data messages into system notifications, but only while the boolean
 * "not" in the "not" preferences is true. onMessageReceived reads the payload's "type" to choose
 * the target activity and its extras. It then passes that intent, the title, the body and a
 * numeric id to show_not, which builds the notification and posts it under that id. For "chat"
 * messages it first compares the payload id with the id saved in "messageshared". When the two
 * match it posts an EventBus event and shows no notification.
 */
package torvatia.e3lany.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import torvatia.e3lany.Activity.DetailsmessageActivity;
import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String operationId;
    String title;
    String messageBody;
    private static final String TAG = "MyFirebaseMsgService";
    double latitude;
    double longitude;
    int x=0;
    String id;
    Intent intent;
    SharedPreferences storedata, messageshared, notshared;
    String type;
    String NOTIFICATION_CHANNEL_ID = "10001";

    private static String filename = "mlogin";

    JSONObject obj;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("hhbh", message.getData().toString());
        notshared = getSharedPreferences("not", Context.MODE_PRIVATE);

        // The default of true keeps notifications on until the flag is stored as false.
        if (notshared.getBoolean("not", true)) {
            try {
                // A missing key or a non-numeric "id" makes a getter throw JSONException. That
                // exception is caught below, so such a message is dropped with only a stack trace.
                JSONObject json = new JSONObject(message.getData());
                // A "type" other than the four handled here produces no notification and no error.
                if (json.getString("type").equals("general")) {
                    // nextInt(8999) yields 0 to 8998, so the id falls in 1000 to 9998. General
                    // messages carry no id, and a fresh random one usually keeps earlier general
                    // notifications from being replaced, though two messages can still draw the
                    // same value.
                    int unicID = new Random().nextInt(8999) + 1000;
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("not", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    show_not(intent, json.getString("title"), json.getString("body"), unicID);
                } else if (json.getString("type").equals("product")) {
                    Intent intent = new Intent(getApplicationContext(), DetailsproductActivity.class);
                    intent.putExtra("id", json.getInt("id"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The product id is used as both the request code and the notification id. A
                    // later message for the same product therefore replaces the earlier
                    // notification, and FLAG_UPDATE_CURRENT refreshes the extras held by its
                    // pending intent.
                    show_not(intent, json.getString("title"), json.getString("body"), json.getInt("id"));
                } else if (json.getString("type").equals("offer")) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("offer", "");
                    intent.putExtra("id", json.getInt("id"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    show_not(intent, json.getString("title"), json.getString("body"), json.getInt("id"));
                } else if (json.getString("type").equals("chat")) {
                    messageshared = getSharedPreferences("messageshared", Context.MODE_PRIVATE);
                    // Only notify when this conversation isn't the one currently open
                    if (messageshared.getInt("id", 0) != json.getInt("id")) {
                        Intent intent = new Intent(getApplicationContext(), DetailsmessageActivity.class);
                        intent.putExtra("id", json.getInt("id"));
                        intent.putExtra("img", json.getString("img"));
                        intent.putExtra("name", json.getString("name"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        show_not(intent, json.getString("title"), json.getString("body"), json.getInt("id"));
                    } else {
                        // The posted string is the only signal sent when the open conversation
                        // matches, so any subscriber that refreshes the chat must listen for
                        // String events.
                        EventBus.getDefault().post("ggg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void show_not(Intent intent, String title, String body, int id) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // With the same id and an equivalent intent the system returns the existing PendingIntent,
        // and FLAG_UPDATE_CURRENT overwrites its extras rather than keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = null;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The two builders differ only in the large icon, which is set just on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
        }
        // On Android O and later a notification must name a channel to be shown. The channel is
        // therefore created on each call and assigned to the builder before build(); recreating an
        // existing channel id does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Notifying with an id that is already showing replaces that notification instead of
        // adding a new one.
        notificationManager.notify(id, builder.build());

    }

}
