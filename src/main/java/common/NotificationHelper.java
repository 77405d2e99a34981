/*
 * Posts one notification per sender. The notification id and the PendingIntent request code are
 * both the sender id, so a later message from the same sender replaces the earlier notification,
 * while different senders get separate ones. A tap opens AC_CHAT with the extras it needs to show
 * that sender's type-2 chat.
 */
package common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.norrovik.school.ACTIVITIES.AC_CHAT;

import res.R;

/** The new-message notification: one for each sender, a tap opens that sender's chat. */
public class NotificationHelper {
    /**
     * Used both to create the channel and to post into it; the two must match.
     */
    static final String CHANNEL_ID = "messages";

    public static void showNotification(Context context, int senderId, String senderName, String text, int unreadCount) {
        // Channels exist only from Android 8.0; creating an existing channel again with the same
        // values changes nothing, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "الرسائل", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Type 2 is the type ONLINE_NOTIFICATION_WORKER stores messages under.
        Intent intent = new Intent(context, AC_CHAT.class)
                .putExtra("sender_id", String.valueOf(senderId))
                .putExtra("sender_name", senderName)
                .putExtra("message_type", (byte) 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A separate request code per sender keeps each sender's PendingIntent apart; with a
        // shared code, FLAG_UPDATE_CURRENT would overwrite one sender's extras with another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, senderId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(senderName)
                .setContentText(text)
                .setNumber(unreadCount)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting with the same id replaces that sender's earlier notification instead of adding a
        // new one.
        NotificationManagerCompat.from(context).notify(senderId, builder.build());
    }
}
