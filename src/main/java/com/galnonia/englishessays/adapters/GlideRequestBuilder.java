/*
 * Subclass of com.bumptech.glide.j in which each override calls the inherited method with the same
 * arguments and returns the builder typed as GlideRequestBuilder, so a chain of calls keeps this
 * type. Two patterns are used. s0, F0 and G0 ignore the super result and return this; all other
 * overrides cast whatever super returns. None of the overrides adds behaviour of its own.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.k;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;

/**
 * Request builder whose chained calls keep returning this type.
 */
@SuppressWarnings("unused")
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {
    /**
     * Package-private, so instances are created from this package only; GlideRequestManager.i
     * calls it and passes itself as the request manager.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, k requestManager,
                        Class<TranscodeType> transcodeClass, Context v) {
        super(glide, requestManager, transcodeClass, v);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> s0(com.bumptech.glide.r.e_2<TranscodeType> listener) {
        // The super result is discarded and this is returned, so the chain stays on this same
        // object whatever super hands back.
        super.s0(listener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b(com.bumptech.glide.r.a<?> requestOptions) {
        // The result of super.b is passed on after a cast, so the cast succeeds only if that
        // result is a GlideRequestBuilder; any other object throws ClassCastException here.
        return (GlideRequestBuilder<TranscodeType>) super.b(requestOptions);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast works only if super.clone returns an object with this runtime class.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> e(Class<?> decodeClass) {
        // e takes a Class and returns the cast super result, like the other casting overrides.
        return (GlideRequestBuilder<TranscodeType>) super.e(decodeClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> f(com.bumptech.glide.load.o.j strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> g(l strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> h() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> j(com.bumptech.glide.load.b_2 format) {
        return (GlideRequestBuilder<TranscodeType>) super.j(format);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> F0(Uri resourceUri) {
        // F0 takes a Uri and, like s0, returns this rather than the super result.
        super.F0(resourceUri);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> G0(Object model) {
        // G0 accepts any Object and returns this after the super call.
        super.G0(model);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> X() {
        return (GlideRequestBuilder<TranscodeType>) super.X();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> Y() {
        return (GlideRequestBuilder<TranscodeType>) super.Y();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> Z() {
        return (GlideRequestBuilder<TranscodeType>) super.Z();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> c0(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(size);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> d0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(width, height);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> e0(com.bumptech.glide.g_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(priority);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> j0(
            com.bumptech.glide.load.h<Y> option, Y value) {
        // The method-level type Y ties value to option's type parameter, so the compiler rejects a
        // value of another type.
        return (GlideRequestBuilder<TranscodeType>) super.j0(option, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> k0(com.bumptech.glide.load.g_2 transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> l0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.l0(sizeMultiplier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> m0(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder<TranscodeType>) super.m0(onlyRetrieveFromCache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> n0(m<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequestBuilder<TranscodeType> r0(boolean skip) {
        // r0 takes a boolean and returns the cast super result.
        return (GlideRequestBuilder<TranscodeType>) super.r0(skip);
    }
}
