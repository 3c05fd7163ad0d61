/*
 * Subclass of com.bumptech.glide.k that hands out GlideRequestBuilder instances and stores its
 * options as GlideRequestOptions. i creates the builders; j, k, p and q cast what super returns,
 * and those casts succeed only if it is a GlideRequestBuilder.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.k;
import com.bumptech.glide.o.m;

/**
 * Request manager that hands out {@link GlideRequestBuilder} instances and
 * wraps plain request options in {@link GlideRequestOptions}.
 */
@SuppressWarnings("unused")
public class GlideRequestManager extends k {

    public GlideRequestManager(com.bumptech.glide.c_2 glide, com.bumptech.glide.o.h lifecycle,
                               m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void v(com.bumptech.glide.r.f_2 toSet) {
        // Options already of this type pass through. Any other options object is passed to b on a
        // new GlideRequestOptions, so super.v always receives this class.
        if (toSet instanceof GlideRequestOptions) {
            super.v(toSet);
        } else {
            super.v(new GlideRequestOptions().b(toSet));
        }
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> i(Class<ResourceType> resourceClass) {
        // Passes the inherited fields b and c, this manager and the requested class.
        return new GlideRequestBuilder<>(b, this, resourceClass, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> j() {
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    @Override
    public GlideRequestBuilder<Drawable> p(Uri resourceUri) {
        return (GlideRequestBuilder<Drawable>) super.p(resourceUri);
    }

    @Override
    public GlideRequestBuilder<Drawable> q(Object model) {
        return (GlideRequestBuilder<Drawable>) super.q(model);
    }

}
