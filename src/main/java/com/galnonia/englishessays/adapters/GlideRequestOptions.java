/*
 * Subclass of com.bumptech.glide.r.f_2 in which each override calls the inherited method with the
 * same arguments and returns the result typed as GlideRequestOptions, so chained calls keep this
 * type. GlideRequestManager.v relies on the class: it stores instances of it as they are and wraps
 * any other options object in a new one. The class is final, so no subclass can widen these return
 * types again. V is the only override that returns this after the super call; every other override
 * casts the super result.
 */
package com.galnonia.englishessays.adapters;

import android.graphics.Bitmap;

import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;

/**
 * Request options whose chained calls keep returning this type.
 */
@SuppressWarnings("unused")
public final class GlideRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {
    @Override
    public GlideRequestOptions g(l strategy) {
        // The cast succeeds only if super.g returns a GlideRequestOptions; any other object throws
        // ClassCastException.
        return (GlideRequestOptions) super.g(strategy);
    }

    @Override
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public GlideRequestOptions j(com.bumptech.glide.load.b_2 format) {
        return (GlideRequestOptions) super.j(format);
    }

    @Override
    public GlideRequestOptions V() {
        // The super result is discarded and this is returned, so the chain stays on the same
        // object.
        super.V();
        return this;
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public GlideRequestOptions c0(int size) {
        return (GlideRequestOptions) super.c0(size);
    }

    @Override
    public GlideRequestOptions d0(int width, int height) {
        return (GlideRequestOptions) super.d0(width, height);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions e0(com.bumptech.glide.g_2 priority) {
        return (GlideRequestOptions) super.e0(priority);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public <Y> GlideRequestOptions j0(com.bumptech.glide.load.h<Y> option, Y value) {
        // The method-level type Y ties value to option's type parameter, so the compiler rejects a
        // value of another type.
        return (GlideRequestOptions) super.j0(option, value);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions k0(com.bumptech.glide.load.g_2 transformation) {
        return (GlideRequestOptions) super.k0(transformation);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions l0(float sizeMultiplier) {
        return (GlideRequestOptions) super.l0(sizeMultiplier);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions m0(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.m0(onlyRetrieveFromCache);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions n0(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.n0(transformation);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions r0(boolean skip) {
        return (GlideRequestOptions) super.r0(skip);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions b(com.bumptech.glide.r.a<?> other) {
        // GlideRequestManager.v calls b on a new instance, passing the other options object; the
        // result is cast, so super.b must return this class.
        return (GlideRequestOptions) super.b(other);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions clone() {
        // The cast works only if super.clone returns an object with this runtime class.
        return (GlideRequestOptions) super.clone();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions e(Class<?> resourceClass) {
        return (GlideRequestOptions) super.e(resourceClass);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequestOptions f(com.bumptech.glide.load.o.j strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }
}
