package com.galnonia.englishessays.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work that DatabaseHolder runs on the database thread with an open database.
 */
public interface DatabaseCreateListener {
    /**
     * Work done here runs off the main thread, so it may block.
     */
    void create(SQLiteDatabase database);
}
