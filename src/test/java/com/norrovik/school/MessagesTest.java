/*
 * Covers the messaging pipeline end to end, from the messaging service callbacks to what the user
 * sees. The callbacks fired through AppHost enqueue the token registration and message pull
 * workers, and those workers talk to the local PHP server. New rows land in the Room database, and
 * the notifications and the chat screen reflect them. Each test seeds messages.json with rows
 * built by message, starts the server, fires a token or push callback, and waits on the unique
 * work name before asserting. The rows expected to arrive are those addressed to receiver -1, the
 * id unread counts for.
 */
package com.norrovik.school;

import static com.norrovik.school.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.WorkInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.DB_ROOM.App_DB;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import res.R;

/** Push, token registration, the pull into Room, notifications and the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends OnlineTest {
    /**
     * With sender 7, the token becomes t7 and the display name ends in 7, which is the title later
     * expected in the chat and the notifications. Ids 9 and 10 give timestamps 1700000009000 and
     * 17000000010000, so higher ids in these tests are also later.
     */
    private static String message(String id, String receiver, String sender, String text) {
        return "{\"M_ID\":\"" + id + "\",\"M_RECEIVER_ID\":\"" + receiver + "\",\"M_SENDER_ID\":\"" + sender
                + "\",\"M_TOKEN_ID\":\"t" + sender + "\",\"M_SENDER_NAME\":\"معلم " + sender + "\",\"M_STU_ID\":\"0\",\"M_TEXT\":\""
                + text + "\",\"M_TIMESTAMP\":\"170000000" + id + "000\"}";
    }

    private static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Runs on another thread because Room rejects queries on the main thread by default.
     */
    private static int unread() throws Exception {
        return AppHost.inBackground(() -> App_DB.getInstance(app()).chatPreviewDao().getUnreadCount("-1"));
    }

    @Test
    public void aNewTokenRegistersAndPullsAndThePushBringsOnlyNewerMessages() throws Exception {
        // Two rows for -1 and one for 42; only the first two are expected to be stored.
        AppHost.write(data, "messages.json", "[" + message("9", "-1", "7", "الأولى") + "," + message("10", "-1", "7", "الثانية")
                + "," + message("11", "42", "7", "لغيرك") + "]");
        AppHost.startApi(data);
        AppHost.newToken();
        // The token callback queues the registration worker under this unique name.
        assertEquals(WorkInfo.State.SUCCEEDED, AppHost.awaitWork("FCM_TOKEN_WORKER"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // tokens.json is keyed by the token itself.
        assertEquals(token, new JSONObject(AppHost.read(data, "tokens.json")).getJSONObject(token).getString("TOKEN_ID"));
        assertTrue(preferences.getBoolean("REF_IS_TOKEN_SENT", false));
        assertEquals(1, preferences.getInt("REF_ONLINE_APP_VERSION", 0));
        // The topic flags are set after the worker completes, so they are polled for rather than
        // asserted directly.
        AppHost.waitUntil(() -> preferences.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false)
                && preferences.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false));

        // The pull runs after registration succeeds; the later push reuses the same unique name.
        assertEquals(WorkInfo.State.SUCCEEDED, AppHost.awaitWork("ONLINE_NOTIFICATION_WORKER"));
        // The last received id is 10, not 11, because row 11 was addressed to another receiver.
        assertEquals("10", preferences.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        assertEquals(2, unread());

        // Rows 9 and 10 are served again next to the new 12; only 12 is stored, so the unread
        // count rises by one to 3 instead of duplicating.
        AppHost.write(data, "messages.json", "[" + message("9", "-1", "7", "الأولى") + "," + message("10", "-1", "7", "الثانية")
                + "," + message("12", "-1", "7", "الثالثة") + "]");
        AppHost.push();
        assertEquals(WorkInfo.State.SUCCEEDED, AppHost.awaitWork("ONLINE_NOTIFICATION_WORKER"));
        assertEquals("12", preferences.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        assertEquals(3, unread());
    }

    @Test
    public void theNotificationsTapOpensThatSendersChatWhereADeleteRemovesOnlyTheSelectedRow() throws Exception {
        AppHost.write(data, "messages.json", "[" + message("1", "-1", "7", "الأولى") + "," + message("2", "-1", "7", "الثانية") + "]");
        AppHost.startApi(data);
        preferences.edit().putString("TOKEN_ID", "token").apply();
        AppHost.push();
        assertEquals(WorkInfo.State.SUCCEEDED, AppHost.awaitWork("ONLINE_NOTIFICATION_WORKER"));
        assertEquals(1, notifications().size());
        // Both messages come from one sender, so they share a single notification whose count is
        // 2.
        assertEquals(2, notifications().get(0).number);
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(2, tap.getByteExtra("message_type", (byte) 0));

        AC_CHAT chat = AppHost.open(tap);
        assertEquals("معلم 7", chat.getSupportActionBar().getTitle());
        // Opening that sender's chat cancels the notification.
        assertTrue(notifications().isEmpty());
        RecyclerView list = chat.findViewById(R.id.messages_list);
        // Waiting for the second row to be laid out means both messages have loaded.
        AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // A long press starts action mode with row 0 selected; tapping row 1 twice selects and
        // then deselects it, so only row 0 is deleted.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        chat.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        TextView left = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_text);
        // The row that remains is the second message.
        assertEquals("الثانية", left.getText().toString());

        // A write held on another thread keeps the delete waiting while back ends the action mode.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        // Holds an open write transaction until it is released, so the next delete blocks on the
        // database lock.
        new Thread(() -> {
            SupportSQLiteDatabase db = App_DB.getInstance(app()).getOpenHelper().getWritableDatabase();
            db.beginTransaction();
            held.countDown();
            try { release.await(); } catch (InterruptedException ignored) { }
            db.endTransaction();
        }).start();
        // Ensures the transaction is open before the delete is requested.
        held.await();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        chat.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted main-thread work, so the delete is already dispatched and waiting when
        // back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up event together make one complete back press, which ends the action
        // mode.
        chat.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The transaction ends without being marked successful, so it rolls back; the pending
        // delete then proceeds even though action mode has already closed.
        release.countDown();
        // Deleting the last row shows the empty view.
        AppHost.waitUntil(() -> chat.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("لا توجد رسائل", ((TextView) chat.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void noNotificationWhileThatSendersChatIsOpenOneWhileAnothersIs() throws Exception {
        AppHost.write(data, "messages.json", "[" + message("1", "-1", "7", "من السبعة") + "," + message("2", "-1", "8", "من الثمانية") + "]");
        AppHost.startApi(data);
        // Marks a chat with sender 7 as open.
        preferences.edit().putString("TOKEN_ID", "token").putBoolean("IS_CHAT_STARTED", true).putString("CHAT_SENDER_ID", "7").apply();
        AppHost.push();
        assertEquals(WorkInfo.State.SUCCEEDED, AppHost.awaitWork("ONLINE_NOTIFICATION_WORKER"));
        // Only sender 8's message raises a notification, yet both are stored unread, so an open
        // chat suppresses only the notification.
        assertEquals(1, notifications().size());
        assertEquals("معلم 8", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, unread());
    }

    @Test
    public void aFailedRegistrationLeavesTheTokenUnsent() throws Exception {
        // No server is running, so the registration worker fails.
        AppHost.newToken();
        assertEquals(WorkInfo.State.FAILED, AppHost.awaitWork("FCM_TOKEN_WORKER"));
        // The default is true, so passing requires the key to be stored as false, not merely
        // absent.
        assertFalse(preferences.getBoolean("REF_IS_TOKEN_SENT", true));
        // The token is still saved locally even though it was not sent.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), preferences.getString("TOKEN_ID", ""));
    }
}
