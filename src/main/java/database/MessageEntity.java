/*
 * Room row for one message, with messageId as its text primary key. The Date fields are stored as
 * milliseconds through DateConverter, and the status flags are single chars.
 */
package database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One stored message, as ONLINE_NOTIFICATION_WORKER builds it from a server record.
 */
@Entity(tableName = "messages")
public class MessageEntity {
    /**
     * Text, so MessageDao casts it to INTEGER wherever numeric order matters.
     */
    @PrimaryKey
    @NonNull
    public String messageId;
    /**
     * NotificationHelper opens chats of type 2.
     */
    public byte messageType;
    public byte direction;
    public String senderId;
    public String groupId;
    public String senderTokenId;
    public String senderName;
    public String receiverId;
    public String studentId;
    public char isRead;
    public String messageText;
    public String contentType;
    /**
     * Both dates go through DateConverter; MessageDao sorts by messageTime.
     */
    public Date messageTime;
    public Date receivedTime;
    /** 'y' once the message has been seen. */
    public char seenStatus;
    public char deliveredStatus;
    public char isStarred;
    public char isDeleted;

    /**
     * Room builds rows through this constructor by matching parameter names to the fields, so
     * renaming either side breaks that match.
     */
    public MessageEntity(@NonNull String messageId, byte messageType, byte direction, String senderId, String groupId,
                         String senderTokenId, String senderName, String receiverId, String studentId, char isRead,
                         String messageText, String contentType, Date messageTime, Date receivedTime,
                         char seenStatus, char deliveredStatus, char isStarred, char isDeleted) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.direction = direction;
        this.senderId = senderId;
        this.groupId = groupId;
        this.senderTokenId = senderTokenId;
        this.senderName = senderName;
        this.receiverId = receiverId;
        this.studentId = studentId;
        this.isRead = isRead;
        this.messageText = messageText;
        this.contentType = contentType;
        this.messageTime = messageTime;
        this.receivedTime = receivedTime;
        this.seenStatus = seenStatus;
        this.deliveredStatus = deliveredStatus;
        this.isStarred = isStarred;
        this.isDeleted = isDeleted;
    }
}
