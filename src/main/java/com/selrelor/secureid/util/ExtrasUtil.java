/*
 * Reads extras from an Intent or Bundle and returns null for any missing piece. It also builds
 * Bundles through a chained builder that hands over its bundle once.
 */
package com.selrelor.secureid.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public final class ExtrasUtil {


    /**
     * Null for a null intent, an intent without extras or a missing key.
     */
    public static Object getExtra(Intent intent, String name) {
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                return b.get(name);
            }
        }
        return null;
    }

    public static Object getExtra(Bundle bundle, String name) {
        if (bundle != null) {
            return bundle.get(name);
        }
        return null;
    }

    /**
     * Obtain it through init, which gives it its bundle; each put writes into that bundle and
     * returns the builder for chaining.
     */
    public final static class BundleBuilder {
        private Bundle bundle;

        public static BundleBuilder init() {
            BundleBuilder builder = new BundleBuilder();
            builder.bundle = new Bundle();
            return builder;
        }

        public final BundleBuilder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public final BundleBuilder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public final BundleBuilder putBoolean(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        /**
         * Copies every entry of the given bundle, replacing any entry already present under the
         * same key.
         */
        public final BundleBuilder putAll(Bundle extrass) {
            bundle.putAll(extrass);
            return this;
        }

        public final BundleBuilder putBundle(String key, Bundle value) {
            bundle.putBundle(key, value);
            return this;
        }

        public final BundleBuilder putParcelable(String key, Parcelable value) {
            bundle.putParcelable(key, value);
            return this;
        }

        public final BundleBuilder putSerializable(String key, Serializable value) {
            bundle.putSerializable(key, value);
            return this;
        }

        /**
         * Hands over the bundle and clears the field, so puts after create have no bundle to write
         * into and a second create returns a new empty Bundle.
         */
        public final Bundle create() {
            Bundle bundle = this.bundle;
            this.bundle = null;
            if (bundle == null) {
                bundle = new Bundle();
            }
            return bundle;
        }
    }
}
