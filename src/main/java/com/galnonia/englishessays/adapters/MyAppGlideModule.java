package com.galnonia.englishessays.adapters;

import android.content.Context;

import java.io.InputStream;

/**
 * Glide module that registers a loader for Firebase Storage references.
 */
public class MyAppGlideModule extends com.bumptech.glide.p.a {

    /**
     * Registry hook that Glide calls at startup; without the appended loader, storage references
     * passed as models would find no loader.
     */
    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide,
                  com.bumptech.glide.i registry) {
        // Load Firebase Storage references as input streams
        registry.d(com.google.firebase.storage.i.class, InputStream.class,
                new d.c.a.a.a.a.a_2());
    }
}
