package com.galnonia.englishessays.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called by DatabaseHelper when an existing database file has an older version than the one asked
 * for.
 */
public interface DatabaseUpgradeListener {
    /**
     * This runs inside the helper's upgrade transaction. If it throws, the file keeps its old
     * version.
     */
    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
