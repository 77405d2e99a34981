/*
 * Reads and writes chat previews: a lookup by full key, separate insert and update, and the total
 * unread count for one receiver.
 */
package database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface ChatPreviewDao {
    /**
     * Room returns null when no row matches, and a caller uses that to choose between insert and
     * update.
     */
    @Query("SELECT * FROM chat_previews WHERE messageType = :messageType AND senderId = :senderId AND receiverId = :receiverId")
    ChatPreview findChatPreview(byte messageType, String senderId, String receiverId);

    /**
     * Uses Room's default conflict strategy, ABORT, so inserting an existing key fails; call this
     * only after findChatPreview has returned null.
     */
    @Insert
    void insert(ChatPreview chatPreview);

    @Update
    void update(ChatPreview chatPreview);

    /**
     * COALESCE turns the NULL that SUM gives over zero rows into 0, which the int return type
     * needs.
     */
    @Query("SELECT COALESCE(SUM(unreadCount), 0) FROM chat_previews WHERE receiverId = :receiverId")
    int getUnreadCount(String receiverId);
}
