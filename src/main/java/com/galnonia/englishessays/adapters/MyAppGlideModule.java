package com.galnonia.englishessays.adapters;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Glide module that registers a loader for Firebase Storage references.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    /**
     * Registry hook that Glide calls at startup; without the appended loader, storage references
     * passed as models would find no loader.
     */
    @Override
    public void registerComponents(Context context, Glide glide,
                  Registry registry) {
        // Load Firebase Storage references as input streams
        registry.append(StorageReference.class, InputStream.class,
                new FirebaseImageLoader.Factory());
    }
}
