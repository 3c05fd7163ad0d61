/*
 * Wraps a DatabaseHelper so that opening, reading, writing and closing all happen on the single
 * database thread from DbExecutor. Builder.build returns the holder at once and queues the
 * helper's creation and preparation. Because that executor runs tasks one at a time in submission
 * order, any read, write or close queued after build finds the helper already set. Callers get the
 * SQLiteDatabase passed into a DatabaseCreateListener instead of as a return value.
 */
package com.galnonia.englishessays.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHolder {

    private DatabaseHelper helper;

    public void close() {
        // The helper is read on the database thread, where build sets it first.
        DbExecutor.runOnDbThread(() -> helper.close());
    }

    /**
     * Hands the listener a readable database on the database thread; from any other thread this
     * returns before the listener has run.
     */
    public void read(DatabaseCreateListener listener) {
        DbExecutor.runOnDbThread(() -> listener.create(helper.getReadableDatabase()));
    }

    /**
     * Same as read but with a writable database, so listeners that insert or update must come
     * through here.
     */
    public void write(DatabaseCreateListener listener) {
        DbExecutor.runOnDbThread(() -> listener.create(helper.getWritableDatabase()));
    }

    /**
     * Package-private so that only the builder's queued task assigns the helper.
     */
    void setHelper(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static class Builder {

        private final Context context;
        private final String name;
        /**
         * Unless reassigned, the helper is built with directory "databases", version 1, and null
         * for the cursor factory, error handler, upgrade listener and creation callback.
         */
        private String directory = "databases";
        private int version = 1;
        private SQLiteDatabase.CursorFactory cursorFactory;
        private DatabaseErrorHandler errorHandler;
        private DatabaseUpgradeListener listener;
        private Runnable callback;

        public Builder(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        public DatabaseHolder build() {
            DatabaseHolder database = new DatabaseHolder();

            // Setup runs on the database thread, so build does not block the caller. The helper is
            // stored in the holder before prepareDatabase, and the path, upgrade listener and
            // creation callback are applied before preparation too.
            DbExecutor.runOnDbThread(() -> {
                DatabaseHelper helper = new DatabaseHelper(context, name, version, cursorFactory, errorHandler);

                database.setHelper(helper);

                helper.normalizePath(directory);
                helper.setUpgradeListener(listener);
                helper.setCreatedCallback(callback);
                helper.prepareDatabase();
            });

            return database;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }
    }
}
