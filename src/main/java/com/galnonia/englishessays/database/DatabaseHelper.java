package com.galnonia.englishessays.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnonia.englishessays.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the essay database; a new file gets the schema kept in the assets, at
 * "<directory>/<name without .db>.sql".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private String directory;
    private DatabaseUpgradeListener upgradeListener;
    private Runnable createdCallback;

    public DatabaseHelper(Context context, String name, int version,
                          SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler errorHandler) {
        super(context, name, cursorFactory, version, errorHandler);
        this.context = context;
        this.name = name;
    }

    /**
     * Drops leading and trailing slashes, so the schema path has exactly one between its parts.
     */
    void normalizePath(String directory) {
        // Must run before the first open, or onCreate looks under "null/". For example,
        // "/databases/" becomes "databases", so pms.db reads "databases/pms.sql".
        this.directory = directory.replaceAll("^/+|/+$", "");
    }

    void setUpgradeListener(DatabaseUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    void setCreatedCallback(Runnable createdCallback) {
        this.createdCallback = createdCallback;
    }

    /**
     * Opens the database once, so it is created or upgraded before the first read, then runs the
     * created callback.
     */
    void prepareDatabase() {
        getWritableDatabase();
        if (createdCallback != null) {
            createdCallback.run();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A name without a ".db" ending is used whole, so "pms" also gives "pms.sql".
        String schema = directory + "/" + name.replaceFirst("\\.db$", "") + ".sql";
        try (InputStream in = context.getAssets().open(schema)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // Only whole lines starting with "--" are dropped. The text is split on every ';', so
            // a ';' inside a string literal would also split its statement.
            for (String statement : out.toString("UTF-8").replaceAll("(?m)^--.*$", "").split(";")) {
                // This skips the blank piece after the last ';' and pieces left empty by removed
                // comments.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            AppUtils.logError(e);
            // Failing here aborts the helper's create transaction. No version is stored, and the
            // next open tries the schema again.
            throw new IllegalStateException("No schema at assets/" + schema, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With no listener, the stored version is still raised and the old tables stay as they
        // were.
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
