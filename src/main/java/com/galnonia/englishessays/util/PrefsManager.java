/*
 * Wraps one private SharedPreferences file as a single shared instance for the whole process, with
 * typed reads and writes. getInstance keeps the application context, so the instance does not hold
 * on to an activity. Every put goes through one shared editor and is committed at once.
 * decodeApiKey separately rewrites AppUtils.encodedKey in place from Base64.
 */
package com.galnonia.englishessays.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class PrefsManager {

    private static PrefsManager instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    private PrefsManager(Context ctx) {
        prefs = ctx.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * synchronized so that two threads calling it first at the same time cannot create two
     * instances; the Context passed on later calls is ignored.
     */
    public static synchronized PrefsManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PrefsManager(ctx.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void putInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public void putString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public void putBoolean(String key, boolean val) {
        prefsEditor.putBoolean(key, val);
        prefsEditor.commit();
    }

    public void decodeApiKey(Context context) {

        try {

            // A value of exactly 16 characters is taken as already decoded and left alone, so a
            // second call does nothing once the decoded text is 16 characters long. Any other
            // length is decoded and overwrites the static field for every reader.
            if (AppUtils.encodedKey != null && AppUtils.encodedKey.length() != 16) {
                byte[] data = Base64.decode(AppUtils.encodedKey, Base64.DEFAULT);
                String text = new String(data);
                AppUtils.encodedKey = text;

            }
        } catch (Exception e) {
            // A malformed Base64 value is logged and leaves encodedKey unchanged.
            AppUtils.logError(e);
        }
    }
}
