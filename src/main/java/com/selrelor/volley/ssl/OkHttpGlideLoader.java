package com.selrelor.volley.ssl;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

/**
 * A simple model loader that loads {@link InputStream}s for {@link GlideUrl}s
 * via OkHttp directly from the network.
 */
public final class OkHttpGlideLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Shared with the factory; the loader never closes it.
     */
    private final OkHttpClient client;

    /**
     * The default factory for {@link OkHttpGlideLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client;
        /**
         * Built lazily once and shared by every Factory made with the no-arg constructor.
         */
        private static volatile OkHttpClient sharedClient;

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            this(getOkHttpDefaultClient());
        }

        private static OkHttpClient getOkHttpDefaultClient() {
            // Double-checked locking; volatile makes a fully built client visible to other
            // threads.
            if(sharedClient == null) {
                synchronized (Factory.class) {
                    if(sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            // Each loader reuses the factory's client rather than creating its own.
            return new OkHttpGlideLoader(client);
        }

        @Override public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }

    public OkHttpGlideLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // A new fetcher per request; width and height are not used.
        return new OkHttpStreamFetcher(client, model);
    }
}
