/*
 * Message queries for the chat screens, which observe them through LiveData. Saved messages
 * overwrite any stored message with the same id.
 */
package database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {
    /**
     * REPLACE overwrites a row with the same messageId, so saving a message that is already stored
     * never duplicates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MessageEntity message);

    @Delete
    void delete(MessageEntity message);

    /**
     * The numeric cast breaks ties between messages with the same time, placing "9" before "10".
     * LiveData delivers a new list whenever the messages table changes.
     */
    @Query("SELECT * FROM messages WHERE receiverId = :receiverId AND messageType = :messageType AND senderId = :senderId ORDER BY messageTime, CAST(messageId AS INTEGER)")
    LiveData<List<MessageEntity>> getMessagesBySender(String receiverId, byte messageType, String senderId);

    /**
     * The same ordering as getMessagesBySender, but filtered by student instead of sender.
     */
    @Query("SELECT * FROM messages WHERE receiverId = :receiverId AND messageType = :messageType AND studentId = :studentId ORDER BY messageTime, CAST(messageId AS INTEGER)")
    LiveData<List<MessageEntity>> getMessagesByStudent(String receiverId, byte messageType, long studentId);

    /** The highest stored id as a number, so "10" counts above "9"; null when none is stored. */
    @Query("SELECT MAX(CAST(messageId AS INTEGER)) FROM messages WHERE receiverId = :receiverId")
    Long getLastMessageId(String receiverId);
}
