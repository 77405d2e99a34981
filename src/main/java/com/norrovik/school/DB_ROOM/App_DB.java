/*
 * Room database holding messages and chat previews, with Date fields converted by DateConverter.
 * getInstance builds it once and hands the same instance to every caller, and the DAO getters give
 * access to the two tables.
 */
package com.norrovik.school.DB_ROOM;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import database.ChatPreview;
import database.ChatPreviewDao;
import database.DateConverter;
import database.MessageDao;
import database.MessageEntity;

/**
 * The app's message store: the messages and one preview for each chat.
 */
@Database(entities = {MessageEntity.class, ChatPreview.class}, version = 1)
@TypeConverters(DateConverter.class)
public abstract class App_DB extends RoomDatabase {
    private static App_DB instance;

    // synchronized so that two threads calling at the same moment cannot each build their own
    // database.
    public static synchronized App_DB getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived instance from holding on to an
            // activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), App_DB.class, "app_db").build();
        }
        return instance;
    }

    public abstract MessageDao messageDao();

    public abstract ChatPreviewDao chatPreviewDao();
}
