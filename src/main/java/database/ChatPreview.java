/*
 * Room entity for one inbox row. The composite key of message type, sender and receiver allows
 * exactly one row per conversation of each type.
 */
package database;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.Date;

/**
 * One chat in the inbox: who it is with and how many of its messages are unread.
 */
@Entity(tableName = "chat_previews", primaryKeys = {"messageType", "senderId", "receiverId"})
public class ChatPreview {
    // Part of the primary key together with senderId and receiverId.
    public byte messageType;
    @NonNull
    public String senderId;
    @NonNull
    public String receiverId;
    public String senderName;
    public String senderImage;
    // Added up across a receiver's rows by ChatPreviewDao.getUnreadCount.
    public int unreadCount;
    public String lastMessage;
    // Stored as epoch milliseconds through DateConverter.
    public Date lastTime;

    public ChatPreview(byte messageType, @NonNull String senderId, @NonNull String receiverId, String senderName,
                       String senderImage, int unreadCount, String lastMessage, Date lastTime) {
        this.messageType = messageType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.senderName = senderName;
        this.senderImage = senderImage;
        this.unreadCount = unreadCount;
        this.lastMessage = lastMessage;
        this.lastTime = lastTime;
    }
}
