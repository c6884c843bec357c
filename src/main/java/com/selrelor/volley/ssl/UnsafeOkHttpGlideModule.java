/*
 * Glide module that sends every GlideUrl load through OkHttpGlideLoader, using the Factory's
 * shared OkHttpClient. applyOptions changes nothing, so all other Glide settings stay at their
 * defaults.
 */
package com.selrelor.volley.ssl;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class UnsafeOkHttpGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide r) {
        // route GlideUrl loads through the OkHttp-backed loader
        r.register(GlideUrl.class, InputStream.class, new OkHttpGlideLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
