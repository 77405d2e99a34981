/*
 * Pulls messages newer than the last one seen from the server and stores each one addressed to the
 * current user in the Room database. It also updates the app badge and raises a notification for
 * each stored message. doWork keeps the values of one message in instance fields that storeMessage
 * and the notification code read. Each record is therefore parsed, saved and announced before the
 * next record overwrites those fields. After the batch, the id that getLastMessageId returns for
 * the user is saved as LAST_MESSAGE_RECEIVED_ID, and the next run sends it as last_message_id.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import androidx.room.RoomDatabase;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import badge.BadgeUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.norrovik.school.DB_ROOM.App_DB;

import common.NotificationHelper;
import res.R;

import database.ChatPreview;
import database.ChatPreviewDao;
import database.MessageDao;
import database.MessageEntity;

import java.util.Date;

import network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class ONLINE_NOTIFICATION_WORKER extends Worker {
    /**
     * Per-message state shared by doWork, storeMessage and updateBadgeCount, reset at the start of
     * every record.
     */
    private String studentId, senderName, messageText, groupId, senderTokenId, senderId, receiverId;
    private String messageId;
    private Date messageTime, receivedTime;
    private byte messageType;
    private int unreadCount;
    private char isRead = 'f';
    MessageDao messageDao;
    ChatPreviewDao unreadDao;
    SharedPreferences preferences;

    public ONLINE_NOTIFICATION_WORKER(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @Override
    public Result doWork() {
        try {
            messageDao = App_DB.getInstance(getApplicationContext()).messageDao();
            unreadDao = App_DB.getInstance(getApplicationContext()).chatPreviewDao();
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String userId = preferences.getString("REF_USER_ID", "-1");
            String userToken = preferences.getString("TOKEN_ID", "");
            // Without a saved FCM token no request is made and the run fails.
            if (userToken.equals("")) return Result.failure();

            String lastMessageId = preferences.getString("LAST_MESSAGE_RECEIVED_ID", "0");
            String apiUrl = fetchNewMessages(getApplicationContext(), userId, userToken, lastMessageId);
            JSONObject objectResult = new JSONObject(apiUrl);
            // Only an exact OK counts. The ERROR JSON that fetchNewMessages returns on any request
            // failure takes the failure branch.
            if (objectResult.get("result").equals("OK")) {
                // When data is not an array, nothing is stored and LAST_MESSAGE_RECEIVED_ID stays
                // as it was, yet the run still succeeds.
                if (objectResult.get("data") instanceof JSONArray) {
                    JSONArray dataObject = objectResult.getJSONArray("data");
                    for (int i = 0; i < dataObject.length(); i++) {
                        JSONObject record = dataObject.getJSONObject(i);
                        // Resetting every field first keeps the previous record's values out of
                        // this one, including the fields that the server record never fills, such
                        // as groupId and messageType.
                        unreadCount = 0;
                        messageType = 2;
                        messageText = "";
                        studentId = "";
                        senderName = "";
                        senderTokenId = "0";
                        groupId = "0";
                        senderId = "0";
                        receiverId = "0";
                        messageId = "";
                        isRead = 'f';
                        messageTime = new Date();
                        receivedTime = new Date();
                        receiverId = record.getString("M_RECEIVER_ID");
                        // Records for other receivers are skipped. A receiver of -1 is accepted
                        // and stored under this user's id, so the same per-user queries find it.
                        if (receiverId.equals(userId) || receiverId.equals("-1")) {
                            receiverId = userId;
                            messageId = record.getString("M_ID");
                            senderId = record.getString("M_SENDER_ID");
                            senderTokenId = record.getString("M_TOKEN_ID");
                            senderName = record.getString("M_SENDER_NAME");
                            studentId = record.getString("M_STU_ID");
                            messageText = record.getString("M_TEXT");
                            // M_TIMESTAMP is read as milliseconds since the epoch. A non-numeric
                            // value throws, and the whole run fails before
                            // LAST_MESSAGE_RECEIVED_ID is saved.
                            messageTime.setTime(Long.parseLong(record.getString("M_TIMESTAMP")));
                            //notification received
                            runInDatabase();
                            // updateBadgeCountAsync must run before showNotification because it
                            // sets the unreadCount that the notification receives.
                            if (!preferences.getBoolean("IS_CHAT_STARTED", false)) {
                                updateBadgeCountAsync(receiverId);
                                // The sender id is also passed as an int, so a non-numeric
                                // M_SENDER_ID throws and fails the run.
                                NotificationHelper.showNotification(getApplicationContext(), Integer.parseInt(senderId), senderName, messageText, unreadCount);
                            } else {
                                // no notification while the chat with this sender is open
                                if (!preferences.getString("CHAT_SENDER_ID", "").equals(senderId)) {
                                    updateBadgeCountAsync(receiverId);
                                    NotificationHelper.showNotification(getApplicationContext(), Integer.parseInt(senderId), senderName, messageText, unreadCount);
                                }
                            }
                        }                    }
                    // This runs after the loop, so skipped records, and records whose transaction
                    // failed, still move the marker to whatever getLastMessageId reports for this
                    // user.
                    String tempId = messageDao.getLastMessageId(userId).toString();
                    preferences.edit().putString("LAST_MESSAGE_RECEIVED_ID", tempId).apply();

                }
                return Result.success();
            } else {
                return Result.failure();
            }
        } catch (Exception e) {
            return Result.failure();
        }
    }

    /**
     * Posts the user id, the token and last_message_id, then blocks on a RequestFuture until
     * Volley replies. With a 10000 ms timeout, one retry and multiplier 1.0, the wait tops out
     * near 30 s. Any failure returns a result ERROR JSON rather than throwing.
     */
    private String fetchNewMessages(Context context, String userId, String userToken, String lastMessageId) {
        String url = context.getString(R.string.base_url) + "fcm/get_new_messages.php";
        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("ONLINE_NOTIFICATION");
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            JSONObject dataToSend = new JSONObject();

            dataToSend.put("na", "API_KEY_PLACEHOLDER");
            dataToSend.put("app_version", pInfo.versionCode);
            dataToSend.put("user_id", userId);
            dataToSend.put("token_id", userToken);
            dataToSend.put("last_message_id", lastMessageId);


            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest requestForData = new JsonObjectRequest(Request.Method.POST, url, dataToSend, future, future);
            // if server is slow, retry 1 time again
            requestForData.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            requestForData.setTag("ONLINE_NOTIFICATION");
            requestForData.setShouldCache(false);
            VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(requestForData);
            JSONObject response = future.get();
            return response.toString();
        } catch (Exception e) {
            return "{'result':'ERROR'}";
        }
    }

    private void updateBadgeCountAsync(String myId) {
        // The badge query runs on the worker's thread, so unreadCount is set before the
        // notification reads it.
        updateBadgeCount(myId);
    }

    private void runInDatabase() {
        RoomDatabase roomDb = App_DB.getInstance(getApplicationContext());
        try {
            // The transaction makes the message insert and the preview change commit together. An
            // exception here is swallowed, so doWork still goes on to the badge and notification
            // for that record.
            roomDb.runInTransaction((Runnable) this::storeMessage);
        } catch (Exception ignored) {
        }
    }

    private void updateBadgeCount(String myId) {
        // Read after storeMessage has run. A negative value is shown on the badge as 0 but is
        // passed to the notification unchanged.
        unreadCount = unreadDao.getUnreadCount(myId);
        BadgeUtils.setBadgeCount(getApplicationContext(), Math.max(unreadCount, 0));
    }

    private void storeMessage() {
        MessageEntity entity = new MessageEntity(messageId, messageType, (byte) 1, senderId, groupId, senderTokenId, senderName, receiverId, studentId, isRead, messageText, "text", messageTime, receivedTime, 'f', 'f', 'f', 'f');
        // The preview is looked up before the insert. A first message for this type, sender and
        // receiver creates a preview with an unread count of 1, and each later one adds 1 to it.
        ChatPreview chatPreview = unreadDao.findChatPreview(messageType, senderId, receiverId);
        messageDao.insert(entity);
        if (chatPreview == null) {
            chatPreview = new ChatPreview(messageType, senderId, receiverId, senderName, "", 1, "", receivedTime);
            unreadDao.insert(chatPreview);
        } else {
            chatPreview.unreadCount++;
            unreadDao.update(chatPreview);
        }
    }
}
