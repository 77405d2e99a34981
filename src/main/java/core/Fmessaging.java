/*
 * Clears every notification the app is showing.
 */
package core;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class Fmessaging {
    /** Removes the app's notifications once the user reads the messages. */
    public static void clearNotifications(Context context) {
        // Removes the notifications of all senders, not only the chat that was read.
        NotificationManagerCompat.from(context).cancelAll();
    }
}
